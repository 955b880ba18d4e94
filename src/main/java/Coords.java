import javax.microedition.lcdui.Graphics;

/**
 * World/screen conversion and the heads-up display shared by the games. World values are fixed
 * point (Fixed.UNIT = 1 unit) with y growing upward; prepare sets how many pixels one unit spans.
 * Camera positions are in pixels with y growing downward and mark the centre of the view.
 * The HUD draws counters and the end-of-level results; award stores the bonus (count x value)
 * that the results add up. View is this class under GameScreen's name.
 */
class Coords {
  /** The bonus tally shown after a finish, or null. */
  static Coords overlay;

  private static int scale = 1;
  private static boolean flipY = true;
  private static int viewWidth = 240;
  private static int viewHeight = 320;
  private static int bonusCount;
  private static int bonusValue;

  /** Bonus tally: items counted so far and time since it started. */
  private int counted;
  private int age;

  Coords() {
  }

  /** Sets the size of the view in pixels; the canvas calls it when its size is known. */
  static void setViewSize(int width, int height) {
    viewWidth = width;
    viewHeight = Text.viewHeight = height;
  }

  /** Sets the pixels per world unit and whether world y grows upward. */
  static void prepare(int pixelsPerUnit, boolean yUp) {
    scale = pixelsPerUnit;
    flipY = yUp;
  }

  /** World length (fixed point) to pixels. */
  static int toCamera(int world) {
    return (int) ((long) world * scale / Fixed.UNIT);
  }

  /** Pixels to world length (fixed point). */
  static int toSize(int pixels) {
    return (int) ((long) pixels * Fixed.UNIT / scale);
  }

  static int screenX(int worldX) {
    return toCamera(worldX) - Camera.getX() + (viewWidth >> 1);
  }

  static int toScreenX(int worldX) {
    return screenX(worldX);
  }

  static int screenY(int worldY) {
    int py = flipY ? -toCamera(worldY) : toCamera(worldY);
    return py - Camera.getY() + (viewHeight >> 1);
  }

  static int toScreenY(int worldY) {
    return screenY(worldY);
  }

  /** True once the time last set on the sprite has reached the end of its animation. */
  static boolean isFinished(Sprite sprite) {
    return sprite.getTime() >= sprite.getDuration();
  }

  static boolean isAnimationDone(Sprite sprite) {
    return isFinished(sprite);
  }

  static boolean finished(Sprite sprite) {
    return isFinished(sprite);
  }

  /** Stores the bonus of count items at value points each and starts its tally. */
  static void award(int count, int value) {
    bonusCount = count;
    bonusValue = value;
    overlay = new Coords();
  }

  /** Counts one bonus item every 100 ms. */
  void update(int dt) {
    this.age += dt;
    this.counted = Math.min(bonusCount, this.age / 100);
  }

  /** A tap completes the tally. */
  void pointerPressed(int x, int y) {
    this.age = bonusCount * 100;
    this.counted = bonusCount;
  }

  private static int tallied(int age) {
    int n = Math.min(bonusCount, Math.max(0, age / 100));
    return overlay != null ? Math.max(overlay.counted, n) : n;
  }

  static void drawScore(Graphics g, int score) {
    drawCounter(g, String.valueOf(score), 2, Graphics.TOP | Graphics.LEFT);
  }

  static void drawDistance(Graphics g, int distance) {
    drawScore(g, distance);
  }

  static void drawCoins(Graphics g, int coins) {
    drawCounter(g, "x" + coins, viewWidth - 2, Graphics.TOP | Graphics.RIGHT);
  }

  static void drawKills(Graphics g, int kills) {
    drawCoins(g, kills);
  }

  static void drawHits(Graphics g, int hits) {
    drawCoins(g, hits);
  }

  /** Draws a time in ms as m:ss.t at the top centre. */
  static void drawTime(Graphics g, int ms) {
    if (ms < 0)
      ms = 0;
    int s = ms / 1000;
    String secs = String.valueOf(s % 60);
    if (secs.length() < 2)
      secs = "0" + secs;
    drawCounter(g, (s / 60) + ":" + secs + "." + (ms % 1000) / 100, viewWidth >> 1, Graphics.TOP | Graphics.HCENTER);
  }

  static void drawTimer(Graphics g, int ms) {
    drawTime(g, ms);
  }

  /** Draws value beside an icon sprite, left of x when leftOfIcon is set. */
  static void drawMeter(Graphics g, int value, Sprite icon, int x, int y, boolean leftOfIcon) {
    icon.draw(g, x, y);
    int tx = leftOfIcon ? x - (icon.getWidth() >> 1) - 2 : x + (icon.getWidth() >> 1) + 2;
    g.setColor(0xFFFFFF);
    g.drawString(String.valueOf(Math.max(0, value)), tx, y,
        Graphics.BASELINE | (leftOfIcon ? Graphics.RIGHT : Graphics.LEFT));
  }

  private static void drawCounter(Graphics g, String text, int x, int anchor) {
    g.setColor(0);
    g.drawString(text, x + 1, 3, anchor);
    g.setColor(0xFFFFFF);
    g.drawString(text, x, 2, anchor);
  }

  /**
   * End-of-level results: the player's score (-1 for a run that did not finish), counted up over
   * the first second, with the awarded bonus counted back into it, one item each 100 ms, when
   * tally is set; the ghost's score when showGhost is set and there is a rival (ghostScore != -1),
   * with the best run's score and count under it where they are not -1. character numbers mark
   * each column.
   */
  static void drawResults(Graphics g, Object font, int score, int ghostScore, int character, int ghostCharacter,
      int bestScore, int bestCount, int age, boolean showGhost, boolean tally) {
    int left = viewWidth / 4;
    int right = viewWidth * 3 / 4;
    int y = viewHeight / 3;
    int line = g.getFont().getHeight() + 4;
    g.setColor(0);
    g.fillRect(0, y - 4, viewWidth, line * 4 + 8);
    text(g, font, "#" + (character + 1), left, y);
    if (score >= 0) {
      int shown = age >= 1000 ? score : (int) ((long) score * Math.max(0, age) / 1000);
      if (tally) {
        int n = tallied(age);
        text(g, font, n + "x" + bonusValue, left, y + line * 2);
        shown -= (bonusCount - n) * bonusValue;
      }
      text(g, font, String.valueOf(shown), left, y + line);
    }
    if (showGhost && ghostScore != -1) {
      text(g, font, "#" + (ghostCharacter + 1), right, y);
      text(g, font, String.valueOf(ghostScore), right, y + line);
      if (bestScore >= 0)
        text(g, font, String.valueOf(bestScore), right, y + line * 2);
      if (bestCount >= 0)
        text(g, font, "x" + bestCount, right, y + line * 3);
    }
  }

  /** Results without the best run. */
  static void drawResults(Graphics g, Object font, int score, int ghostScore, int character, int ghostCharacter,
      int age, boolean showGhost, boolean tally) {
    drawResults(g, font, score, ghostScore, character, ghostCharacter, -1, -1, age, showGhost, tally);
  }

  /** Draws centred text with the game's font when it is a Screen, else with the Graphics font. */
  private static void text(Graphics g, Object font, String s, int x, int y) {
    if (font instanceof Screen) {
      ((Screen) font).drawString(g, s, x, y, Graphics.TOP | Graphics.HCENTER);
    } else {
      g.setColor(0xFFFFFF);
      g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
