import javax.microedition.lcdui.Graphics;

/**
 * Overlap tests on axis-aligned boxes (x, y, width, height) and a banded gradient fill.
 */
class Collision {
  Collision() {
  }

  /** True when the two boxes share at least one pixel. */
  static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }

  static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
  }

  /** Tests a box against the frame-0 box of a sprite drawn at (sx, sy). */
  static boolean hit(int x, int y, int w, int h, Sprite sprite, int sx, int sy) {
    Frame f = sprite.getFrame(0);
    return intersects(x, y, w, h, sx + f.x, sy + f.y, f.width, f.height);
  }

  /**
   * Fills a box with a gradient from colour c1 to c2 in the given number of bands; direction 0
   * runs top to bottom, any other value left to right.
   */
  static void fillGradient(Graphics g, int c1, int c2, int x, int y, int w, int h, int direction, int bands) {
    if (bands < 1)
      bands = 1;
    int length = direction == 0 ? h : w;
    for (int i = 0; i < bands; i++) {
      int from = length * i / bands;
      int to = length * (i + 1) / bands;
      int r = ((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * i / bands;
      int gr = ((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * i / bands;
      int b = (c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * i / bands;
      g.setColor(r, gr, b);
      if (direction == 0)
        g.fillRect(x, y + from, w, to - from);
      else
        g.fillRect(x + from, y, to - from, h);
    }
  }
}
