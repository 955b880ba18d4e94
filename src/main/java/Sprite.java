import javax.microedition.lcdui.Graphics;

/**
 * A placeholder sprite: its frames are boxes drawn as rectangles in a colour from the id, with a
 * bar whose length shows the current frame. One clock (time) picks the frame.
 */
class Sprite {
  /** Ids laid out otherwise than 16x16 centred: id, width, height, anchor kind, frames, ms. */
  private static final int[] SIZES = {
    65762, 60, 16, 1, 4, 100, // top bar and sky, tiled from the top left
    65764, 120, 24, 2, 4, 500, 65761, 120, 24, 2, 4, 500, 65763, 120, 24, 2, 4, 500, // banners
    65759, 64, 32, 0, 4, 500, // countdown
    65704, 240, 80, 2, 4, 100, 131230, 240, 64, 2, 4, 100, 65703, 240, 48, 2, 4, 100,
    65705, 240, 32, 2, 4, 100, 65765, 240, 80, 2, 4, 100, // backgrounds standing on the ground
    65624, 120, 32, 2, 4, 100, 65617, 120, 32, 2, 4, 100, 65626, 120, 32, 2, 4, 100,
    65611, 120, 32, 2, 4, 100, 65620, 120, 32, 2, 4, 100,
    65652, 128, 128, 1, 4, 100, 65757, 32, 16, 1, 4, 100, 65711, 50, 50, 1, 4, 100, // tiles
    65706, 50, 50, 1, 4, 100, 65713, 50, 50, 1, 4, 100, 65717, 50, 50, 1, 4, 100, 131424, 50, 50, 1, 4, 100,
    131293, 50, 50, 1, 4, 100, 65719, 50, 50, 1, 4, 100, // pinball tiles
    65656, 48, 16, 0, 4, 100, 65655, 48, 16, 0, 4, 100, 65654, 48, 16, 0, 4, 100, 65657, 48, 16, 0, 4, 100,
    65651, 48, 16, 0, 4, 100, 65653, 48, 16, 0, 4, 100, // columns
    65619, 50, 60, 4, 4, 100, 65622, 50, 100, 4, 4, 100, 65613, 50, 140, 4, 4, 100, // platforms, back
    65612, 50, 60, 4, 4, 100, 65618, 50, 100, 4, 4, 100, 65616, 50, 140, 4, 4, 100, // and front
    131122, 16, 48, 4, 8, 100, 65766, 8, 48, 3, 4, 100, 65767, 8, 48, 3, 4, 100, // gauges
    65632, 48, 16, 2, 3, 100
  };
  /** The runner's characters: 16x16 from the top left, as the runner places their boxes. */
  private static final int[] TOP_LEFT = {
    65625, 65621, 65623, 65614, 131077, 65776, 131075, 65775, 65779, 131074, 65777, 65782, 65778, 65780, 131076,
    131072, 131119, 131100, 131108, 131117, 131109, 131113, 131114, 131104, 131111, 131093, 131120, 131115,
    131094, 131112, 131107, 131105
  };
  /** Per anchor kind (centre, top left, bottom centre, left centre, bottom left): half-sizes left and up. */
  private static final int[] AX = {1, 0, 1, 0, 0}, AY = {1, 0, 2, 1, 2};

  /** The Graphics of the current paint: draw(g, ...) sets it for paint(x, y); a canvas may set it too. */
  static Graphics gfx;

  private final Frame box;
  private final int colour, frames, ms, anchorY;
  /** Repeat the animation rather than hold the last frame. */
  boolean loop;
  private int time;
  int frameIndex;

  Sprite(int id) {
    int w = 16, h = 16, k = 0, n = 4, d = 100;
    for (int i = 0; i < SIZES.length; i += 6)
      if (SIZES[i] == id) {
        w = SIZES[i + 1];
        h = SIZES[i + 2];
        k = SIZES[i + 3];
        n = SIZES[i + 4];
        d = SIZES[i + 5];
      }
    for (int i = 0; i < TOP_LEFT.length; i++)
      if (TOP_LEFT[i] == id)
        k = 1;
    frames = n;
    ms = d;
    box = new Frame(-w * AX[k] / 2, -h * AY[k] / 2, w, h);
    // A banner's text goes half its height above it; elsewhere the offset leads from the top to the anchor.
    anchorY = AY[k] == 2 ? box.y - h / 2 : -box.y;
    colour = (id * 0x9E3779B1) >>> 8 | 0x404040;
  }

  int getFrameCount() { return frames; }

  int frameCount() { return frames; }

  int getLayerCount() { return frames; }

  int size() { return frames; }

  int getDuration() { return frames * ms; }

  int range() { return getDuration(); }

  int getWidth() { return box.w; }

  int width() { return box.w; }

  int getHeight() { return box.h; }

  int height() { return box.h; }

  /** Frame n's box relative to the anchor, or null past the last frame. */
  Frame getFrame(int n) { return n >= 0 && n < frames ? box : null; }

  Frame frame(int n) { return getFrame(n); }

  /** Vertical offset for placing by the anchor: text beside the sprite, or the sprite on a line. */
  int getAnchorY() { return anchorY; }

  int getBaseline() { return anchorY; }

  int getOffsetY() { return anchorY; }

  int getTime() { return time; }

  /** Sets the animation clock in ms and the frame it shows. */
  void setTime(int t) {
    time = t;
    int i = t < 0 ? 0 : t / ms;
    frameIndex = loop ? i % frames : Math.min(i, frames - 1);
  }

  void setFrame(int t) { setTime(t); }

  void resetTime(int t) { setTime(t); }

  void tickFrames(int dt) { setTime(time + dt); }

  /** Shows frame i, with the clock at that frame's start. */
  void setIndex(int i) { setTime(i * ms); }

  void setSequence(int i) { setIndex(i); }

  void setRotation(int i) { setIndex(i); }

  void draw(Graphics g, int x, int y) {
    gfx = g;
    int l = x + box.x, t = y + box.y;
    g.setColor(colour);
    g.drawRect(l, t, box.w - 1, box.h - 1);
    g.fillRect(l, t, box.w * (frameIndex + 1) / frames, (box.h >> 2) + 1);
  }

  void paint(Graphics g, int x, int y) { draw(g, x, y); }

  /** Draws at (x, y) from frame i, advanced by t ms. */
  void draw(Graphics g, int i, int t, int x, int y) {
    setIndex(i);
    tickFrames(t);
    draw(g, x, y);
  }

  /** Draws at (x, y) on the Graphics of the current paint. */
  void paint(int x, int y) {
    if (gfx != null)
      draw(gfx, x, y);
  }

  void queue(int x, int y) { paint(x, y); }

  void setPos(int x, int y) { paint(x, y); }

  void setPosition(int x, int y) { paint(x, y); }
}
