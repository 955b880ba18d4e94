import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws text with an lcdui Font and keeps the title line, shown on owner when one is set. */
class Screen {
  Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  int color = 0xFFFFFF;
  String title = "";
  Displayable owner;

  void drawString(Graphics g, String s, int x, int y, int anchor) {
    int c = g.getColor();
    g.setFont(font);
    // A dark shadow keeps the text readable on light backgrounds too.
    g.setColor(0);
    g.drawString(s, x + 1, y + 1, anchor);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
    g.setColor(c);
  }

  void drawString(Graphics g, String s, int x, int y) { drawString(g, s, x, y, Graphics.TOP | Graphics.HCENTER); }

  void drawText(Graphics g, String s, int x, int y, int anchor) { drawString(g, s, x, y, anchor); }

  void setTitle(String s) {
    title = s;
    if (owner != null)
      owner.setTitle(s);
  }
}
