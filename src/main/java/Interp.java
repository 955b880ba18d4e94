/** Clamping, linear interpolation and headings in fixed point. */
final class Interp {
  static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

  /** Maps v from lo..hi onto a..b, held inside a..b when clamp is set. */
  static int lerp(int a, int b, int v, int lo, int hi, boolean clamp) {
    if (hi == lo)
      return a;
    if (clamp)
      v = clamp(v, Math.min(lo, hi), Math.max(lo, hi));
    return a + (int) ((long) (b - a) * (v - lo) / (hi - lo));
  }

  static int interpolate(int a, int b, int v, int lo, int hi, boolean clamp) { return lerp(a, b, v, lo, hi, clamp); }

  static int map(int a, int b, int v, int lo, int hi, boolean clamp) { return lerp(a, b, v, lo, hi, clamp); }

  /**
   * The heading of x, y as a fixed-point fraction of a turn, 0 up to 1, counted from the x axis;
   * clockwise turns the direction, and a zero vector gives 0 unless zeroAsUp.
   */
  static int angle(int x, int y, boolean counterClockwise, boolean zeroAsUp) {
    if (x == 0 && y == 0)
      return zeroAsUp ? Fixed.UNIT / 4 : 0;
    double a = Math.atan2(counterClockwise ? y : -y, x) / (2 * Math.PI);
    return (int) ((a < 0 ? a + 1 : a) * Fixed.UNIT) & (Fixed.UNIT - 1);
  }
}
