/*
 * The one Canvas: a menu to pick game, level, character, rival and mode, then the chosen game's load
 * steps with progress, its frame loop fed with time, keys and pointer, and back to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The run thread and every input, paint and command callback synchronize on this object, so a
 * frame never overlaps key handling, painting or a game switch.
 */
final class GamesCanvas extends Canvas implements Runnable, CommandListener {
  /**
   * The index here is the game number that table, startGame and choice[0] use.
   */
  static final String[] NAMES = { "Launch", "Fall", "Pinball", "Bounce", "Runner" };
  private static final String[] ROWS = { "Game", "Level", "Character", "Rival", "Mode" };

  private final Games midlet;
  private final Command exit = new Command("Exit", Command.EXIT, 1);
  private final Command back = new Command("Menu", Command.BACK, 1);
  /**
   * One font instance is handed to every game built, so games share it.
   */
  private final BitmapFont font = new BitmapFont();
  /** The menu choices: game, level, character, rival (-1 for none) and mode. */
  final int[] choice = { 0, 0, 0, 0, 0 };
  /**
   * The highlighted menu row, 0 to 4, indexing ROWS and choice.
   */
  private int row;
  /** The game playing, or null on the menu. */
  BaseCanvas game;
  /**
   * Timestamp of the previous loop pass, from which run derives dt.
   */
  private long last;
  /** A pointer release that clears the press once a game tick has seen it. */
  private boolean released;
  /**
   * Volatile because destroyApp clears it on another thread while run polls it.
   */
  volatile boolean running = true;

  GamesCanvas(Games m) {
    midlet = m;
    addCommand(exit);
    setCommandListener(this);
    Coords.setViewSize(getWidth(), getHeight());
  }

  /**
   * Game 4 and any other number fall to the default, so an out-of-range g yields the runner table
   * rather than failing.
   */
  static int[][][][] table(int g) {
    switch (g) {
      case 0: return GameScreen.levelTable();
      case 1: return LevelScreen.createFrameTable();
      case 2: return PinballScreen.getLevelData();
      case 3: return PlatformerGame.getLevelData();
      default: return RunnerScene.getTrackData();
    }
  }

  /** Builds the chosen game the way its constructor asks and runs its load steps. */
  void startGame() {
    int g = choice[0], w = getWidth(), h = getHeight();
    BaseCanvas c = g == 0 ? (BaseCanvas) new GameScreen(font) : g == 1 ? (BaseCanvas) new LevelScreen(font)
        : g == 2 ? (BaseCanvas) new PinballScreen(font) : g == 3 ? (BaseCanvas) new PlatformerGame(font)
        : new RunnerScene(font);
    // The argument order is table, game, level, rival, character, mode, which is not the order of
    // choice, so indices 3 and 2 are swapped here on purpose.
    c.session.select(table(g), g, choice[1], choice[3], choice[2], choice[4]);
    Coords.setViewSize(w, h);
    // Pinball alone gets its size before enterLevel as well as after it.
    if (c instanceof PinballScreen)
      c.onSizeChanged(w, h);
    c.enterLevel(choice[1], choice[4]);
    c.onSizeChanged(w, h);
    if (c instanceof GameScreen)
      ((GameScreen) c).start(w, h);
    else if (c instanceof PlatformerGame)
      c.initView(w, h);
    else if (c instanceof RunnerScene) {
      c.initialize(w, h);
      c.setBounds(0, 0, w, h);
    }
    // Set before the load steps; repaint only queues a paint, and since keyPressed holds the lock
    // throughout, paint runs after startGame returns.
    game = c;
    // Load steps run as 2 then 1.
    for (int step = 2; step > 0; step--) {
      if (c instanceof GameScreen)
        ((GameScreen) c).load(step);
      else if (c instanceof LevelScreen)
        ((LevelScreen) c).handleCommand(step);
      else if (c instanceof PinballScreen)
        ((PinballScreen) c).handleAction(step);
      else if (c instanceof PlatformerGame)
        ((PlatformerGame) c).handleCommand(step);
      else
        ((RunnerScene) c).handleCommand(step);
      repaint();
    }
    // While a game runs, Menu replaces Exit; endGame swaps them back.
    removeCommand(exit);
    addCommand(back);
  }

  /** Feeds dt milliseconds to the game; when it ends, keeps the score and shows the menu. */
  void frame(int dt) {
    BaseCanvas c = game;
    // The game clock is sampled before the update so a change shows that a tick ran.
    int r, t = c.now();
    if (c instanceof GameScreen)
      r = ((GameScreen) c).update(dt);
    else if (c instanceof LevelScreen)
      r = ((LevelScreen) c).updateGame(dt);
    else if (c instanceof PinballScreen)
      r = ((PinballScreen) c).update(dt);
    else if (c instanceof PlatformerGame)
      r = ((PlatformerGame) c).runFrames(dt);
    else
      r = ((RunnerScene) c).update(dt);
    // Any result other than -1 ends the game. Otherwise a pending pointer release clears
    // pointerPressed only if now() moved; a dt too small for a step leaves the press for the next
    // tick to see.
    if (r != -1)
      endGame();
    else if (released && t != c.now())
      c.pointerPressed = released = false;
  }

  /**
   * Only state 101 passes the session score; any other state records -1, a run that did not
   * finish. Then the game releases its resources, sound stops and the menu returns.
   */
  void endGame() {
    BaseCanvas c = game;
    Session s = c.session;
    boolean launch = c instanceof GameScreen;
    // Launch counts kills and a higher score wins; Pinball counts hits, the others coins, and lower wins.
    s.finish(c.getState() == 101 ? s.score : -1, launch ? s.kills : c instanceof PinballScreen ? s.hits : s.coins,
        !launch);
    if (launch)
      ((GameScreen) c).dispose();
    else if (c instanceof LevelScreen)
      ((LevelScreen) c).release();
    else if (c instanceof PinballScreen)
      ((PinballScreen) c).release();
    else if (c instanceof PlatformerGame)
      ((PlatformerGame) c).release();
    else
      ((RunnerScene) c).release();
    Sound.stop();
    game = null;
    removeCommand(back);
    addCommand(exit);
  }

  public void run() {
    last = System.currentTimeMillis();
    while (running) {
      long now = System.currentTimeMillis();
      // Clamped so a long stall feeds at most 200 ms: after a 5 s pause dt is 200, not 5000.
      int dt = (int) Math.min(now - last, 200);
      last = now;
      synchronized (this) {
        // Frames are skipped, with time lost rather than banked, while Guard reports locked.
        if (game != null && !Guard.isLocked())
          frame(dt);
      }
      repaint();
      try {
        // About 20 ms between passes; an interrupt ends the loop.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  protected synchronized void paint(Graphics g) {
    BaseCanvas c = game;
    if (c == null) {
      paintMenu(g);
      return;
    }
    // Sprite.gfx is set before the game draws so sprite code draws onto this frame's Graphics.
    Sprite.gfx = g;
    if (c instanceof GameScreen)
      ((GameScreen) c).render(g);
    else if (c instanceof LevelScreen)
      ((LevelScreen) c).render(g);
    else if (c instanceof PinballScreen)
      ((PinballScreen) c).paint(g);
    else if (c instanceof PlatformerGame)
      ((PlatformerGame) c).render(g);
    else
      ((RunnerScene) c).render(g);
  }

  private void paintMenu(Graphics g) {
    int w = getWidth(), line = g.getFont().getHeight() + 6;
    g.setColor(0x000040);
    g.fillRect(0, 0, w, getHeight());
    for (int i = 0; i < ROWS.length; i++) {
      int v = choice[i];
      // Rival -1 shows as none; other numeric rows show 1-based.
      String s = i == 0 ? NAMES[v] : i == 3 && v < 0 ? "none" : String.valueOf(v + 1);
      g.setColor(i == row ? 0xFFFF00 : 0xFFFFFF);
      g.drawString(ROWS[i] + ": < " + s + " >", w / 2, line * (i + 2), Graphics.TOP | Graphics.HCENTER);
    }
    g.setColor(0xFFFFFF);
    g.drawString("Fire to play", w / 2, line * 7, Graphics.TOP | Graphics.HCENTER);
  }

  /** The number of values row i of the menu takes, from the chosen game's table. */
  private int count(int i) {
    // Counts come from element 0 of the table: levels from its length, rivals from the chosen
    // level's entry plus one for none, 4 characters and 2 modes.
    int[][][] t = table(choice[0])[0];
    return i == 0 ? NAMES.length : i == 1 ? t.length : i == 2 ? 4 : i == 3 ? t[choice[1]].length + 1 : 2;
  }

  /** The key bits the games read: 0x1 left, 0x2 right, 0x4 up, 0x8 down, 0x10 fire, 0x20 once. */
  private int bits(int keyCode) {
    int a = getGameAction(keyCode);
    // Fire and key 5 both give 0x30, setting the fire and the once bit together.
    return a == LEFT ? 1 : a == RIGHT ? 2 : a == UP ? 4 : a == DOWN ? 8 : a == FIRE || keyCode == KEY_NUM5 ? 0x30 : 0;
  }

  protected synchronized void keyPressed(int keyCode) {
    if (game != null) {
      game.setKey(bits(keyCode), true);
      if (game instanceof PinballScreen)
        ((PinballScreen) game).onKeyPressed(keyCode);
      return;
    }
    int a = getGameAction(keyCode);
    // Adding ROWS.length - 1 modulo 5 steps back one row without going negative.
    if (a == UP || a == DOWN)
      row = (row + (a == UP ? ROWS.length - 1 : 1)) % ROWS.length;
    else if (a == LEFT || a == RIGHT) {
      // The rival row is shifted by one so none (-1) becomes 0: with n = 3, -1 gives v = 0, RIGHT
      // gives 1 % 3 = 1, minus 1 is rival 0.
      int n = count(row), v = choice[row] + (row == 3 ? 1 : 0);
      choice[row] = (v + (a == LEFT ? n - 1 : 1)) % n - (row == 3 ? 1 : 0);
      // A new game can shrink the level count, and a new game or level the rival count; these only
      // lower the value, so none (-1) stays.
      if (row < 2)
        choice[1] = Math.min(choice[1], count(1) - 1);
      if (row < 3)
        choice[3] = Math.min(choice[3], count(3) - 2);
    } else if (a == FIRE || keyCode == KEY_NUM5)
      startGame();
    repaint();
  }

  protected synchronized void keyReleased(int keyCode) {
    if (game != null)
      game.setKey(bits(keyCode), false);
    // Pinball also receives the raw key code on release.
    if (game instanceof PinballScreen)
      ((PinballScreen) game).onKeyReleased(keyCode);
  }

  protected synchronized void pointerPressed(int x, int y) {
    if (game != null)
      game.onPointerPressed(x, y);
  }

  protected synchronized void pointerReleased(int x, int y) {
    // Only flagged; frame clears the press once a tick has passed.
    released = true;
  }

  protected synchronized void showNotify() {
    Guard.setPaused(false);
    // PlatformerGame gets show then focus here and the reverse order on hide.
    if (game instanceof PlatformerGame) {
      ((PlatformerGame) game).onShow(0);
      ((PlatformerGame) game).onFocus(true);
    }
  }

  protected synchronized void hideNotify() {
    Guard.setPaused(true);
    if (game instanceof PlatformerGame) {
      ((PlatformerGame) game).onFocus(false);
      ((PlatformerGame) game).onHide(0);
    }
  }

  protected synchronized void sizeChanged(int w, int h) {
    // Coords gets the new size even on the menu, so the next game starts with it.
    Coords.setViewSize(w, h);
    if (game != null)
      game.onSizeChanged(w, h);
  }

  public synchronized void commandAction(Command c, Displayable d) {
    // Exit quits the MIDlet; the Menu command ends the running game, still recording its result.
    if (c == exit)
      midlet.exit();
    else if (game != null)
      endGame();
  }
}
