import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * A pool of effect slots, each a small group of particles. Positions and sizes come in the
 * caller's 8-bit fixed point with y down; init sets the pixels per unit (fixed, 256 = 1) and the
 * slot count. Velocities are per second, lifetimes in 10 ms steps. Kinds 0, 8, 9 and 10 keep
 * emitting until their time runs out or stop; the others burst once.
 */
class Effects {
  static final int P = 8;
  static final int[] COLORS = { 0xFFE080, 0xC0B090, -1, -1, 0xFFFF40, -1, 0xFF4020, 0xFFA000, -1, -1, 0x80E0FF };
  static int scale = 256, skip = -1, next;
  /** Per slot: kind, x, y, w, h, vx, vy, age, life, particle life, run (0 free, 1 emitting, 2 stopped). */
  static int[][] slots = new int[8][11];
  /** Per particle: x, y, vx, vy (pixels << 8), age (negative: not born yet). */
  static int[][] parts = new int[8 * P][5];
  /** Per kind: spread speed per 33 ms step, gravity per second squared. */
  static int[] params = new int[32];
  static Random rnd = new Random();

  static void init(int pixelsPerUnit, int count) {
    scale = pixelsPerUnit;
    slots = new int[count][11];
    parts = new int[count * P][5];
    params = new int[32];
    skip = -1;
    next = 0;
  }

  private static int toPix(int v) {
    return (int) ((long) v * scale >> 8);
  }

  private static int r(int m) {
    return rnd.nextInt() % (m + 1);
  }

  private static int[] get(int id) {
    return id >= 0 && id < slots.length && slots[id][10] != 0 ? slots[id] : null;
  }

  /** Starts an effect of a kind centred on (x, y) over a w x h area; returns its slot. */
  static int spawn(int kind, int x, int y, int w, int h) {
    int n = slots.length, s = next % n;
    for (int i = 0; i < n; i++)
      if (slots[(next + i) % n][10] == 0) {
        s = (next + i) % n;
        break;
      }
    next = s + 1;
    int[] e = slots[s];
    e[0] = kind;
    e[1] = toPix(x);
    e[2] = toPix(y);
    e[3] = toPix(w);
    e[4] = toPix(h);
    e[10] = 1;
    start(s, 0, 0, (0x701 >> (kind & 31) & 1) != 0 ? 1000 : 600);
    return s;
  }

  private static void start(int s, int vx, int vy, int life) {
    int[] e = slots[s];
    boolean cont = (0x701 >> (e[0] & 31) & 1) != 0;
    e[5] = vx;
    e[6] = vy;
    e[7] = 0;
    e[8] = Math.max(life, 2);
    int pl = e[9] = cont ? e[8] >> 1 : e[8];
    for (int j = 0; j < P; j++) {
      birth(s, j);
      if (cont)
        parts[s * P + j][4] = -j * pl / P;
    }
  }

  private static void birth(int s, int j) {
    int[] e = slots[s], p = parts[s * P + j];
    int k = e[0] << 1 & 30, sp = params[k] != 0 ? Math.abs(toPix(params[k])) * 30 : 40 << 8;
    p[0] = e[1] + r(e[3] >> 1);
    p[1] = e[2] + r(e[4] >> 1);
    p[2] = e[5] + r(sp);
    p[3] = e[6] + r(sp);
    p[4] = 0;
  }

  /** Sets a kind's parameter: 0 spread speed per 33 ms step, 1 gravity per second squared. */
  static void setParam(int kind, int index, int value) {
    params[kind << 1 & 30 | index & 1] = value;
  }

  /** Gives an effect a velocity (per second) and a lifetime in 10 ms steps, restarting it. */
  static void launch(int id, int vx, int vy, int time) {
    if (get(id) != null)
      start(id, toPix(vx), toPix(vy), time * 10);
  }

  static void move(int id, int vx, int vy, int time) {
    launch(id, vx, vy, time);
  }

  static void setMotion(int id, int vx, int vy, int time) {
    launch(id, vx, vy, time);
  }

  static void setTarget(int id, int vx, int vy, int time) {
    launch(id, vx, vy, time);
  }

  /** Moves the point where an effect emits new particles. */
  static void moveEffect(int id, int x, int y) {
    int[] e = get(id);
    if (e != null) {
      e[1] = toPix(x);
      e[2] = toPix(y);
    }
  }

  static void setPosition(int id, int x, int y) {
    moveEffect(id, x, y);
  }

  static boolean isActive(int id) {
    return get(id) != null;
  }

  /** Ends emitting; the effect ends once its live particles have run out. */
  static void stop(int id) {
    int[] e = get(id);
    if (e != null && e[10] == 1) {
      e[10] = 2;
      e[8] = Math.min(e[8], e[7] + e[9]);
    }
  }

  static void kill(int id) {
    if (get(id) != null)
      slots[id][10] = 0;
  }

  static void update(int dt) {
    for (int s = 0; s < slots.length; s++) {
      int[] e = slots[s];
      if (e[10] == 0)
        continue;
      e[7] += dt;
      if (e[7] >= e[8]) {
        e[10] = 0;
        continue;
      }
      int pl = e[9], g = toPix(params[e[0] << 1 & 30 | 1]);
      if (g == 0 && (0x701 >> (e[0] & 31) & 1) == 0)
        g = 300 << 8;
      for (int j = 0; j < P; j++) {
        int[] p = parts[s * P + j];
        int a = p[4] + dt;
        if (a >= 0 && p[4] < 0 || a >= pl) {
          if (e[10] == 1 && e[7] + pl <= e[8])
            birth(s, j);
          else
            p[4] = pl;
        } else {
          p[4] = a;
          p[0] += p[2] * dt / 1000;
          p[1] += p[3] * dt / 1000;
          p[3] += g * dt / 1000;
        }
      }
    }
  }

  static void tick(int dt) {
    update(dt);
  }

  /**
   * Draws effects offset by (ox, oy) pixels. Pass 1 draws only slot id and pass 2 then draws all
   * others; otherwise id >= 0 draws only that slot and -1 all of them.
   */
  static void draw(Graphics g, int pass, int id, int ox, int oy) {
    if (pass == 1)
      skip = id;
    for (int s = 0; s < slots.length; s++) {
      int[] e = slots[s];
      if (e[10] == 0 || (id >= 0 || pass == 1 ? s != id : pass == 2 && s == skip))
        continue;
      int k = e[0], pl = e[9];
      g.setColor(COLORS[k >= 0 && k < COLORS.length ? k : 2] & 0xFFFFFF);
      for (int j = 0; j < P; j++) {
        int[] p = parts[s * P + j];
        int a = p[4], x = (p[0] >> 8) + ox, y = (p[1] >> 8) + oy;
        if (a < 0 || a >= pl)
          continue;
        if (k == 8 || k == 9) {
          g.drawLine(x, y, x - (p[2] >> 12), y - (p[3] >> 12));
        } else {
          int z = 1 + 3 * (pl - a) / pl;
          g.fillRect(x - (z >> 1), y - (z >> 1), z, z);
        }
      }
    }
  }

  static void render(Graphics g, int pass, int id, int ox, int oy) {
    draw(g, pass, id, ox, oy);
  }

  static void drawEffects(Graphics g, int pass, int id, int ox, int oy) {
    draw(g, pass, id, ox, oy);
  }
}
