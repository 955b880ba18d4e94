/** PlatformerGame's tuning, in fixed-point world units (24 px each, y up) and per second. */
final class Config {
  /**
   * Negative because world y grows upward: Fixed.fromInt(-30) is -30 << 8 = -7680 in the 8-bit
   * fixed point.
   */
  static final int gravity = Fixed.fromInt(-30);
  static final int frameStep = Fixed.fromInt(40);
  static final int jumpSpeed = Fixed.fromInt(22);
  static final int jumpPower = Fixed.fromInt(30);
  static final int strongBounce = Fixed.fromInt(28);
  /**
   * The same fixed value as gravity, -7680, but a height of 30 units below zero rather than an
   * acceleration.
   */
  static final int deathDepth = Fixed.fromInt(-30);
  static final int maxSpeed = Fixed.fromInt(12);
  static final int maxTurn = Fixed.fromInt(8);
  static final int airAccel = Fixed.fromInt(2);
  static final int brakeAccel = Fixed.fromInt(16);
  static final int levelLength = Fixed.fromInt(200);
  /**
   * With gapMax this gives 3 to 6 units, that is 768 to 1536 in fixed point.
   */
  static final int gapMin = Fixed.fromInt(3);
  static final int gapMax = Fixed.fromInt(6);
  static final int baseY = Fixed.fromInt(3);
  static final int heightVar = Fixed.fromInt(2);
  static final int objectOffset = Fixed.fromInt(1);
}
