/**
 * The camera shared by the side-scrolling games: a position in screen-oriented pixels (y grows
 * downward, so heights above the ground are negative) that eases toward a target. speed is the
 * fraction (Fixed.UNIT = 1) of the remaining distance covered per 33 ms; a step never exceeds
 * the cap of smoothing pixels per 33 ms.
 */
final class Camera {
  static final int smoothing = 64;

  private static int x;
  private static int y;
  private static int targetX;
  private static int targetY;
  private static int speed = Fixed.UNIT / 4;
  private static int maxStep = smoothing;
  /** While holdTime > 0, speed is temporary and returns to savedSpeed when it runs out. */
  private static int holdTime;
  private static int savedSpeed;

  private Camera() {
  }

  static int getX() {
    return x;
  }

  static int getY() {
    return y;
  }

  /** Places the camera and its target at once. */
  static void setPosition(int px, int py) {
    x = targetX = px;
    y = targetY = py;
  }

  static void setSpeed(int fraction, int cap) {
    speed = fraction;
    maxStep = cap;
    holdTime = 0;
  }

  /** Uses this speed for duration ms, then goes back to the speed set before. */
  static void setSpeedFor(int fraction, int cap, int duration) {
    if (holdTime <= 0)
      savedSpeed = speed;
    speed = fraction;
    maxStep = cap;
    holdTime = duration;
  }

  static void setTarget(int px, int py) {
    targetX = px;
    targetY = py;
  }

  static void setTargetX(int px) {
    targetX = px;
  }

  static void setTargetY(int py) {
    targetY = py;
  }

  /** Moves toward the target for dt ms. */
  static void update(int dt) {
    x += step(targetX - x, dt);
    y += step(targetY - y, dt);
    if (holdTime > 0) {
      holdTime -= dt;
      if (holdTime <= 0)
        speed = savedSpeed;
    }
  }

  private static int step(int distance, int dt) {
    int d = (int) ((long) distance * speed * dt / (33L * Fixed.UNIT));
    if (d == 0 && distance != 0 && speed > 0)
      d = distance > 0 ? 1 : -1;
    int cap = maxStep * dt / 33;
    if (cap < 1)
      cap = 1;
    if (d > cap)
      d = cap;
    else if (d < -cap)
      d = -cap;
    if (Math.abs(d) > Math.abs(distance))
      d = distance;
    return d;
  }
}
