import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * A grid of tiles (type 9), row-major in tiles[row * width + column]. load reads map id from the
 * plain text file /maps/<id>.txt, one entry a line (blank lines and lines starting with # skipped):
 *   tile C ID    character C stands for tile id ID in the rows
 *   row CCCC     the next row of the grid, one character a cell; all rows have one length
 *   spot X Y     an item at (X, Y) in units of 50 per tile
 */
final class TileLayer extends Layer {
  final Tile[] tiles;
  final int width, height;

  TileLayer(Tile[] tiles, int width, int height) {
    super(9);
    this.tiles = tiles;
    this.width = width;
    this.height = height;
  }

  /** Reads map id: a Layer whose layers are its TileLayer and its SpotLayer. */
  static Layer load(int id) {
    InputStream in = TileLayer.class.getResourceAsStream("/maps/" + id + ".txt");
    if (in == null)
      throw new IllegalArgumentException("no map " + id);
    StringBuffer text = new StringBuffer();
    try {
      InputStreamReader r = new InputStreamReader(in, "UTF-8");
      char[] buf = new char[512];
      int n;
      while ((n = r.read(buf, 0, buf.length)) > 0)
        text.append(buf, 0, n);
      r.close();
    } catch (IOException e) {
      throw new IllegalArgumentException("bad map " + id);
    }
    String s = text.toString();
    Tile[] kinds = new Tile[128];
    Vector rows = new Vector();
    Vector spots = new Vector();
    for (int start = 0; start < s.length(); ) {
      int end = s.indexOf('\n', start);
      if (end < 0)
        end = s.length();
      String line = s.substring(start, end).trim();
      start = end + 1;
      int sp = line.indexOf(' ');
      if (sp < 0 || line.charAt(0) == '#')
        continue;
      String word = line.substring(0, sp);
      String rest = line.substring(sp + 1).trim();
      int sp2 = rest.indexOf(' ');
      if (word.equals("row"))
        rows.addElement(rest);
      else if (word.equals("tile"))
        kinds[rest.charAt(0)] = new Tile(Integer.parseInt(rest.substring(sp2 + 1).trim()));
      else if (word.equals("spot"))
        spots.addElement(new Spot(Integer.parseInt(rest.substring(0, sp2)),
            Integer.parseInt(rest.substring(sp2 + 1).trim())));
    }
    int h = rows.size();
    int w = h > 0 ? ((String) rows.elementAt(0)).length() : 0;
    Tile[] tiles = new Tile[w * h];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        tiles[y * w + x] = kinds[((String) rows.elementAt(y)).charAt(x)];
    Spot[] list = new Spot[spots.size()];
    spots.copyInto(list);
    Layer map = new Layer(0);
    map.layers = new Layer[] {new TileLayer(tiles, w, h), new SpotLayer(list)};
    return map;
  }
}
