/** Fixed-point numbers with 8 fractional bits: UNIT is 1.0. */
final class Fixed {
  static final int UNIT = 256;

  static int fromInt(int i) { return i << 8; }

  static int wrap(int i) { return fromInt(i); }

  static int toInt(int f) { return f >> 8; }

  static int mul(int a, int b) { return (int) ((long) a * b >> 8); }

  static int div(int a, int b) { return (int) (((long) a << 8) / b); }

  /** a / b as a fixed-point number. */
  static int ratio(int a, int b) { return div(a, b); }

  static int fraction(int a, int b) { return div(a, b); }
}
