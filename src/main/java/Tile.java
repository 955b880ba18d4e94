class Tile {}
