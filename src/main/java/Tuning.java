/** GameScreen's tuning, in fixed-point world units (48 px each, y up) and per second. */
final class Tuning {
  static final int startVx = Fixed.fromInt(4);
  static final int startVy = Fixed.fromInt(0);
  static final int minLaunchVx = Fixed.fromInt(4);
  static final int maxLaunchVx = Fixed.fromInt(12);
  static final int minLaunchVy = Fixed.fromInt(4);
  static final int maxLaunchVy = Fixed.fromInt(14);
  static final int fullChargeBoost = Fixed.fromInt(4);
  static final int riseGravity = Fixed.fromInt(12);
  static final int fallGravity = Fixed.fromInt(18);
  static final int airDrag = Fixed.ratio(1, 20);
  static final int bounceDrag = Fixed.fromInt(4);
  static final int spawnDistance = Fixed.fromInt(10);
  static final int minSpawnGap = Fixed.fromInt(8);
  static final int maxSpawnGap = Fixed.fromInt(16);
  static final int minSpawnY = Fixed.fromInt(1);
  static final int maxSpawnY = Fixed.fromInt(5);
  static final int formationScale = Fixed.UNIT;
  /** Enemy formations: offsets x, y in world units around the spawn point. */
  static final int[][][] formations = {
      { { 0, 0 } },
      { { 0, 0 }, { Fixed.UNIT, 0 }, { 2 * Fixed.UNIT, 0 } },
      { { 0, 0 }, { Fixed.UNIT, Fixed.UNIT }, { 2 * Fixed.UNIT, 0 } } };
}
