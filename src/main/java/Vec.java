/** A fixed-point 2D vector. */
final class Vec {
  int x, y;

  Vec(int vx, int vy) {
    x = vx;
    y = vy;
  }

  Vec(Vec v) { this(v.x, v.y); }

  Vec set(int vx, int vy) {
    x = vx;
    y = vy;
    return this;
  }

  Vec set(Vec v) { return set(v.x, v.y); }

  /**
   * add, subtract, multiply, divide, set and normalize all overwrite this vector and return it, so
   * calls chain but change the receiver; copy with Vec(Vec) first when the original must stay as
   * it was.
   */
  Vec add(Vec v) { return set(x + v.x, y + v.y); }

  Vec subtract(Vec v) { return set(x - v.x, y - v.y); }

  Vec multiply(int f) { return set(Fixed.mul(x, f), Fixed.mul(y, f)); }

  Vec divide(int d) { return set(Fixed.div(x, d), Fixed.div(y, d)); }

  int length() { return MathUtil.length(x, y); }

  /** Scales to length 1.0; a zero vector stays zero. */
  Vec normalize() {
    int l = length();
    return l == 0 ? this : set(Fixed.div(x, l), Fixed.div(y, l));
  }
}
