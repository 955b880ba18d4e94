/** A point of a spot layer: pos holds x, y in map units of 50 per tile. */
final class Spot {
  final int[] pos;

  Spot(int x, int y) {
    pos = new int[] {x, y};
  }

  Spot spot() {
    return this;
  }
}
