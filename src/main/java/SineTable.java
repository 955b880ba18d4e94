/** Sine and cosine for angles of 65536 to a turn, scaled by 4096, from a quarter-wave table. */
final class SineTable {
  private static final int[] QUARTER = new int[65];

  static {
    for (int i = 0; i <= 64; i++)
      QUARTER[i] = (int) Math.round(Math.sin(i * Math.PI / 128) * 4096);
  }

  static int sin(int angle) {
    int i = angle >> 8 & 255;
    int q = i & 63;
    switch (i >> 6) {
      case 0: return QUARTER[q];
      case 1: return QUARTER[64 - q];
      case 2: return -QUARTER[q];
      default: return -QUARTER[64 - q];
    }
  }

  static int cos(int angle) { return sin(angle + 16384); }
}
