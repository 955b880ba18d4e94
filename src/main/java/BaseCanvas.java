/*
 * The engine base of the five games. Each game names the same members in its own words, so the
 * shared state is kept once and the other names are kept in step with it: the state machine
 * (state, setState, stateStart), the 33 ms frame budget (prepareFrame and its kin, isRunning and
 * its kin), the clock (time, frameTime, clock), a queued state (pendingState, pendingEvent,
 * pendingCommand), a timed state (scheduleState, setTimer), the keys the Canvas sets, the view
 * and camera, the session record and the rival that replays a recording beside the player.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BaseCanvas {
  /** One fixed simulation step in milliseconds. */
  static final int STEP = 33;

  public int state = -1;
  protected int stateStart;
  public int time, frameTime, clock;
  private int budget;
  private int timerLeft = -1, timerState;
  public int frameDelta;

  public int pendingState = -1, pendingEvent = -1, pendingCommand = -1;

  public int keys, input, sharedKeys, pendingInput, frameInput, activeKeys, prevKeys, lastInput;
  public boolean keyPressed, pointerPressed, actionPressed, jumpPressed, jumpHeld, fireHeld;
  public boolean backPressed, pressedA, pressedB;

  public int x, y, width, height, screenWidth, screenHeight, offsetX, offsetY, originX, originY;
  public int clipX, clipY, cameraX, cameraY, camX, camY;
  public int levelWidth, levelHeight, mapWidth, mapHeight;

  public int level, levelIndex, mode, variant, difficulty;
  public int exitCode = 1, exitResult = 1, resultCode = 1, result = 1, nextScreen = 1;
  public boolean loaded, ready, started, stateChanged;
  public boolean isReplay, remote, demo;

  public Random random, levelRandom;
  public Object cache, resources, levelCache, trackCache;
  public LevelObject levelData;
  public Layer map;
  public Layer[] layers;
  public Replay replay;

  /** The session record the player and the rival share. */
  public Session session;

  /** The rival under each game's name. */
  public GameScreen ghost;
  public LevelScreen parent;
  public PinballScreen opponent;
  public PlatformerGame peer;
  public RunnerScene child;

  public BaseCanvas() {
    setSession(new Session());
    replay = new Replay();
  }

  final void setSession(Session s) {
    session = s;
  }

  // --- state machine -------------------------------------------------------------------------

  public void setState(int s) {
    state = s;
    stateStart = now();
  }

  /** The game's own clock: each game advances one of time, frameTime and clock. */
  final int now() { return time + frameTime + clock; }

  final void setPhase(int s) { setState(s); }

  public int getState() { return state; }

  final int getPhase() { return state; }

  final int phase() { return state; }

  final int getStateTime() { return now() - stateStart; }

  final int elapsed() { return getStateTime(); }

  final int elapsedTime() { return getStateTime(); }

  final int getTimer() { return getStateTime(); }

  final void resetCounter() { stateStart = now(); }

  /** Applies a queued state; pendingState, pendingEvent and pendingCommand are one queue. */
  final void applyPendingState() {
    int s = pendingState != -1 ? pendingState : pendingEvent != -1 ? pendingEvent : pendingCommand;
    pendingState = pendingEvent = pendingCommand = -1;
    if (s != -1)
      setState(s);
  }

  /** Queues state s once ms milliseconds of the clock have passed. */
  final void scheduleState(int ms, int s) {
    timerLeft = ms;
    timerState = s;
  }

  final void setTimer(int ms, int s) { scheduleState(ms, s); }

  /** Queues a state change for the next update, as a command from the menu would. */
  public void queue(int s) {
    pendingState = pendingEvent = pendingCommand = s;
  }

  // --- frame budget and clock ----------------------------------------------------------------

  final void prepareFrame(int dt) { budget += dt; }

  final void advanceFrame(int dt) { prepareFrame(dt); }

  final void begin(int dt) { prepareFrame(dt); }

  final void advance(int dt) { prepareFrame(dt); }

  /** Drops what is left of a batch beyond one step, so a stall does not replay in a burst. */
  final void end(int dt) {
    if (budget > STEP)
      budget = STEP;
  }

  /** True, and takes one step from the budget, while a 33 ms step is due. */
  final boolean isRunning() {
    if (budget < STEP)
      return false;
    budget -= STEP;
    return true;
  }

  final boolean hasFrameDue() { return isRunning(); }

  final boolean hasFrames() { return isRunning(); }

  /** Counts down the timed state; each game advances its own clock. */
  final void advanceTimers(int ms) { tickTimers(ms); }

  final void updateTimers() { advanceTimers(STEP); }

  final void advance() { advanceTimers(STEP); }

  final void tickTimers(int ms) {
    if (timerLeft >= 0 && (timerLeft -= ms) < 0)
      pendingState = pendingEvent = pendingCommand = timerState;
  }

  // --- input ---------------------------------------------------------------------------------

  /** Sets or clears one key bit in every key word the games read. */
  public void setKey(int bit, boolean down) {
    if (down) {
      keys |= bit;
      input |= bit;
      sharedKeys |= bit;
      pendingInput |= bit;
    } else {
      keys &= ~bit;
      input &= ~bit;
      sharedKeys &= ~bit;
      pendingInput &= ~bit;
    }
    keyPressed = actionPressed = pressedA = fireHeld = (keys & 0x10) != 0;
    jumpPressed = jumpHeld = pressedB = (keys & 0x20) != 0;
  }

  final void handleInput() {
    keyPressed = (input & 0x30) != 0;
  }

  final void pollMenuKeys() {
    pressedA = (keys & 0x30) != 0;
    pressedB = (keys & 0x20) != 0;
  }

  public void onPointerPressed(int px, int py) {
    pointerPressed = true;
  }

  // --- view ----------------------------------------------------------------------------------

  public void start(int w, int h) { onSizeChanged(w, h); }

  public void initView(int w, int h) { onSizeChanged(w, h); }

  public void initialize(int w, int h) { onSizeChanged(w, h); }

  public void setBounds(int bx, int by, int w, int h) {
    x = bx;
    y = by;
    onSizeChanged(w, h);
  }

  public void onSizeChanged(int w, int h) {
    width = screenWidth = w;
    height = screenHeight = h;
  }

  public void enterLevel(int index, int m) {
    levelIndex = level = index;
    mode = variant = difficulty = m;
  }

  /** Places the view's top left corner in the level. */
  public void setCamera(int cx, int cy) {
    cameraX = camX = cx;
    cameraY = camY = cy;
  }

  public void setPlayerX(int px) {}

  public void setPlayerY(int py) {}

  // --- resources -----------------------------------------------------------------------------

  final Sprite loadSprite(int id) { return SpriteCache.getInstance().getSprite(id); }

  final Sprite getSprite(int id) { return loadSprite(id); }

  final Sprite spriteOf(int id) { return loadSprite(id); }

  final void loadMap(int id) {
    map = TileLayer.load(id);
    layers = map.layers;
  }

  final void loadLevelData(int id) {
    levelData = LevelObject.load(id);
  }

  final void drawLoading(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    g.setColor(0xFFFFFF);
    g.drawRect(width / 4, height / 2 - 4, width / 2, 8);
  }

  /**
   * Draws the title on a cleared screen: the background sprite bg, the logo sprite logo and the
   * text s below.
   */
  final void drawText(Graphics g, String s, int bg, int logo, Screen font) {
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    drawSprite(g, bg, width / 2, height / 2, now());
    drawSprite(g, logo, width / 2, height / 3, now());
    if (font != null)
      font.drawString(g, s, width / 2, height * 3 / 5, Graphics.TOP | Graphics.HCENTER);
  }

  /** Draws sprite id at x, y as it is t milliseconds into its animation. */
  final void drawSprite(Graphics g, int id, int sx, int sy, int t) {
    Sprite sp = loadSprite(id);
    sp.setTime(t);
    sp.paint(g, sx, sy);
  }

  /** Shows text id on the font's title line, under each game's name. */
  final void prepareText(Screen font, int id) {
    if (font != null)
      font.setTitle(Text.get(id));
  }

  final void setTitle(Screen font, int id) { prepareText(font, id); }

  // --- sound ---------------------------------------------------------------------------------

  final void onEnemyHit() { Sound.play(Sound.HIT); }

  final void onHit() { Sound.play(Sound.HIT); }

  final void onCoinCollected() { Sound.play(Sound.COIN); }

  final void playCoinSound() { Sound.play(Sound.COIN); }

  // --- rival ---------------------------------------------------------------------------------

  /** Makes r this game's rival: it shares the session and replays the rival recording. */
  private void rival(BaseCanvas r) {
    r.setSession(session);
    r.isReplay = r.remote = r.demo = true;
    r.enterLevel(levelIndex, mode);
    r.onSizeChanged(width, height);
  }

  final void setGhost(GameScreen r) {
    rival(ghost = r);
  }

  final void setParent(LevelScreen r) {
    rival(parent = r);
  }

  final void setOpponent(PinballScreen r) {
    rival(opponent = r);
  }

  final void setPeer(PlatformerGame r) {
    rival(peer = r);
  }

  final void setChild(RunnerScene r) {
    rival(child = r);
  }
}
