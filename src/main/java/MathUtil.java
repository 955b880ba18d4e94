/** MathUtil's names for the fixed-point helpers. */
final class MathUtil {
  static final int FIXED_ONE = Fixed.UNIT;

  static int toFixed(int i) { return Fixed.fromInt(i); }

  static int toInt(int f) { return Fixed.toInt(f); }

  static int mul(int a, int b) { return Fixed.mul(a, b); }

  static int ratio(int a, int b) { return Fixed.ratio(a, b); }

  static int divide(int a, int b) { return Fixed.div(a, b); }

  static int interpolate(int a, int b, int v, int lo, int hi, boolean clamp) {
    return Interp.lerp(a, b, v, lo, hi, clamp);
  }

  /** The length of the vector x, y. */
  static int length(int x, int y) { return (int) Math.sqrt((double) x * x + (double) y * y); }
}
