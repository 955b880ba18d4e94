/** A target of the level data, placed at one point. */
final class Target {
  private final Point position;

  Target(Point position) {
    this.position = position;
  }

  Point getPosition() {
    return this.position;
  }
}
