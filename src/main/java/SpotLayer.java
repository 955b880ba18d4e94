/** A layer of spots (type 10): the items of a pinball map. */
final class SpotLayer extends Layer {
  final Spot[] spots;

  SpotLayer(Spot[] spots) {
    super(10);
    this.spots = spots;
  }
}
