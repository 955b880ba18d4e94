/** The path of a level pickup: points holds x0, y0, x1, y1, ... in pixels. */
final class Path {
  final int[] points;

  Path(int[] points) {
    this.points = points;
  }
}
