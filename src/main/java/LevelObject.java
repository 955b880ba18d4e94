import java.io.InputStream;
import java.util.Vector;

/**
 * One object of LevelScreen's level data. A loaded level is a root object whose objects hold a
 * type 3 object (the targets) and a type 5 object (the level bounds with its pickups). load reads
 * a level from the plain text file /levels/<id>.txt, one entry a line:
 *   size WIDTH HEIGHT      level size in pixels
 *   target X Y             a target
 *   enemy X Y [X Y ...]    a pickup on a path, starting at its first point
 * Blank lines and lines starting with # are skipped.
 */
final class LevelObject {
  static final int TARGETS = 3;
  static final int BOUNDS = 5;

  final int type;
  LevelObject[] objects;
  Target[] targets;
  private Bounds bounds;

  LevelObject(int type) {
    this.type = type;
  }

  Bounds getBounds() {
    return this.bounds;
  }

  /** The type 3 object carrying the targets. */
  LevelObject getTargetLayer() {
    return this;
  }

  /** Reads level id from its resource file; null if there is no such file. */
  static LevelObject load(int id) {
    String text;
    try {
      InputStream in = LevelObject.class.getResourceAsStream("/levels/" + id + ".txt");
      if (in == null)
        return null;
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buf = new byte[512];
      int n;
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      in.close();
      text = new String(out.toByteArray(), "UTF-8");
    } catch (java.io.IOException e) {
      return null;
    }
    return parse(text);
  }

  /** Builds a level from the text of a level file (format in the class comment). */
  static LevelObject parse(String text) {
    int width = 0;
    int height = 0;
    Vector targets = new Vector();
    Vector enemies = new Vector();
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0)
        end = text.length();
      int[] nums = new int[16];
      int count = 0;
      String word = null;
      int i = start;
      while (i < end) {
        char c = text.charAt(i);
        if (c == ' ' || c == '\t' || c == '\r') {
          i++;
          continue;
        }
        if (word == null && c == '#')
          break;
        int j = i;
        while (j < end && text.charAt(j) > ' ')
          j++;
        String token = text.substring(i, j);
        if (word == null) {
          word = token;
        } else {
          if (count == nums.length) {
            int[] more = new int[count * 2];
            System.arraycopy(nums, 0, more, 0, count);
            nums = more;
          }
          nums[count++] = Integer.parseInt(token);
        }
        i = j;
      }
      if ("size".equals(word) && count >= 2) {
        width = nums[0];
        height = nums[1];
      } else if ("target".equals(word) && count >= 2) {
        targets.addElement(new Target(new Point(nums[0], nums[1])));
      } else if ("enemy".equals(word) && count >= 2) {
        int[] points = new int[count & ~1];
        System.arraycopy(nums, 0, points, 0, points.length);
        enemies.addElement(new Enemy(new Path(points)));
      }
      start = end + 1;
    }
    LevelObject targetLayer = new LevelObject(TARGETS);
    targetLayer.targets = new Target[targets.size()];
    targets.copyInto(targetLayer.targets);
    Enemy[] enemyDefs = new Enemy[enemies.size()];
    enemies.copyInto(enemyDefs);
    LevelObject size = new LevelObject(BOUNDS);
    size.bounds = new Bounds(width, height, enemyDefs);
    LevelObject level = new LevelObject(0);
    level.objects = new LevelObject[] {targetLayer, size};
    return level;
  }
}
