/** A map layer. A map is a Layer whose layers are a TileLayer (type 9) and a SpotLayer (type 10). */
class Layer {
  final int type;
  Layer[] layers;

  Layer(int type) {
    this.type = type;
  }

  final TileLayer asTiles() {
    return (TileLayer) this;
  }

  final SpotLayer asSpots() {
    return (SpotLayer) this;
  }
}
