/** One frame's box relative to the sprite's anchor; w and h are width and height. */
class Frame {
  final int x, y, w, h, width, height;

  Frame(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = width = w;
    this.h = height = h;
  }
}
