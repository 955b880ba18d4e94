import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: boots MicroEmulator headless once, so that Image, Font and RecordStore work, and drives the Canvas. */
final class Host {
  static final int W = 240, H = 320;
  private static boolean booted;

  static synchronized void boot() {
    if (!booted)
      org.microemu.app.Headless.main(new String[0]);
    booted = true;
  }

  /** The Canvas with a game started from the menu choices, as Fire on the menu does. */
  static GamesCanvas start(int game, int level, int character, int rival) {
    boot();
    GamesCanvas c = new GamesCanvas(null);
    c.choice[0] = game;
    c.choice[1] = level;
    c.choice[2] = character;
    c.choice[3] = rival;
    c.startGame();
    return c;
  }

  /** Deletes a record store, if there is one, so that a test starts with no best run saved. */
  static void deleteStore(String name) {
    boot();
    try {
      javax.microedition.rms.RecordStore.deleteRecordStore(name);
    } catch (Exception e) {
      // none yet
    }
  }

  private static Image screen;

  /** Paints the Canvas off screen, as the frame loop does after each frame. */
  static Image paint(GamesCanvas c) {
    if (screen == null)
      screen = Image.createImage(W, H);
    Graphics g = screen.getGraphics();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, W, H);
    c.paint(g);
    return screen;
  }

  /** The picture the Canvas paints, off screen. */
  static int[] picture(GamesCanvas c) {
    Image im = paint(c);
    int[] px = new int[W * H];
    im.getRGB(px, 0, W, 0, 0, W, H);
    return px;
  }

  static int changed(int[] a, int[] b) {
    int n = 0;
    for (int i = 0; i < a.length; i++)
      if (a[i] != b[i])
        n++;
    return n;
  }

  /** One 50 ms frame and its paint, as the frame loop runs them; true once the game has ended. */
  static boolean frame(GamesCanvas c) {
    c.frame(50);
    if (c.game == null)
      return true;
    paint(c);
    return false;
  }

  /** Runs frames with their paint and counts the pixels in which the picture changed. */
  static int changesOver(GamesCanvas c, int frames) {
    int[] first = picture(c);
    for (int f = 0; f < frames; f++)
      frame(c);
    return changed(first, picture(c));
  }

  /** Runs 50 ms frames, pressing keys for 5 frames out of every period, until the game ends; the frames run or -1. */
  static int play(GamesCanvas c, int keys, int period, int maxFrames) {
    BaseCanvas game = c.game;
    for (int f = 0; f < maxFrames; f++) {
      if (f % period == 0)
        game.setKey(keys, true);
      if (f % period == 5)
        game.setKey(keys, false);
      if (frame(c))
        return f;
    }
    return -1;
  }

  /** A game's own field, private ones too, for tests that steer by where the player is. */
  static Object get(Object o, String name) {
    for (Class k = o.getClass(); k != null; k = k.getSuperclass())
      try {
        java.lang.reflect.Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    throw new IllegalArgumentException(name);
  }

  static int field(Object o, String name) {
    return ((Integer) get(o, name)).intValue();
  }
}
