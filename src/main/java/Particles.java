/** Effects under GameScreen's name. */
final class Particles extends Effects {
  static void configure(int kind, int index, int value) {
    setParam(kind, index, value);
  }
}
