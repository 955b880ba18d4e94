import java.util.Hashtable;
import java.util.Vector;

/** Hands out one placeholder Sprite per id (pack << 16 | entry), made on first use. */
class SpriteCache {
  private static SpriteCache one;
  private final Hashtable sprites = new Hashtable();
  private final Vector queued = new Vector();

  static SpriteCache getInstance() {
    if (one == null)
      one = new SpriteCache();
    return one;
  }

  static SpriteCache instance() { return getInstance(); }

  /** The sprite for id; loop makes its animation repeat instead of stopping on the last frame. */
  Sprite getSprite(int id, boolean loop) {
    Integer k = new Integer(id);
    Sprite s = (Sprite) sprites.get(k);
    if (s == null)
      sprites.put(k, s = new Sprite(id));
    s.loop = loop;
    return s;
  }

  Sprite getSprite(int id) { return getSprite(id, true); }

  Sprite get(int id, boolean loop) { return getSprite(id, loop); }

  Sprite get(int id) { return getSprite(id); }

  Sprite load(int id, boolean loop) { return getSprite(id, loop); }

  /** Lists ids to load in later steps; -1 marks an empty slot. */
  void queue(int[] ids) {
    for (int i = 0; i < ids.length; i++)
      if (ids[i] != -1)
        queued.addElement(new Integer(ids[i]));
  }

  void request(int[] ids) { queue(ids); }

  void preload(int[] ids) { queue(ids); }

  void load(int[] ids) { queue(ids); }

  /** Load step n: makes the n-th listed sprite. */
  void handle(int n) {
    if (n >= 0 && n < queued.size())
      getSprite(((Integer) queued.elementAt(n)).intValue(), false);
  }

  void loadPart(int n) { handle(n); }

  void process(int n) { handle(n); }

  void loadQueued() {
    for (int i = queued.size() - 1; i >= 0; i--)
      handle(i);
  }

  void loadAll() { loadQueued(); }

  void commit() { loadQueued(); }

  void loadPending() { loadQueued(); }

  /** Drops every sprite and the load list. */
  void clear() {
    sprites.clear();
    queued.removeAllElements();
  }

  void releaseAll() { clear(); }

  void dispose() { clear(); }
}
