import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/** Text ids from /strings.txt (id=text per line), sound through Sound, vibration and the view height. */
class Text {
  /** Set by the MIDlet; vibrate uses it when set. */
  static Display display;
  /** View height in pixels, set by the Canvas when its size is known. */
  static int viewHeight = 320;
  private static Hashtable strings;

  /** Text id, or "" when the file has no such line. */
  static String get(int id) {
    if (strings == null) {
      strings = new Hashtable();
      try {
        InputStreamReader r = new InputStreamReader(Text.class.getResourceAsStream("/strings.txt"), "UTF-8");
        StringBuffer b = new StringBuffer();
        for (int c; (c = r.read()) != -1;)
          b.append((char) c);
        r.close();
        String s = b.append('\n').toString();
        for (int i = 0, j; (j = s.indexOf('\n', i)) >= 0; i = j + 1) {
          String line = s.substring(i, j).trim();
          int k = line.indexOf('=');
          if (k > 0)
            strings.put(new Integer(Integer.parseInt(line.substring(0, k).trim())), line.substring(k + 1));
        }
      } catch (Exception e) {
      }
    }
    String t = (String) strings.get(new Integer(id));
    return t == null ? "" : t;
  }

  static String getString(int id) { return get(id); }

  static String textOf(int id) { return get(id); }

  /** Plays sound id count times, 0 meaning until stopped. */
  static void playSound(int id, int count) { Sound.play(id, count); }

  static void playSfx(int id, int count) { playSound(id, count); }

  static void playMusic(int id, int count) { playSound(id, count); }

  static void playTrack(int id, int count) { playSound(id, count); }

  static void setTrack(int id, int count) { playSound(id, count); }

  static void stopSounds() { Sound.stop(); }

  static void stopAll() { stopSounds(); }

  static void stopMusic() { stopSounds(); }

  /** Vibrates for ms milliseconds as crash and hit feedback. */
  static void vibrate(int ms) {
    if (display != null)
      display.vibrate(ms);
  }

  static int getViewHeight() { return viewHeight; }

  /** Screen y past which nothing is drawn: the view height. */
  static int bottomLimit() { return getViewHeight(); }
}
