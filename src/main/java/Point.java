/** A point of the level data: coords holds x, y in pixels. */
final class Point {
  final int[] coords;

  Point(int x, int y) {
    this.coords = new int[] {x, y};
  }
}
