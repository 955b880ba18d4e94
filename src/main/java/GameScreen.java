/*
 * Runs one side-scrolling launch run as a state machine: reset (99), title (100), fade-in (1),
 * play (2), run-out (3) and results (101). update polls input and calls tick once per due 33 ms
 * frame; tick moves the camera, hero, enemies and particles and switches states. render draws a
 * fixed layer order from the same fields. A second GameScreen held in ghost can replay a recorded
 * run: the live screen records its input in state 2, the replaying one reads it back, and update
 * ticks the ghost alongside the live one. load must build the game with initGame and resetLevel
 * before render or tick use hero, enemies or heroSprite.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas implements GameListener {
  /**
   * Sprite ids indexed as [side][row][character], where side 0 is the live run and 1 is the
   * replay. Row 0 is the normal shot animation, row 1 the idle, charge and flight frames, row 2
   * the draining-charge frames and row 3 the fully charged shot. The character index comes from
   * session.character or session.ghostCharacter, so it must stay below 4.
   */
  public int[][][] tileIds = new int[][][] { { { 131253, 131300, 131311, 131306 }, { 131353, 131269, 131320, 131336 }, { 131337, 131302, 131365, 131330 }, { 131392, 131394, 131389, 131391 } }, { { 131304, 131289, 131326, 131291 }, { 131281, 131252, 131367, 131327 }, { 131341, 131256, 131284, 131278 }, { 131395, 131393, 131397, 131390 } } };
  
  /**
   * Pixels per world unit, in fixed point, passed to Effects.init when the screen starts.
   */
  private static final int EFFECT_SCALE = Fixed.fromInt(48);
  
  /**
   * Ground height in world units, taken from the height of the ground sprite's first frame. The
   * hero starts here and bounces whenever it is below this y while falling, so y grows upward.
   */
  private int groundY;
  
  /**
   * World x where the run ends: passing it moves play into state 3. Enemies at or beyond it are
   * not drawn, and the repeating column sprite is drawn at this x.
   */
  private int scrollLimit;
  
  private Entity hero;
  
  private Sprite heroSprite;
  
  /**
   * Set once a shot animation ends (or in the hero's state 0); a key press while set starts
   * charging and clears it, so a new charge needs a finished shot.
   */
  private boolean landed;
  
  /**
   * Launch charge from 0 to 100, changed in steps of 5 per tick, so reachable values are multiples
   * of 5.
   */
  private int jumpCharge;
  
  /**
   * Time the current shot animation began, or -1 when none is playing; updateHeroAnim uses it to
   * hold the shot frames over the state frames.
   */
  private int shotTime;
  
  /**
   * Picks the charged shot row (3) instead of row 0 for the running shot animation.
   */
  private boolean charged;
  
  /**
   * Hero hit box, copied from the first frame of the hero sprite in initGame and offset from the
   * hero's screen position.
   */
  private int hitOffsetX;
  
  private int hitOffsetY;
  
  private int hitWidth;
  
  private int hitHeight;
  
  private boolean showIntro;
  
  private int fadeStart;
  
  private int resultStart;
  
  private int titleStart;
  
  /**
   * World x of the last spawned formation; a new one spawns once the hero is Tuning.spawnDistance
   * past it.
   */
  private int spawnX;
  
  private int spawnY;
  
  private int kills;
  
  /**
   * Enemy hit box from the enemy sprite's first frame, shared by culling in drawEnemies and hit
   * tests in updateEnemies.
   */
  private int enemyOffsetX;
  
  private int enemyOffsetY;
  
  private int enemyWidth;
  
  private int enemyHeight;
  
  private int bonusX;
  
  private int bonusStart;
  
  private Sprite bonus;
  
  /**
   * Grows by 33 for each play tick and becomes the score when the run ends.
   */
  private int distance;
  
  private Entity[] enemies;
  
  private BitmapFont font;
  
  /**
   * font may be null, as for the ghost screen created in start; that screen never draws text in
   * the shown code.
   */
  public GameScreen(BitmapFont font) {
    this.font = font;
    loaded = false;
  }
  
  private void drawTitle(Graphics g) {
    String title = App.getText(119);
    drawText(g, title, 131157, 131442, this.font);
  }
  
  /**
   * Draw order matters: background, end column, hero, enemies, particles, bonus and overlay, so
   * later layers cover earlier ones. The title state and the loading screen return early, before
   * any game fields are touched.
   */
  public final void render(Graphics g) {
    if (Guard.skipPaint())
      return; 
    if (this.state == 100) {
      drawTitle(g);
      return;
    } 
    g.setColor(3569339);
    g.fillRect(0, 0, width, height);
    if (!loaded) {
      drawLoading(g);
      return;
    } 
    drawBackground(g);
    Sprite sprite = loadSprite(131240);
    // Tiles the column sprite vertically from world y 15 down past the bottom of the screen by
    // half a sprite, so no gap shows at the edge.
    for (int i = View.screenY(Fixed.fromInt(15)); i <= height + (sprite.getHeight() >> 1); i += sprite.getHeight()) {
      sprite.setTime(time);
      sprite.draw(g, View.screenX(this.scrollLimit), i);
    } 
    drawHero(g);
    drawEnemies(g);
    // Offsets particles by the camera and by half the screen, so they share the world coordinates
    // used by View.
    Particles.draw(g, 0, -1, -Camera.getX() + (width >> 1), -Camera.getY() - (height >> 1));
    drawBonus(g);
    drawOverlay(g);
  }
  
  private void drawBonus(Graphics g) {
    if (Guard.skipPaint())
      return; 
    if (this.bonus == null)
      return; 
    // The bonus sits at the ground height kept in groundY, at world x bonusX.
    this.bonus.draw(g, View.screenX(this.bonusX), View.screenY(this.groundY));
  }
  
  private void drawEnemies(Graphics g) {
    for (int i = 0; i < this.enemies.length; i++) {
      // States 2 (finished hit) and 3 (unused slot) are skipped; state 0 (alive) and 1 (hit
      // animation) are drawn.
      if (this.enemies[i].state != 2 && this.enemies[i].state != 3) {
        int x = View.screenX(this.enemies[i].x);
        int y = View.screenY(this.enemies[i].y);
        // Culls by the enemy clip box against the screen and hides enemies past the end of the
        // run.
        if (Collision.intersects(x + this.enemyOffsetX, y + this.enemyOffsetY, this.enemyWidth, this.enemyHeight, 0, 0, width, height) && this.enemies[i].x < this.scrollLimit)
          drawSprite(g, this.enemies[i].spriteId, x, y, stateAge(this.enemies[i])); 
      } 
    } 
  }
  
  private void drawBackground(Graphics g) {
    if (Guard.skipWork())
      return; 
    // parallax layers, scrolled by a fraction of the camera position
    Sprite sprite1 = SpriteBank.getInstance().getSprite(65704, true);
    // Each layer starts one screen width left of the world origin and is shifted by a fraction of
    // the camera position, so layers with smaller fractions appear to move faster. This far layer
    // shifts by 5/6 of camera x and 4/10 of camera y, which leaves it almost still on screen. The
    // tiles repeat every sprite width until the right edge.
    for (int i = View.screenX(0) - width + Fixed.toInt(Fixed.mul(Fixed.fromInt(Camera.getX()), Fixed.ratio(5, 6))); i < width; i += sprite1.getWidth()) {
      sprite1.setTime(time);
      sprite1.draw(g, i, View.screenY(0) + Fixed.toInt(Fixed.mul(Fixed.fromInt(Camera.getY()), Fixed.ratio(4, 10))));
    } 
    Sprite sprite2 = SpriteBank.getInstance().getSprite(131230, false);
    for (int j = View.screenX(0) - width + Fixed.toInt(Fixed.mul(Fixed.fromInt(Camera.getX()), Fixed.ratio(3, 5))); j < width; j += sprite2.getWidth())
      sprite2.draw(g, j, View.screenY(0) + Fixed.toInt(Fixed.mul(Fixed.fromInt(Camera.getY()), Fixed.ratio(2, 10)))); 
    Sprite sprite3 = SpriteBank.getInstance().getSprite(65703, false);
    for (int k = View.screenX(0) - width + Fixed.toInt(Fixed.mul(Fixed.fromInt(Camera.getX()), Fixed.ratio(2, 5))); k < width; k += sprite3.getWidth())
      sprite3.draw(g, k, View.screenY(0) + Fixed.toInt(Fixed.mul(Fixed.fromInt(Camera.getY()), Fixed.ratio(1, 10)))); 
    Sprite sprite4 = SpriteBank.getInstance().getSprite(65705, false);
    // The nearest layer has no camera offset and scrolls fully with the view.
    for (int m = View.screenX(0) - width; m < width; m += sprite4.getWidth())
      sprite4.draw(g, m, View.screenY(0)); 
  }
  
  private void drawHero(Graphics g) {
    // The ghost is drawn first so the live hero stays on top when they overlap.
    if (ghost != null && session.ghostScore != -1)
      ghost.renderPlayer(g); 
    // A sprite without layers is skipped rather than drawn.
    if (this.heroSprite.getLayerCount() > 0)
      this.heroSprite.draw(g, View.screenX(this.hero.x), View.screenY(this.hero.y)); 
  }
  
  /**
   * Called on the ghost screen to draw only its hero.
   */
  public final void renderPlayer(Graphics g) {
    if (this.heroSprite.getLayerCount() > 0)
      this.heroSprite.draw(g, View.screenX(this.hero.x), View.screenY(this.hero.y)); 
  }
  
  private void drawOverlay(Graphics g) {
    Sprite sprite = loadSprite(65762);
    // Queues the top strip sprite across the whole width.
    for (int i = 0; i < width; i += sprite.getWidth())
      sprite.queue(i, 0); 
    View.drawScore(g, this.distance);
    // The kill count is hidden once the results are showing.
    if (this.state != 101)
      View.drawKills(g, this.kills); 
    if (this.showIntro) {
      Sprite introSprite = SpriteBank.getInstance().getSprite(65764, false);
      introSprite.setTime(time - this.titleStart);
      // Places the intro text just below the first frame of the intro sprite, which is anchored at
      // the bottom centre of the screen; the sprite's clock starts at titleStart.
      this.font.drawString(g, App.getText(34), width >> 1, height + introSprite.getFrame(0).y + introSprite.getFrame(0).height + introSprite.getAnchorY(), Graphics.BASELINE | Graphics.HCENTER);
      introSprite.queue(width >> 1, height);
    } 
    if (getState() == 1) {
      Sprite fadeSprite = SpriteBank.getInstance().getSprite(65759, false);
      fadeSprite.setTime(time - this.fadeStart);
      fadeSprite.queue(width >> 1, height >> 1);
    } 
    if (this.state == 101) {
      switch (mode) {
        // Mode 1 shows score plus 100 per kill, adding back the kill amount that tick subtracted
        // in that mode. For example, distance 9900 with 3 kills is stored as 9600 and shown as
        // 9900.
        case 1:
          View.drawResults(g, this.font, session.score + this.kills * 100, session.ghostScore, session.character, session.ghostCharacter, time - this.resultStart, true, true);
          return;
        default:
          View.drawResults(g, this.font, session.score, session.ghostScore, session.character, session.ghostCharacter, session.bestScore, session.bestCount, time - this.resultStart, (session.ghostScore != -1), false);
          break;
      } 
    } 
  }
  
  public final void start(int w, int h) {
    super.start(w, h);
    View.prepare(48, true);
    Effects.init(EFFECT_SCALE, 12);
    // Only a non-replay screen creates a ghost, so a ghost never gets a ghost of its own.
    if (!isReplay)
      setGhost(new GameScreen(null)); 
  }
  
  private void initGame() {
    // Seeding the random generator with the level makes spawn positions and formations repeat from
    // run to run, which a replay needs to line up with its recording.
    replay = new Replay();
    random = new Random(level);
    this.groundY = View.toSize(SpriteBank.getInstance().getSprite(65705, false).getFrame(0).height);
    // The run length grows by 100 world units per level: level 2 ends at x 500.
    this.scrollLimit = Fixed.fromInt(300 + level * 100);
    prepareText(this.font, 126);
    // A fixed pool of 100 enemy slots is reused for every formation; no formation may have more
    // entries.
    this.enemies = new Entity[100];
    for (int i = 0; i < this.enemies.length; i++)
      this.enemies[i] = new Entity(); 
    Sprite enemySprite = loadSprite((mode == 1) ? 131484 : 65604);
    this.enemyOffsetX = enemySprite.getFrame(0).x;
    this.enemyOffsetY = enemySprite.getFrame(0).y;
    this.enemyWidth = enemySprite.getFrame(0).width;
    this.enemyHeight = enemySprite.getFrame(0).height;
    this.hero = new Entity();
    // A replaying screen with no ghost character falls back to session.character.
    if (isReplay && session.ghostCharacter == -1) {
      this.heroSprite = loadSprite(this.tileIds[isReplay ? 1 : 0][1][session.character]);
    } else {
      this.heroSprite = loadSprite(this.tileIds[isReplay ? 1 : 0][1][isReplay ? session.ghostCharacter : session.character]);
    } 
    this.heroSprite.setIndex(0);
    // The hero hit box is read from frame 0 of the idle row and is kept for the whole run.
    this.hitOffsetX = this.heroSprite.getFrame(0).x;
    this.hitOffsetY = this.heroSprite.getFrame(0).y;
    this.hitWidth = this.heroSprite.getFrame(0).width;
    this.hitHeight = this.heroSprite.getFrame(0).height;
  }
  
  public final void resetLevel() {
    // Starts a new attempt: the hero goes back to the ground at x 0 in state 0, every enemy slot
    // is freed, the distance and the last spawn x go back to 0, and the state becomes 99, which
    // the next tick turns into the title.
    int ghostScore = session.ghostScore;
    session.score = 0;
    if (ghostScore != 0)
      session.ghostScore = ghostScore; 
    this.hero.x = 0;
    this.hero.y = this.groundY;
    setEntityState(this.hero, 0);
    this.landed = false;
    this.jumpCharge = 0;
    // -1 means no shot animation is playing.
    this.shotTime = -1;
    this.charged = false;
    for (int i = 0; i < this.enemies.length; i++)
      this.enemies[i].state = 3; 
    this.kills = 0;
    this.distance = 0;
    this.spawnX = 0;
    setState(99);
    // A replaying screen starts playback of the stored ghost recording instead of moving the
    // camera. The live screen places the camera and resets its ghost, then starts a new recording.
    if (isReplay) {
      replay.startPlayback(session.getGhostRecording());
    } else {
      Camera.setSpeed(Fixed.ratio(1, 3), Camera.smoothing);
      // The camera top is the smaller of the hero-based height (a quarter sprite above the hero)
      // and -2/5 of the view height.
      int top = Math.min(-View.toCamera(this.hero.y) - (this.heroSprite.getHeight() >> 2), -App.getViewHeight() * 2 / 5);
      Camera.setPosition(View.toCamera(this.hero.x) + (width >> 2), top);
      stateChanged = true;
      this.showIntro = true;
      if (ghost != null) {
        ghost.resetLevel();
        session.resetRecording();
        replay.startRecording(session.getRecording());
      } 
    } 
  }
  
  /**
   * Rewinds the fade, intro and one more sprite so they play from their first frame on the next
   * attempt.
   */
  private static void resetEffects() {
    SpriteBank.getInstance().getSprite(65759, false).setIndex(0);
    SpriteBank.getInstance().getSprite(65764, false).setIndex(0);
    SpriteBank.getInstance().getSprite(131181, false).setIndex(0);
  }
  
  private void syncFlags() {
    // Input is exchanged with the replay only during play (state 2), so each recorded entry
    // matches one play tick.
    switch (this.state) {
      case 2:
        // the replayed run reads its input, the live run records it
        if (isReplay) {
          input = replay.readInput();
          break;
        } 
        if (ghost != null)
          replay.recordInput(input); 
        break;
      default:
        break;
    } 
    // lastInput is compared at the start of each update to drop bit 0x20 again.
    lastInput = input;
  }
  
  public final int update(int dt) {
    int result = -1;
    // Bit 0x20 is added for one update only: when lastInput still carries it, it is cleared here
    // before any new event can set it.
    if ((lastInput & 0x20) != 0)
      input &= ~0x20; 
    if (this.pendingEvent != -1) {
      int event = this.pendingEvent;
      applyPendingState();
      // Event 9 ends the screen at once with result 1, before any tick runs.
      if (event == 9)
        return 1; 
      if (event == 50 || event == 53)
        input |= 0x20; 
    } 
    prepareFrame(dt);
    // Catches up on every due frame, but stops at the first tick that returns a result. The ghost
    // ticks once per live tick, and only while a ghost score exists.
    while (hasFrameDue() && (result = tick()) == -1) {
      if (ghost != null && session.ghostScore != -1)
        ghost.tick(); 
    } 
    // Music changes once per update, after all ticks, even if the state changed several times.
    if (stateChanged) {
      playMusic();
      stateChanged = false;
    } 
    return result;
  }
  
  /**
   * Puts the hero back on the ground at x 0 and starts play; called when the fade finishes.
   */
  private void startPlay() {
    setState(2);
    this.hero.x = 0;
    this.hero.y = this.groundY;
  }
  
  /**
   * Advances the run by one fixed 33 ms step and returns -1, or the next screen once the results
   * are dismissed. Only the live screen moves enemies, particles and the camera target; a
   * replaying screen moves only its hero from the recorded input.
   */
  private int tick() {
    time += 33;
    updateHud(33);
    updateBonus();
    switch (getState()) {
      case 1:
        if (!isReplay)
          updateScroll(33); 
        // Play starts when the fade sprite finishes, for both the live screen and its ghost.
        if (View.isFinished(SpriteBank.getInstance().getSprite(65759, false))) {
          startPlay();
          if (ghost != null)
            ghost.startPlay(); 
        } 
        break;
      case 2:
        this.distance += 33;
        syncFlags();
        handleInput();
        updatePlayer(33);
        if (!isReplay) {
          updateEnemies(33);
          updateScroll(33);
          Particles.update(33);
        } 
        // Crossing scrollLimit starts the run-out, in which the hero keeps flying but enemies no
        // longer update.
        if (this.hero.x > this.scrollLimit)
          setState(3); 
        break;
      case 3:
        if (!isReplay) {
          updateScroll(33);
          Particles.update(33);
        } 
        updatePlayer(33);
        // After 3000 ms of run-out the score is fixed. A negative distance counts as 0, and mode 1
        // subtracts 100 per kill after awarding the kills.
        if (getStateTime() >= 3000) {
          int score = (this.distance < 0) ? 0 : this.distance;
          if (!isReplay) {
            session.score = score;
            session.kills = this.kills;
            View.award(this.kills, 100);
            if (mode == 1 && !isReplay)
              session.score -= this.kills * 100; 
          } 
          setState(101);
          stateChanged = true;
          if (!isReplay)
            App.playSound(65549, 1); 
          this.resultStart = time;
        } 
        break;
      // The reset state lasts only one tick: it rewinds the effects, switches to the title and
      // falls into the title case in the same tick.
      case 99:
        resetEffects();
        setState(100);
        stateChanged = true;
        // falls through
      case 100:
        syncFlags();
        handleInput();
        // Any key or pointer press on the title starts the fade and restarts the intro and fade
        // clocks.
        if (keyPressed || pointerPressed) {
          this.fadeStart = time;
          this.titleStart = time;
          setState(1);
          stateChanged = true;
        } 
        break;
      case 101:
        syncFlags();
        handleInput();
        // A replaying screen never leaves the results itself; only the live one returns
        // nextScreen.
        if (!isReplay && (keyPressed || pointerPressed))
          return nextScreen; 
        break;
      default:
        break;
    } 
    return -1;
  }
  
  private void updateHud(int dt) {
    // Hides the intro text as soon as the intro sprite has finished, then advances the shared
    // timers by the step.
    if (View.isFinished(SpriteBank.getInstance().getSprite(65764, false)))
      this.showIntro = false; 
    advanceTimers(dt);
  }
  
  /**
   * Runs the bonus sprite from bonusStart and drops it once its animation has finished, which
   * stops drawBonus.
   */
  private void updateBonus() {
    if (this.bonus == null)
      return; 
    this.bonus.setTime(time - this.bonusStart);
    if (View.isFinished(this.bonus))
      this.bonus = null; 
  }
  
  /**
   * Fixed-point flight: each state computes new velocities into vx and vy, the position moves by
   * velocity times dt, and landing is detected when the hero is below groundY while falling. At
   * landing the charge (0 to 100) maps linearly between the minimum and maximum launch velocities:
   * charge 50 gives the midpoint of both ranges.
   */
  private void updatePlayer(int ms) {
    int dt = Fixed.ratio(ms, 1000);
    int vx = 0;
    int vy = 0;
    switch (this.hero.state) {
      case 0:
        // State 0 writes the start velocity straight into the hero and leaves vx and vy at 0. The
        // store below then skips them, so the start velocity is not overwritten.
        this.hero.vx = Tuning.startVx;
        this.hero.vy = Tuning.startVy;
        setEntityState(this.hero, 4);
        this.landed = true;
        this.jumpCharge = 0;
        break;
      case 1:
        // charging
        vx = this.hero.vx;
        // Rising and falling use different gravity.
        if (this.hero.vy > 0) {
          vy = this.hero.vy - Fixed.mul(Tuning.riseGravity, dt);
        } else {
          vy = this.hero.vy - Fixed.mul(Tuning.fallGravity, dt);
        } 
        // Charge grows 5 per tick, so it reaches 100 after 20 ticks (660 ms), then moves to the
        // full-charge state.
        this.jumpCharge += 5;
        if (this.jumpCharge >= 100) {
          this.jumpCharge = 100;
          setEntityState(this.hero, 2);
        } 
        if (this.hero.y < this.groundY && this.hero.vy < 0) {
          vx += MathUtil.interpolate(Tuning.minLaunchVx, Tuning.maxLaunchVx, Fixed.fromInt(this.jumpCharge), 0, Fixed.fromInt(100), true);
          vy = MathUtil.interpolate(Tuning.minLaunchVy, Tuning.maxLaunchVy, Fixed.fromInt(this.jumpCharge), 0, Fixed.fromInt(100), true);
          this.shotTime = time;
          int row = 0;
          // Charge moves in steps of 5, so only a full charge of 100 reaches 98 and picks the
          // charged shot row.
          if (this.jumpCharge >= 98) {
            row = 3;
            this.charged = true;
          } 
          // Rewinds the shot animation that updateHeroAnim will play from shotTime.
          SpriteBank.getInstance().getSprite(this.tileIds[isReplay ? 1 : 0][row][isReplay ? session.ghostCharacter : session.character], false).setIndex(0);
          setEntityState(this.hero, 4);
          this.jumpCharge = 0;
        } 
        break;
      case 2:
        // fully charged
        vx = this.hero.vx;
        if (this.hero.vy > 0) {
          vy = this.hero.vy - Fixed.mul(Tuning.riseGravity, dt);
        } else {
          vy = this.hero.vy - Fixed.mul(Tuning.fallGravity, dt);
        } 
        // The full charge holds for 250 ms before it starts draining.
        if (stateAge(this.hero) >= 250)
          setEntityState(this.hero, 3); 
        if (this.hero.y < this.groundY && this.hero.vy < 0) {
          // A full-charge landing adds the maximum launch vx scaled by the boost and takes the
          // maximum vy.
          vx += Fixed.mul(Tuning.maxLaunchVx, Tuning.fullChargeBoost);
          vy = Tuning.maxLaunchVy;
          this.shotTime = time;
          int row = 0;
          if (this.jumpCharge >= 98) {
            row = 3;
            this.charged = true;
          } 
          SpriteBank.getInstance().getSprite(this.tileIds[isReplay ? 1 : 0][row][isReplay ? session.ghostCharacter : session.character], false).setIndex(0);
          setEntityState(this.hero, 4);
          this.jumpCharge = 0;
        } 
        break;
      case 3:
        // charge draining
        vx = this.hero.vx;
        if (this.hero.vy > 0) {
          vy = this.hero.vy - Fixed.mul(Tuning.riseGravity, dt);
        } else {
          vy = this.hero.vy - Fixed.mul(Tuning.fallGravity, dt);
        } 
        // Draining lowers the charge before any landing, so a landing here sees at most 95 and
        // always uses row 0.
        this.jumpCharge -= 5;
        if (this.jumpCharge <= 0) {
          this.jumpCharge = 0;
          setEntityState(this.hero, 4);
        } 
        if (this.hero.y < this.groundY && this.hero.vy < 0) {
          vx += MathUtil.interpolate(Tuning.minLaunchVx, Tuning.maxLaunchVx, Fixed.fromInt(this.jumpCharge), 0, Fixed.fromInt(100), true);
          vy = MathUtil.interpolate(Tuning.minLaunchVy, Tuning.maxLaunchVy, Fixed.fromInt(this.jumpCharge), 0, Fixed.fromInt(100), true);
          this.shotTime = time;
          int row = 0;
          if (this.jumpCharge >= 98) {
            row = 3;
            this.charged = true;
          } 
          SpriteBank.getInstance().getSprite(this.tileIds[isReplay ? 1 : 0][row][isReplay ? session.ghostCharacter : session.character], false).setIndex(0);
          setEntityState(this.hero, 4);
          this.jumpCharge = 0;
        } 
        break;
      case 4:
        // flying, bounces off the ground with drag
        vx = this.hero.vx;
        if (this.hero.vy > 0) {
          vy = this.hero.vy - Fixed.mul(Tuning.riseGravity, dt);
        } else {
          vy = this.hero.vy - Fixed.mul(Tuning.fallGravity, dt);
        } 
        if (this.hero.y < this.groundY && this.hero.vy < 0) {
          // A plain bounce loses vx/bounceDrag of the forward speed, but never drops below the
          // minimum launch vx, and goes up at the minimum launch vy.
          vx -= Fixed.div(this.hero.vx, Tuning.bounceDrag);
          vy = Tuning.minLaunchVy;
          if (vx < Tuning.minLaunchVx)
            vx = Tuning.minLaunchVx; 
          this.shotTime = time;
          int row = 0;
          if (this.jumpCharge >= 98) {
            row = 3;
            this.charged = true;
          } 
          SpriteBank.getInstance().getSprite(this.tileIds[isReplay ? 1 : 0][row][isReplay ? session.ghostCharacter : session.character], false).setIndex(0);
        } 
        // Charging starts only after the previous shot animation has finished and set landed.
        if (this.landed && keyPressed) {
          setEntityState(this.hero, 1);
          this.landed = false;
        } 
        break;
      default:
        break;
    } 
    // Velocities are stored only when both are nonzero.
    if (vx != 0 && vy != 0) {
      this.hero.vx = vx;
      this.hero.vy = vy;
    } 
    // Air drag takes a tenth of vx times airDrag, and the forward speed never falls below 3 units
    // per second. With vx 0 in state 0 the hero still creeps forward at 3 units per second.
    int speed = vx - Fixed.mul(Fixed.div(vx, Fixed.fromInt(10)), Tuning.airDrag);
    if (speed < Fixed.fromInt(3))
      speed = Fixed.fromInt(3); 
    int dx = Fixed.mul(speed, dt);
    int dy = Fixed.mul(vy, dt);
    this.hero.x += dx;
    this.hero.y += dy;
    updateHeroAnim();
  }
  
  private void updateScroll(int ms) {
    switch (getState()) {
      case 3:
        // During the run-out the camera locks onto the end of the run.
        Camera.setTargetX(View.toCamera(this.scrollLimit));
        break;
      default:
        {
          int top = Math.min(-View.toCamera(this.hero.y) - (this.heroSprite.getHeight() >> 2), -App.getViewHeight() * 2 / 5);
          // Otherwise the camera keeps a quarter screen ahead of the hero, using the same top rule
          // as resetLevel.
          Camera.setTarget(View.toCamera(this.hero.x) + (width >> 2), top);
          break;
        }
    } 
    Camera.update(ms);
  }
  
  private void updateEnemies(int ms) {
    int dt = Fixed.ratio(ms, 1000);
    // Spawning replaces the whole formation, so earlier enemies vanish once the hero is
    // spawnDistance past the last spawn x.
    if (this.hero.x - this.spawnX >= Tuning.spawnDistance)
      spawnEnemies(); 
    if (this.enemies == null)
      return; 
    for (int i = 0; i < this.enemies.length; i++) {
      Entity enemy = this.enemies[i];
      int x = View.screenX(enemy.x) + this.enemyOffsetX;
      int y = View.screenY(enemy.y) + this.enemyOffsetY;
      // inactive slots only follow the active ones
      if (enemy.state == 3)
        return; 
      // An alive enemy whose clip box overlaps the hero box in screen space is killed: it switches
      // to the hit sprite, counts a kill and, on the live screen, bursts particles. The particles
      // get a speed equal to the hero's movement for one step and are launched at double the
      // hero's vx.
      if (enemy.state == 0 && Collision.intersects(View.screenX(this.hero.x) + this.hitOffsetX, View.screenY(this.hero.y) + this.hitOffsetY, this.hitWidth, this.hitHeight, x, y, this.enemyWidth, this.enemyHeight)) {
        enemy.spriteId = 65723;
        setEntityState(enemy, 1);
        this.kills++;
        onEnemyHit();
        if (!isReplay) {
          // Particles use a y flipped against the screen height.
          int emitter = Effects.spawn(4, enemy.x, View.toSize(height) - enemy.y, View.toSize(this.enemyWidth), View.toSize(this.enemyHeight));
          Particles.configure(4, 0, MathUtil.length(Fixed.mul(this.hero.vx, dt), Fixed.mul(this.hero.vy, dt)));
          Particles.launch(emitter, Fixed.mul(this.hero.vx, Fixed.fromInt(2)), this.hero.vy, 50);
        } 
      } else if (enemy.state == 1) {
        Sprite hitSprite = SpriteBank.getInstance().getSprite(65723, false);
        hitSprite.setTime(stateAge(enemy));
        // Once the hit animation has finished the enemy becomes state 2, which is neither drawn
        // nor tested again.
        if (View.isFinished(hitSprite))
          enemy.state = 2; 
      } 
    } 
  }
  
  private void spawnEnemies() {
    // randomInt returns 0 to its argument inclusive, so passing the length minus 1 can pick any
    // formation.
    int[][] formation = Tuning.formations[randomInt(Tuning.formations.length - 1)];
    // The next formation sits a random gap ahead of the hero at a random height. Random.nextInt
    // needs maxSpawnGap above minSpawnGap and maxSpawnY above minSpawnY.
    this.spawnX = randomRange(Tuning.minSpawnGap, Tuning.maxSpawnGap) + this.hero.x;
    this.spawnY = randomRange(Tuning.minSpawnY, Tuning.maxSpawnY);
    // Freeing all slots first keeps active enemies packed from slot 0, which updateEnemies relies
    // on when it stops at the first free slot.
    for (int i = 0; i < this.enemies.length; i++)
      this.enemies[i].state = 3; 
    int spriteId = (mode == 1) ? 131484 : 65604;
    Sprite enemySprite = loadSprite(spriteId);
    enemySprite.setTime(0);
    int duration = enemySprite.getDuration();
    for (int j = 0; j < formation.length; j++) {
      this.enemies[j].spriteId = spriteId;
      setEntityState(this.enemies[j], 0);
      // Each enemy's animation is shifted by a random part of the sprite length, so the formation
      // does not animate in step.
      this.enemies[j].stateTime += randomInt(duration);
      // Formation offsets are scaled by formationScale around the spawn point.
      this.enemies[j].x = this.spawnX + Fixed.mul(formation[j][0], Tuning.formationScale);
      this.enemies[j].y = this.spawnY + Fixed.mul(formation[j][1], Tuning.formationScale);
    } 
  }
  
  private void updateHeroAnim() {
    int side;
    int character;
    if (isReplay) {
      side = 1;
      character = session.ghostCharacter;
    } else {
      side = 0;
      character = session.character;
    } 
    // A running shot animation takes priority over the state frames; when it ends, the hero is
    // marked landed and the shot sprite is rewound.
    if (this.shotTime != -1) {
      int row = 0;
      if (this.charged)
        row = 3; 
      this.heroSprite = SpriteBank.getInstance().getSprite(this.tileIds[side][row][character], false);
      if (!View.isFinished(this.heroSprite)) {
        this.heroSprite.setTime(time - this.shotTime);
        return;
      } 
      this.landed = true;
      this.shotTime = -1;
      this.charged = false;
      SpriteBank.getInstance().getSprite(this.tileIds[side][row][character], false).setIndex(0);
    } 
    switch (this.hero.state) {
      case 0:
        this.heroSprite = SpriteBank.getInstance().getSprite(this.tileIds[side][1][character], false);
        this.heroSprite.setIndex(0);
        break;
      case 1:
        {
          // frame follows the charge level
          this.heroSprite = SpriteBank.getInstance().getSprite(this.tileIds[side][1][character], false);
          // Charge frames split 0 to 100 evenly over all frames but the last, which only the
          // full-charge state shows, so the sprite needs at least two frames. With 5 frames the
          // step is 25, and a charge of 60 passes thresholds 25 and 50 and settles on frame 2.
          int step = 100 / (this.heroSprite.getFrameCount() - 1);
          int frame = 0;
          for (int threshold = step; threshold <= 100; threshold += step) {
            if (this.jumpCharge <= threshold) {
              this.heroSprite.setIndex(frame);
            } else {
              frame++;
            } 
          } 
          break;
        }
      case 2:
        this.heroSprite = SpriteBank.getInstance().getSprite(this.tileIds[side][1][character], false);
        this.heroSprite.setIndex(this.heroSprite.getFrameCount() - 1);
        break;
      case 3:
        {
          this.heroSprite = SpriteBank.getInstance().getSprite(this.tileIds[side][2][character], false);
          // Draining walks the thresholds down from 100 - step. With 4 frames the step is 25, and
          // a charge of 60 passes 75, then stops on frame 1 at 50.
          int step = 100 / this.heroSprite.getFrameCount();
          int frame = 0;
          for (int threshold = 100 - step; threshold >= 0; threshold -= step) {
            if (this.jumpCharge >= threshold) {
              this.heroSprite.setIndex(frame);
            } else {
              frame++;
            } 
          } 
          break;
        }
      case 4:
        this.heroSprite = SpriteBank.getInstance().getSprite(this.tileIds[side][1][character], false);
        this.heroSprite.setIndex(0);
        break;
      default:
        break;
    } 
  }
  
  public final int getLoadSteps() {
    // Reports 100 steps until load step 1 has built the game.
    return loaded ? 0 : 100;
  }
  
  public final void load(int step) {
    if (Guard.skipWork())
      return; 
    // Step 2 requests and loads every sprite the screen uses, and step 1 builds the game. Other
    // step numbers load one part of the sprite bank.
    switch (step) {
      case 1:
        if (!loaded) {
          // The ghost is built from the same level data before resetLevel, because resetLevel also
          // resets the ghost.
          initGame();
          if (ghost != null)
            ghost.initGame(); 
          resetLevel();
          loaded = true;
        } 
        return;
      case 2:
        SpriteBank.getInstance().request(new int[] { 
              131381, 131380, 131101, 131095, 131118, 131099, 131106, 131092, 131175, 131185, 
              131194, 131182, 131170, 131195, 65640, 65639, 65641, 65643, 131253, 131300, 
              131311, 131306, 131353, 131269, 131320, 131336, 131337, 131302, 
              131365, 131330, 131392, 131394, 131389, 131391, 131304, 131289, 
              131326, 131291, 131281, 131252, 131367, 131327, 131341, 131256, 
              131284, 131278, 131395, 131393, 131397, 131390, 131178, 131197, 
              131157, 131442, 65764, 65759, 65604, 65705, 
              131181, 65723, 65722, 131484, 65658, 131240, 65703, 
              131230, 65704, 65762 });
        SpriteBank.getInstance().loadAll();
        return;
    } 
    SpriteBank.getInstance().loadPart(step);
  }
  
  public final void setPlayerX(int x) {
    this.hero.x = x;
  }
  
  public final void setPlayerY(int y) {
    this.hero.y = y;
  }
  
  private int randomInt(int max) {
    // Returns 0 to max inclusive; a negative argument gives 0.
    max++;
    return (max <= 0) ? 0 : (Math.abs(random.nextInt()) % max);
  }
  
  private int randomRange(int min, int max) {
    // Returns min up to but not including max, from the seeded generator.
    return min + random.nextInt(max - min);
  }
  
  private void setEntityState(Entity entity, int state) {
    entity.state = state;
    // Records the state change time that stateAge measures from.
    entity.stateTime = time;
  }
  
  private int stateAge(Entity entity) {
    // Returns the time in the entity's current state, never below 0.
    int age = time - entity.stateTime;
    return (age < 0) ? 0 : age;
  }
  
  private void playMusic() {
    App.stopSound();
    // Title and results play their tracks once; every other state plays track 9 with a loop
    // argument of 0.
    switch (this.state) {
      case 100:
        App.playTrack(53, 1);
        return;
      case 101:
        App.playTrack(50, 1);
        return;
    } 
    App.playTrack(9, 0);
  }
  
  /**
   * Drops the game objects and sets loaded to false, so getLoadSteps asks for a full reload, and
   * releases every sprite in the bank.
   */
  public final void dispose() {
    loaded = false;
    random = null;
    this.hero = null;
    this.enemies = null;
    replay = null;
    cache = null;
    this.heroSprite = null;
    SpriteBank.getInstance().releaseAll();
  }
  
  /**
   * Builds a new nested array on every call, so callers may change the result without affecting
   * later calls.
   */
  public static int[][][][] levelTable() {
    return new int[][][][] { { { { 37, 30261, 1, 3, 30, 0, 3344, 6656, 14608, 18688, 32528, 35584, 42768, 46592, 54800,
              59392, 70928, 76544, 86544, 91392, 106000, 108032, 123408, 126976, 142096, 146176, 167952, 172288,
              174096, 178688, 184848, 190464, 199696, 200448, 214800, 219136, 230672 },
            { 34, 26565, 3, 4, 21, 0, 3856, 6400, 13840, 18688, 28688, 33792, 44048, 49408, 59664, 64256, 73744,
              77824, 90128, 91136, 101136, 102400, 106000, 109824, 126224, 127232, 138256, 143104, 171280, 174336,
              183312, 186880, 197392, 201984 },
            { 30, 22308, 1, 2, 11, 0, 3856, 6912, 14864, 19200, 28688, 33792, 44304, 49152, 58128, 62720, 73232,
              76800, 87568, 88832, 100368, 101632, 121872, 123648, 136976, 142080, 152592, 158720, 165648, 171264 } },
          { { 39, 30195, 1, 2, 47, 0, 4368, 5120, 14096, 14336, 27920, 28416, 46352, 47360, 56336, 57856, 75792,
              76800, 79120, 80640, 86288, 91136, 101648, 102912, 118032, 121856, 132112, 135680, 146704, 151296,
              167184, 172544, 182544, 187904, 196880, 201728, 212240, 217856, 232976 },
            { 35, 25575, 2, 2, 48, 0, 2832, 6912, 14608, 18688, 28688, 33536, 44816, 50688, 61712, 65536, 74000,
              78336, 88080, 91136, 94992, 99072, 107792, 112128, 119056, 123904, 135184, 140288, 150288, 155648,
              163344, 169472, 178704, 185344, 193040 },
            { 29, 20856, 0, 1, 42, 0, 2064, 6400, 16912, 21760, 33296, 37632, 44560, 49408, 58640, 63488, 73744,
              79104, 88080, 93952, 102672, 108288, 115472, 119808, 133392, 137216, 141584, 146432, 157200 } },
          { { 45, 32439, 0, 4, 43, 0, 3088, 6912, 14096, 19200, 30736, 31488, 51984, 54272, 71952, 73216, 79632,
              80896, 85264, 89600, 103440, 107520, 119312, 120320, 124944, 127232, 134928, 138752, 151056, 156416,
              157456, 158464, 161808, 166144, 176912, 183040, 195600, 199168, 205072, 209152, 214800, 223232, 230416,
              236032, 250640 },
            { 41, 31647, 0, 3, 32, 0, 3344, 6144, 14352, 19712, 30480, 34048, 49168, 50176, 56080, 57600, 65040,
              66304, 81424, 86272, 96016, 101376, 111120, 119808, 129296, 130816, 140304, 145408, 156176, 162560,
              171792, 176896, 185360, 191488, 199952, 208384, 214544, 223488, 230160, 238848, 244496 },
            { 33, 24717, 3, 1, 28, 0, 2576, 6400, 14864, 19712, 30224, 35584, 44816, 50432, 58896, 64768, 73744,
              78848, 89616, 95232, 105744, 110592, 117776, 123648, 132112, 137984, 146448, 152064, 162064, 168192,
              178192, 183296, 190224 } },
          { { 39, 30492, 2, 1, 53, 0, 6416, 6912, 12816, 13824, 23056, 24320, 36624, 40448, 53008, 58880, 66832,
              67584, 79120, 80384, 94224, 100352, 108304, 113920, 123152, 123392, 142864, 143872, 149776, 152064,
              172048, 175872, 185104, 190464, 198928, 204032, 214032, 222464, 228624 },
            { 44, 28545, 3, 4, 48, 0, 2832, 6912, 15120, 19968, 29968, 35584, 44048, 49920, 59152, 64256, 73744,
              79360, 89872, 90624, 100624, 101120, 104464, 105216, 114704, 116992, 118800, 119808, 128016, 129280,
              130576, 131328, 131856, 132864, 149264, 151808, 157968, 162816, 179216, 183296, 194576, 199168, 208400,
              213760 },
            { 36, 25509, 2, 3, 60, 0, 3344, 7168, 14352, 18432, 29968, 35584, 43280, 49152, 59152, 64768, 74000,
              80640, 88592, 93952, 103440, 108288, 117520, 123136, 133136, 138240, 148240, 148736, 156432, 156928,
              160272, 161024, 176656, 182272, 191760, 197632 } },
          { { 42, 32142, 1, 2, 62, 0, 1808, 6144, 13328, 16128, 26896, 31744, 41744, 45824, 56848, 62464, 70160,
              70656, 83728, 87808, 96784, 100608, 113936, 118528, 124432, 129536, 138768, 143872, 153616, 159232,
              168976, 176384, 183824, 189696, 202256, 203264, 209168, 210688, 223504, 229632, 238352, 242688 },
            { 41, 31152, 3, 1, 42, 0, 3856, 4608, 11280, 12032, 27408, 32256, 41488, 47104, 57616, 61952, 69904,
              74496, 84240, 89088, 99088, 104704, 113680, 119552, 128272, 133632, 142864, 147968, 157968, 162560,
              171792, 177920, 186640, 190976, 207632, 208384, 213520, 215808, 225552, 230656, 234512 },
            { 36, 27258, 2, 4, 38, 0, 4112, 6912, 14352, 19456, 28432, 34304, 42256, 47616, 58384, 64000, 73232,
              78848, 87568, 92928, 101904, 107264, 115984, 122368, 131344, 136960, 146192, 152064, 160784, 166144,
              174864, 180224, 190224, 195584, 204560, 210432 } } } };
  }
}
