/** The size of a level in pixels and the pickups (enemies) it holds. */
final class Bounds {
  final int width;
  final int height;
  final Enemy[] enemies;

  Bounds(int width, int height, Enemy[] enemies) {
    this.width = width;
    this.height = height;
    this.enemies = enemies;
  }
}
