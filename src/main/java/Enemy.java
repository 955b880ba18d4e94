/** A pickup of the level data, placed on a path whose first point is its start. */
final class Enemy {
  private final Path path;

  Enemy(Path path) {
    this.path = path;
  }

  Path getPath() {
    return this.path;
  }
}
