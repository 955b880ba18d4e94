/** One map cell: id is its sprite id, -1 for nothing drawn. */
final class Tile {
  final int id;

  Tile(int id) {
    this.id = id;
  }
}
