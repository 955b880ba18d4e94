/*
 * Runs one level of a vertical jumping game. The player bounces off a recycled stack of 16
 * platforms, collects pickups and fills a boost gauge, and the climb ends either at a finish
 * height or when the player falls back to the ground. Time advances in fixed 33 ms steps:
 * runFrames loops stepFrame, which acts on the current phase (100 intro, 0 countdown, 1 play, 2
 * and 3 ending, 101 results, 99 rewind) and drives updateGame, the physics, platform recycling and
 * pickups. render reads the same state to draw the backdrop, platforms, player, effects and HUD. A
 * second instance created in initView acts as a peer: it is stepped in lockstep and drawn as a
 * ghost behind the player. handleCommand(1) must build the level before play, and release drops it
 * again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Main gameplay code
public final class PlatformerGame extends BaseCanvas implements GameListener {
    /**
     * Scale passed to Effects.init, both when the view is set up and on every level reset.
     */
    private static final int EFFECT_SCALE = Fixed.wrap(24);
    /**
     * Position and velocity are fixed-point, with y growing upward from the ground at 0. States
     * are 0 standing before the first jump, 1 jumping, 2 falling too fast after passing
     * Config.deathDepth, and 3 back on the ground.
     */
    private ObjectState player;
    /**
     * Set when the player dropped back to the ground, through phase 2. Such a run is recorded with
     * score -1, and its results pass -1 as the score.
     */
    private boolean finished;
    /**
     * Seeded with the level number in resetGame and used through nextPhysicsRandom for platform
     * layout, so instances on the same level draw the same sequence.
     */
    private Random random;
    /**
     * Highest player.y reached since resetGame.
     */
    private int maxHeight;
    /**
     * Indexed [side][row][character], side 0 for the player and 1 for the rival; characters must
     * stay within 0 to 3.
     */
    public int stateFrames[][][] = new int[][][] {
        {
            {65700, 131135, 131142, 131151},
            {65698, 131136, 131132, 131134},
            {65699, 131146, 131141, 131130},
            {131124, 131129, 131125, 131149},
            {131131, 131131, 131131, 131131}
        },
        {
            {131177, 131166, 131189, 131165},
            {131193, 131184, 131201, 131179},
            {131168, 131192, 131159, 131171},
            {131160, 131202, 131196, 131180},
            {131188, 131188, 131188, 131188}
        }
    };
    /**
     * The 16 platforms. Each is placed relative to the one at the next higher index, so index 15
     * is the first generated, and updateColumns rotates the array as the player climbs.
     */
    private ObjectState columns[];
    /**
     * Fixed-point finish height of 90 + 20 * level units, so level 2 puts it at 130. Reaching it
     * ends the climb, and the camera then holds on it.
     */
    private int finishLine;
    /**
     * One pickup per platform, parallel to columns and rotated with it. State 0 is collectable, 1
     * plays the pickup animation, 2 is spent, and 3 is never collectable or drawn.
     */
    private ObjectState columnObjects[];
    /**
     * Pickups collected this run. Each is worth 100 points in the variant 1 results.
     */
    private int coinCount;
    /**
     * Hitbox of the pickup sprite's first frame. It is cached in resetGame and used for every
     * pickup test and pickup effect.
     */
    private int hitBoxX;
    private int hitBoxY;
    private int hitBoxWidth;
    private int hitBoxHeight;
    /**
     * Set by reset and cleared by updateHud once the hint animation has ended.
     */
    private boolean showHint;
    /**
     * startTime and introTime both take the clock value when the intro is left. The countdown and
     * hint animations play relative to them.
     */
    private int startTime;
    private int introTime;
    /**
     * Clock value when results began, so the results screen animates from zero.
     */
    private int resultTime;
    private Screen screen;
    /**
     * Boost gauge in 0..10000. It fills by 40 each step, and a boost is allowed only when it is
     * exactly 10000.
     */
    private int power;
    /**
     * Number of boosts used this run.
     */
    private int jumpCount;
    /**
     * Whether the boost burst sprite is playing at bonusX, bonusY, the player's position at the
     * moment of the boost.
     */
    private boolean bonusActive;
    private int bonusX;
    private int bonusY;
    private Sprite bonusSprite;
    /**
     * Milliseconds spent in phase 1. This value becomes the stored score.
     */
    private int timer;
    /**
     * Effect ids of the two dust effects around the player, or -1 before any is spawned.
     */
    private int leftDust;
    private int rightDust;
    /**
     * Effect id of the boost trail, or -1 when none is active.
     */
    private int effectId;
    /**
     * Decorative sprites scattered over the level. They are only drawn; pickups are tracked on
     * columnObjects instead.
     */
    private ObjectState coins[];
    /**
     * ready starts false, so render shows the loading screen until handleCommand(1) builds the
     * level.
     */
    public PlatformerGame(Screen scr) {
        screen = scr;
        ready = false;
    }
    private void drawIntro(Graphics g) {
        String title = Text.textOf(116);
        drawText(g, title, 131183, 131443, screen);
    }
    /**
     * Draws back to front. In phase 100 the intro replaces everything; otherwise the view is
     * cleared to white, the loading screen stands in until ready, and then the scene is layered.
     * Effect coordinates are shifted by the camera position and half the view size.
     */
    public final void render(Graphics g) {
        if (state == 100) {
            drawIntro(g);
            return ;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(clipX, clipY, width, height);
        if (!ready) {
            drawLoading(g);
            return ;
        }
        drawBackground(g);
        drawGround(g);
        Sprite spr = spriteOf(131239);
        // Tiles the finish-line sprite at the finish height. It goes right from world x 0 until
        // past the right edge, then left from one tile left of x 0 until past the left edge, so
        // the line spans the view wherever the camera is.
        for (int i = Coords.toScreenX(0); i <= width + (spr.width() >> 1); i += spr.width()) {
            spr.setFrame(clock);
            spr.draw(g, i, Coords.toScreenY(finishLine));
        }
        for (int i = Coords.toScreenX(0) - spr.width(); i >= 0 - (spr.width() >> 1); i -= spr.width()) {
            spr.setFrame(clock);
            spr.draw(g, i, Coords.toScreenY(finishLine));
        }
        // Effects layer 1 is drawn under the player and pickups, and layer 2 over them.
        Effects.drawEffects(g, 1, effectId, -Camera.getX() + (width >> 1), -Camera.getY() - (height >> 1));
        drawPlayer(g);
        drawColumnObjects(g);
        Effects.drawEffects(g, 2, -1, -Camera.getX() + (width >> 1), -Camera.getY() - (height >> 1));
        drawCoins(g);
        drawHud(g);
    }
    private final void drawCoins(Graphics g) {
        int limitY = Text.bottomLimit();
        for (int i = 0; i < coins.length; i++) {
            int drawY;
            // Screen positions are scaled, y by 5/4 and x by 6/5, so a sprite whose base screen y
            // is 80 is drawn at 100. Sprites whose scaled y is below Text.bottomLimit() are
            // skipped.
            if ((drawY = (Coords.toScreenY(coins[i].y) * 5) / 4) <= limitY) {
                int drawX = (Coords.toScreenX(coins[i].x) * 6) / 5;
                drawSprite(g, coins[i].frame, drawX, drawY, clock);
            }
        }
    }
    private void drawColumnObjects(Graphics g) {
        if (Guard.guardA()) {
            return ;
        }
        for (int i = 0; i < columnObjects.length; i++) {
            Sprite spr = null;
            // Collectable (state 0) and animating (state 1) pickups come from the cache with
            // different flags. States 2 and 3 leave spr null and are not drawn, and neither are
            // pickups at or above the finish line.
            switch (columnObjects[i].state) {
                case 0:
                    spr = SpriteCache.instance().get(columnObjects[i].frame, true);
                    break;
                case 1:
                    spr = SpriteCache.instance().get(columnObjects[i].frame, false);
                    break;
            }
            if (spr != null && columnObjects[i].y < finishLine) {
                spr.setFrame(getElapsed(columnObjects[i]));
                spr.draw(g, Coords.toScreenX(columnObjects[i].x), Coords.toScreenY(columnObjects[i].y));
            }
        }
    }
    private void drawBackground(Graphics g) {
        // Draws a fixed backdrop sprite first. A repeating tile is then drawn in two columns and
        // three rows around the scroll offset.
        drawSprite(g, 65765, offsetX, height + offsetY, clock);
        Sprite bgSpr = spriteOf(65652);
        int tileWidth = bgSpr.width();
        int tileHeight = bgSpr.height();
        // The remainders of the origin's screen position keep the tile grid aligned as the camera
        // moves. For a 64 pixel tile with the origin at screen x 150, the offset is 22, so the
        // columns go at 22 and -42. Java's % keeps the sign, so a negative offset puts the second
        // column to the right instead.
        int offsetScreenX = Coords.toScreenX(0) % tileWidth;
        int offsetScreenY = Coords.toScreenY(0) % tileHeight;
        int tileStepX = (offsetScreenX > 0) ? -tileWidth : tileWidth;
        int drawX = offsetScreenX + offsetX;
        int drawY = offsetScreenY + offsetY;
        drawSprite(g, 65652, drawX, drawY, clock);
        drawSprite(g, 65652, drawX + tileStepX, drawY, clock);
        drawSprite(g, 65652, drawX, drawY - tileHeight, clock);
        drawSprite(g, 65652, drawX + tileStepX, drawY - tileHeight, clock);
        drawSprite(g, 65652, drawX, drawY + tileHeight, clock);
        drawSprite(g, 65652, drawX + tileStepX, drawY + tileHeight, clock);
    }
    private void drawHud(Graphics g) {
        Sprite tmpSpr = spriteOf(65762);
        for (int x = 0; x < width; x += tmpSpr.width()) {
            tmpSpr.setPosition(x, 0);
        }
        // The score is hidden while the results are shown.
        if (state != 101) {
            Coords.drawScore(g, coinCount);
        }
        Coords.drawTimer(g, timer);
        if (showHint) {
            // The hint text is centred horizontally. Its y comes from the hint sprite's first
            // frame offset and height plus its anchor.
            Sprite tipSpr;
            (tipSpr = SpriteCache.instance().get(65763, false)).setFrame(clock - introTime);
            screen.drawText(g, Text.textOf(34), width >> 1, height + tipSpr.frame(0).y + tipSpr.frame(0).h + tipSpr.getAnchorY(), Graphics.BASELINE | Graphics.HCENTER);
            tipSpr.setPosition(width >> 1, height);
        }
        // During the countdown the go sprite plays from startTime.
        if (phase() == 0) {
            Sprite goSpr;
            (goSpr = SpriteCache.instance().get(65759, false)).setFrame(clock - startTime);
            goSpr.setPosition(width >> 1, height >> 1);
        }
        Sprite gaugeSpr;
        int gaugeFrames = (gaugeSpr = SpriteCache.instance().get(131122, false)).frameCount();
        // Below full power, the gauge frame is interpolated from power in 0..10000 onto frames 0
        // to gaugeFrames-2. A full gauge jumps once to the last frame and then animates with the
        // frame delta.
        if (power < 10000) {
            gaugeSpr.setIndex(Interp.interpolate(0, gaugeFrames - 2, power, 0, 10000, false));
        } else {
            if (gaugeSpr.frameIndex != gaugeFrames - 1) {
                gaugeSpr.setIndex(gaugeFrames - 1);
            }
            gaugeSpr.tickFrames(frameDelta);
        }
        gaugeSpr.draw(g, 0, height);
        // A run that fell back to the ground passes score -1. In variant 1 the score shown adds
        // coinCount * 100 back to the stored session.score.
        if (state == 101) {
            if (finished) {
                switch (variant) {
                    case 1:
                        Coords.drawResults(g, screen, -1, session.ghostScore, session.character, session.ghostCharacter, clock - resultTime, true, true);
                        break;
                    default:
                        Coords.drawResults(g, screen, -1, session.ghostScore, session.character, session.ghostCharacter, session.bestScore, session.bestCount, clock - resultTime, session.ghostScore != -1, false);
                        break;
                }
            } else {
                switch (variant) {
                    case 1:
                        Coords.drawResults(g, screen, session.score + coinCount * 100, session.ghostScore, session.character, session.ghostCharacter, clock - resultTime, true, true);
                        break;
                    default:
                        Coords.drawResults(g, screen, session.score, session.ghostScore, session.character, session.ghostCharacter, session.bestScore, session.bestCount, clock - resultTime, session.ghostScore != -1, false);
                        break;
                }
            }
        }
    }
    private void drawGround(Graphics g) {
        Sprite tileSpr = spriteOf(65757);
        int startX;
        // Steps left by whole tiles from the origin's screen x until it is at or left of the
        // screen edge, so the tile row starts off screen.
        for (startX = Coords.toScreenX(0); startX > 0; startX -= tileSpr.width()) {
        }
        for (int x = startX; x < width; x += tileSpr.width()) {
            tileSpr.setPosition(x + offsetX, Coords.toScreenY(0) + offsetY);
        }
        // Platforms in state 2 are gone and skipped, as are those whose screen y plus sprite
        // height is not above zero.
        for (int i = 0; i < 16; i++) {
            ObjectState col;
            int colY = Coords.toScreenY((col = columns[i]).y);
            if (col.state != 2 && colY + spriteOf(col.frame).height() > 0) {
                drawSprite(g, col.frame, Coords.toScreenX(col.x) + offsetX, colY + offsetY, getElapsed(col));
            }
        }
    }
    private void drawPlayer(Graphics g) {
        // The ghost is drawn first so it sits behind the player. It is drawn only while
        // session.ghostScore is not -1.
        if (peer != null && session.ghostScore != -1) {
            peer.drawPlayerPreview(g);
        }
        int playerX = Coords.toScreenX(player.x) + offsetX;
        int playerY = Coords.toScreenY(player.y) + offsetY;
        drawSprite(g, player.frame, playerX, playerY, getElapsed(player));
        if (bonusActive) {
            bonusSprite.draw(g, Coords.toScreenX(bonusX), Coords.toScreenY(bonusY));
        }
    }
    /**
     * After the base setup, an instance with remote clear creates its peer here with no screen. A
     * remote instance creates none.
     */
    public final void initView(int viewWidth, int viewHeight) {
        super.initView(viewWidth, viewHeight);
        Effects.init(EFFECT_SCALE, 12);
        if (!remote) {
            setPeer(new PlatformerGame(null));
        }
    }
    /**
     * Builds a fresh level from the level number. It seeds both generators, sets the finish
     * height, resets the player, camera and effects, lays out the platforms and decorative
     * sprites, and caches the pickup hitbox.
     */
    private void resetGame() {
        ObjectState rimColumn;
        if (Guard.guardA()) {
            return ;
        }
        levelRandom = new Random(level);
        random = new Random(level);
        // For level 3 this gives 150, so finishLine is 150 units and decorative sprites get y in
        // 20..155.
        int maxRimHeight = 90 + 20 * level;
        finishLine = Fixed.wrap(maxRimHeight);
        Coords.prepare(24, true);
        Effects.init(EFFECT_SCALE, 12);
        player = new ObjectState();
        player.x = 0;
        player.y = 0;
        setState(player, 0);
        player.vx = 0;
        player.vy = 0;
        maxHeight = 0;
        bonusActive = false;
        setTitle(screen, 123);
        Camera.setPosition(0, 0);
        Camera.setSpeed(Fixed.fraction(1, 7), Camera.smoothing);
        // The arrays are allocated once and kept across resets; only their entries are replaced
        // below.
        if (columns == null) {
            columns = new ObjectState[16];
        }
        if (columnObjects == null) {
            columnObjects = new ObjectState[16];
        }
        // Filled from index 15 down because initColumn(i) places platform i relative to platform
        // i+1, which must already exist.
        for (int i = 15; i >= 0; i--) {
            columns[i] = new ObjectState();
            columnObjects[i] = new ObjectState();
            initColumn(i);
        }
        coins = new ObjectState[20 + level * 3];
        for (int i = 0; i < coins.length; i++) {
            coins[i] = new ObjectState();
            // nextLevelRandom(1) yields 0 or 1, so each sprite is chosen with even odds. x falls
            // in 0..25 units.
            coins[i].frame = (((nextLevelRandom(1) == 0) ? 65628 : 65746));
            coins[i].x = Fixed.wrap(nextLevelRandom(25));
            coins[i].y = Fixed.wrap(20 + nextLevelRandom(maxRimHeight - 20 + 5));
        }
        // The player starts at the x of the first generated platform, with y still 0.
        rimColumn = columns[15];
        player.x = rimColumn.x;
        // Variant 1 uses a different pickup sprite. Its first frame gives the hitbox shared by all
        // pickups.
        int hitboxFrame = (variant == 1) ? 131484 : 65604;
        Sprite hitboxSpr;
        (hitboxSpr = SpriteCache.instance().get(hitboxFrame, false)).setIndex(0);
        hitBoxX = hitboxSpr.frame(0).x;
        hitBoxY = hitboxSpr.frame(0).y;
        hitBoxWidth = hitboxSpr.frame(0).w;
        hitBoxHeight = hitboxSpr.frame(0).h;
        coinCount = 0;
    }
    private void initColumn(int index) {
        ObjectState col;
        ObjectState objCol;
        if (Guard.guardA()) {
            return ;
        }
        col = columns[index];
        objCol = columnObjects[index];
        int prevY;
        int prevX;
        // Platform 15 is placed relative to the origin, and every other platform relative to the
        // one at the next index.
        if (index < 15) {
            prevY = columns[index + 1].y;
            prevX = columns[index + 1].x;
        } else {
            prevY = 0;
            prevX = 0;
        }
        int progress;
        // progress is how far the previous platform is through Config.levelLength, as a fixed
        // fraction capped at one unit. It widens the random gap and height ranges further into the
        // level. With prevY at a quarter of levelLength, progress is 25/100, so xRange is a
        // quarter of gapMax - gapMin.
        if (prevY < Config.levelLength) {
            progress = Fixed.fraction(100 * prevY / Config.levelLength, 100);
        } else {
            progress = Fixed.UNIT;
        }
        int xRange = Fixed.mul(Config.gapMax - Config.gapMin, progress);
        int yRange = Fixed.mul(Config.heightVar, progress);
        // nextPhysicsRandom(n) returns 0..n, so kind 2 has odds of 1 in 6. Otherwise kind 0 has 1
        // in 3 and kind 1 has 2 in 3. Kind 2 platforms bounce with Config.strongBounce.
        int colKind = (nextPhysicsRandom(5) == 0) ? 2 : ((nextPhysicsRandom(2) == 0) ? 0 : 1);
        col.kind = colKind;
        setState(col, 0);
        // The horizontal step is at least Config.gapMin and is flipped to the left 1 time in 3.
        // The vertical step is Config.baseY plus up to yRange.
        int offX = Config.gapMin + nextPhysicsRandom(xRange);
        if (nextPhysicsRandom(2) == 0) {
            offX = -offX;
        }
        col.x = prevX + offX;
        col.y = prevY + Config.baseY + nextPhysicsRandom(yRange);
        chooseFrame(col);
        Sprite objSpr;
        int objFrame;
        (objSpr = spriteOf(objFrame = (variant == 1) ? 131484 : 65604)).setFrame(0);
        int objRange = objSpr.range();
        setState(objCol, (nextPhysicsRandom(4) == 0) ? 0 : 3);
        objCol.stateStart += nextPhysicsRandom(objRange);
        objCol.frame = objFrame;
        objCol.x = col.x;
        objCol.y = col.y + Config.objectOffset;
    }
    /**
     * Reports 100 until handleCommand(1) has built the level, and 0 afterwards.
     */
    public final int getProgress() {
        if (!ready) {
            return 100;
        }
        return 0;
    }
    public final void handleCommand(int command) {
        switch (command) {
            case 1:
                // Builds the level only while not ready. The peer is rebuilt from the same level
                // seed before reset(), which also resets the peer on the side that owns one.
                if (!ready) {
                    resetGame();
                    if (peer != null) {
                        peer.resetGame();
                    }
                    reset();
                    ready = true;
                }
                break;
            case 2:
                SpriteCache.instance().preload(
                    new int[] {
                        131381, 131380, 131101, 131095, 131118, 131099, 131106, 131092, 131175, 131185,
                        131194, 131182, 131170, 131195, 65640, 65639, 65641, 65643, 65700, 131135, 131142, 131151,
                        65698, 131136, 131132, 131134, 65699, 131146, 131141, 131130, 131124, 131129, 131125, 131149,
                        131131, 131177, 131166, 131189, 131165, 131193, 131184, 131201, 131179, 131168, 131192, 131159,
                        131171, 131160, 131202, 131196, 131180, 131188, 131178, 131197, 131183, 131443, 131239, 65765,
                        65652, 65762, 65763, 65759, 131122, 65757, 65604, 131484, 65628, 65746, 131097, 65723, 65656,
                        65655, 65654, 65657, 65651, 65653, 131181, 131443, 131484, 65604, 65758, 65760, 65768, 65725,
                        65726, 131476, 131121, 65722
                    }
                );
                SpriteCache.instance().clear();
                break;
            default:
                // Any other command is passed on to SpriteCache.loadPart.
                SpriteCache.instance().loadPart(command);
                break;
        }
    }
    private void updateInput() {
        // Keys are exchanged only in phase 1. The remote side reads them from the replay, and the
        // local side with a peer writes them; both then use sharedKeys.
        switch (state) {
            case 1:
                if (remote) {
                    sharedKeys = replay.readInput();
                } else if (peer != null) {
                    replay.recordInput(sharedKeys);
                }
                break;
        }
        // keys takes sharedKeys in every phase, so the edits runFrames makes to sharedKeys reach
        // the game.
        keys = sharedKeys;
    }
    private void updateCamera() {
        // Fixed 33 ms step, matching stepFrame.
        Camera.update(33);
        // While climbing, the camera aims ahead of the player by its velocity, clamped per axis.
        // Once the finish is reached in a run that did not fall, it tracks only the finish height.
        if (state != 3 || finished) {
            Camera.setTarget(Coords.toCamera(player.x + Interp.clamp(player.vx, -Config.maxSpeed, Config.maxSpeed)), -Coords.toCamera(player.y + Interp.clamp(player.vy, -5 + (showHint ? 1 : 0), Config.maxSpeed)));
        } else {
            Camera.setTargetY(-Coords.toCamera(finishLine));
        }
        // A finished boost effect frees its id so a new one can be spawned.
        if (!Effects.isActive(effectId)) {
            effectId = -1;
        }
        Effects.tick(33);
    }
    private void updateHud(int dt) {
        // Hides the hint once its sprite animation has ended.
        if (Coords.isFinished(SpriteCache.instance().get(65763, false))) {
            showHint = false;
        }
        advanceTimers(dt);
    }
    /**
     * One game step: physics, platform recycling, pickups (local side only), the boost burst and
     * the best height, then phase changes. Landing on the ground during play moves to phase 2 and
     * calls setTimer(1500, 9); reaching finishLine moves to phase 3. Camera and dust are updated
     * only on the local side.
     */
    private void updateGame() {
        if (Guard.guardA()) {
            return ;
        }
        updatePlayerPhysics(33);
        updateColumns();
        if (!remote) {
            updateCoinCollisions(33);
        }
        if (bonusActive) {
            bonusSprite.tickFrames(33);
            if (Coords.isFinished(bonusSprite)) {
                bonusActive = false;
            }
        }
        if (player.y > maxHeight) {
            maxHeight = player.y;
        }
        if (player.state == 3 && state == 1) {
            setPhase(2);
            if (!remote) {
                Text.vibrate(1500);
            }
            setTimer(1500, 9);
            if (!remote) {
                Text.playSfx(65550, 1);
            }
        }
        if (player.y >= finishLine && state != 3) {
            setPhase(3);
            if (!remote) {
                Text.playSfx(65549, 1);
            }
        }
        if (!remote) {
            updateCamera();
            updateDust();
        }
    }
    public final int runFrames(int frameCount) {
        int eventId = -1;
        // Key bit 0x20 lasts a single batch: it is cleared from sharedKeys when the last batch's
        // keys had it, and set again after commands 50, 51 or 53. A pending command 9 is applied
        // and ends the batch at once with 1.
        if ((keys & 0x20) != 0) {
            sharedKeys &= ~0x20;
        }
        if (pendingCommand != -1) {
            int cmd = pendingCommand;
            applyPendingState();
            if (cmd == 9) {
                return 1;
            }
            if (cmd == 50 || cmd == 51 || cmd == 53) {
                sharedKeys |= 0x20;
            }
        }
        frameDelta = frameCount;
        begin(frameCount);
        // Steps 33 ms frames until the batch ends or a frame returns an event. The peer steps in
        // lockstep while session.ghostScore is not -1.
        while (isRunning() && (eventId = stepFrame()) == -1) {
            if (peer != null && session.ghostScore != -1) {
                peer.stepFrame();
            }
        }
        end(frameCount);
        // Music changes once per batch, after all steps, when a step or reset flagged a phase
        // change.
        if (stateChanged) {
            playMusicForState();
            stateChanged = false;
        }
        return eventId;
    }
    private int stepFrame() {
        // Every step is 33 ms of game time, and clock timestamps every state and animation.
        clock += 33;
        if (!remote) {
            updateHud(33);
        }
        switch (phase()) {
            // Countdown: the world updates while the go sprite plays, and when it finishes both
            // sides start jumping together.
            case 0:
                updateGame();
                if (Coords.isFinished(SpriteCache.instance().get(65759, false))) {
                    startJump();
                    if (peer != null) {
                        peer.startJump();
                    }
                }
                break;
            case 1:
                // timer counts play time in ms; for example, 300 steps give 9900.
                timer += 33;
                updateInput();
                advance();
                updateGame();
                break;
            // Phase 2 lasts a single step: it marks the run as fallen and moves straight to phase
            // 3.
            case 2:
                finished = true;
                setPhase(3);
                break;
            case 3:
                updateGame();
                // Phase 3 lasts 3000 ms before results. Only the local side writes the record: a
                // finished run stores score -1, and any other run stores the clamped timer.
                if (elapsed() >= 3000) {
                    int scoreValue;
                    if ((scoreValue = timer) < 0) {
                        scoreValue = 0;
                    }
                    if (!remote) {
                        session.coins = coinCount;
                        if (finished) {
                            session.score = -1;
                            Coords.award(0, 100);
                        } else {
                            session.score = scoreValue;
                            Coords.award(coinCount, 100);
                        }
                        // In variant 1 the stored score excludes coinCount * 100, and drawHud adds
                        // it back for display. For example, timer 12000 with 5 coins is stored as
                        // 11500 and shown as 12000.
                        if (variant == 1 && !remote) {
                            session.score = session.score - (coinCount * 100);
                        }
                        setPhase(101);
                        stateChanged = true;
                        resultTime = clock;
                    }
                }
                break;
            case 99:
                // Rewinds the intro sprites and the player frame, then shows the intro.
                resetEffects();
                updateFrameIndex();
                setPhase(100);
                stateChanged = true;
                break;
            case 100:
                // Waits for jump or action, stamping startTime and introTime on leaving the intro.
                updateInput();
                advance();
                if (jumpPressed || actionPressed) {
                    startTime = clock;
                    introTime = clock;
                    setPhase(0);
                    stateChanged = true;
                }
                break;
            case 101:
                // Only the local side returns result, when jump or action is pressed.
                updateInput();
                advance();
                if (!remote && (jumpPressed || actionPressed)) {
                    return result;
                }
                break;
        }
        return -1;
    }
    /**
     * Starts phase 1 with an upward launch at Config.jumpSpeed.
     */
    private void startJump() {
        setPhase(1);
        player.vy = Config.jumpSpeed;
        setState(player, 1);
    }
    /**
     * Keeps two dust effects (kinds 8 and 9) on the player, respawning each after it expires with
     * a random sideways launch of -5..5 units. The y argument simplifies to -player.y. Once vy
     * drops below Config.deathDepth, both are moved to 2 * Coords.toSize(height) - player.y
     * instead, two view heights away.
     */
    private void updateDust() {
        if (!Effects.isActive(leftDust)) {
            leftDust = Effects.spawn(8,
                player.x, Coords.toSize(height) - (player.y + Coords.toSize(height)),
                Coords.toSize(width << 1), Coords.toSize(height));
            int spawnRadius = nextLevelRandom(10) - 5;
            Effects.launch(leftDust, Fixed.wrap(spawnRadius), Fixed.mul(-Fixed.UNIT, Fixed.wrap(-6)), 100);
        }
        Effects.moveEffect(leftDust, player.x, Coords.toSize(height) - (player.y + Coords.toSize(height)));
        if (!Effects.isActive(rightDust)) {
            rightDust = Effects.spawn(9,
                player.x, Coords.toSize(height) - (player.y + Coords.toSize(height)),
                Coords.toSize(width << 1), Coords.toSize(height));
            int spawnRadius = nextLevelRandom(10) - 5;
            Effects.launch(rightDust, Fixed.wrap(spawnRadius), Fixed.mul(-Fixed.UNIT, Fixed.wrap(-6)), 100);
        }
        Effects.moveEffect(rightDust, player.x, Coords.toSize(height) - (player.y + Coords.toSize(height)));
        if (player.vy < Config.deathDepth) {
            Effects.moveEffect(leftDust, player.x, Coords.toSize(height) - (player.y - Coords.toSize(height)));
            Effects.moveEffect(rightDust, player.x, Coords.toSize(height) - (player.y - Coords.toSize(height)));
        }
    }
    private void updatePlayerPhysics(int dt) {
        // timeStep is dt as a fixed fraction of a second, 33/1000 for a 33 ms step. gravStep is
        // the sideways steering applied per step.
        int timeStep = Fixed.fraction(dt, 1000);
        int gravStep = Fixed.mul(Config.frameStep, timeStep);
        int prevVy = player.vy;
        int i;
        // Position uses the velocity from the previous step, before this step's changes. On the
        // ground (state 3) the player no longer moves.
        if (player.state != 3) {
            player.x += Fixed.mul(player.vx, timeStep);
            player.y += Fixed.mul(player.vy, timeStep);
        }
        // Left (bit 1) and right (bit 2) steer only while jumping, and left wins if both are held.
        // Otherwise horizontal speed decays by friction, and the speed is clamped to
        // Config.maxTurn.
        if (player.state == 0 || player.state == 1) {
            if ((keys & 1) != 0 && player.state == 1) {
                player.vx -= gravStep;
            } else if ((keys & 2) != 0 && player.state == 1) {
                player.vx += gravStep;
            } else {
                applyFriction(timeStep);
            }
            player.vx = Interp.clamp(player.vx, -Config.maxTurn, Config.maxTurn);
            // Power grows only outside phases 0 and 3. At 40 per step a full gauge of 10000 takes
            // 250 steps, which is 8250 ms.
            if (state != 0 && state != 3) {
                power += 40;
                if (power > 10000) {
                    power = 10000;
                }
            }
        }
        if (player.state == 1 || player.state == 2) {
            int gravity = Fixed.mul(Config.gravity, timeStep);
            player.vy += gravity;
        }
        if (player.state == 1) {
            // A boost needs a full gauge plus jump or action. It empties the gauge and starts the
            // burst sprite. When falling, vy becomes half of Config.jumpPower; otherwise a third
            // of it is added.
            if ((jumpPressed || actionPressed) && power == 10000) {
                power = 0;
                jumpCount++;
                bonusActive = true;
                bonusSprite = SpriteCache.instance().get(131097, false);
                bonusSprite.setIndex(0);
                bonusX = player.x;
                bonusY = player.y;
                if (player.vy < 0) {
                    player.vy = Fixed.div(Config.jumpPower, Fixed.wrap(2));
                } else {
                    player.vy += Fixed.div(Config.jumpPower, Fixed.wrap(3));
                }
                if (!Effects.isActive(effectId) && !remote) {
                    effectId = Effects.spawn(10,
                        player.x, Coords.toSize(height) - player.y,
                        Coords.toSize(hitBoxWidth), Coords.toSize(hitBoxHeight));
                }
            }
            // When not rising, the result depends on Config.deathDepth. While vy is above it,
            // touching a platform in state 0 marks the platform hit and bounces the player,
            // strongly for kind 2; only the first such platform in index order counts. Otherwise
            // the player is falling too fast: it switches to state 2 and loses its power, and the
            // camera is slowed through Camera.setSpeedFor.
            if (player.vy <= 0) {
                if (player.vy > Config.deathDepth) {
                    Frame pFrame = spriteOf(player.frame).frame(0);
                    ObjectState col;
                    for (i = 0; i < 16; i++) {
                        col = columns[i];
                        Frame cFrame = spriteOf(col.frame).frame(0);
                        // Overlap is tested in screen pixels, using each sprite's first frame as
                        // its hitbox.
                        if (col.state == 0 && Collision.overlaps(Coords.toScreenX(player.x) + pFrame.x, Coords.toScreenY(player.y) + pFrame.y, pFrame.w, pFrame.h, Coords.toScreenX(col.x) + cFrame.x, Coords.toScreenY(col.y) + cFrame.y, cFrame.w, cFrame.h)) {
                            setState(col, 1);
                            if (col.kind == 2) {
                                player.vy = Config.strongBounce;
                            } else {
                                player.vy = Config.jumpSpeed;
                            }
                            player.stateStart = clock;
                            break;
                        }
                    }
                } else {
                    setState(player, 2);
                    power = 0;
                    if (!remote) {
                        Camera.setSpeedFor(Fixed.fraction(1, 2), Camera.smoothing, 10000);
                    }
                }
            }
            // Passing the top of a jump restarts the player's animation time.
            if (prevVy > 0 && player.vy <= 0) {
                player.stateStart = clock;
            }
            // Reaching the ground stops the player and sets state 3, which updateGame turns into
            // phase 2 during play.
            if (player.y <= 0) {
                player.y = 0;
                player.vx = 0;
                player.vy = 0;
                setState(player, 3);
            }
        } else if (player.state == 2) {
            applyFriction(timeStep);
            if (player.y <= 0) {
                player.y = 0;
                player.vx = 0;
                player.vy = 0;
                setState(player, 3);
            }
        }
        updateFrameIndex();
        // The boost effect follows the player and is killed once the player starts falling.
        if (Effects.isActive(effectId)) {
            Effects.moveEffect(effectId, player.x, Coords.toSize(height) - player.y);
            if (player.vy < 0) {
                Effects.kill(effectId);
            }
        }
    }
    /**
     * Decays vx in proportion to itself, using Config.brakeAccel in state 0 and Config.airAccel
     * otherwise. The change is clamped to |vx|, so friction can stop the player but never reverse
     * it: with vx 2 and a computed change of -3, the change becomes -2 and vx ends at 0.
     */
    private void applyFriction(int timeStep) {
        int friction;
        int maxReduction;
        if (player.state != 0) {
            friction = Config.airAccel;
        } else {
            friction = Config.brakeAccel;
        }
        int accel = Fixed.mul(-Fixed.mul(player.vx, friction), timeStep);
        maxReduction = Math.abs(player.vx);
        accel = Interp.clamp(accel, -maxReduction, maxReduction);
        player.vx += accel;
    }
    /**
     * Time since obj entered its state, never negative. Pickups can have a stateStart in the
     * future because of their random start offset.
     */
    private int getElapsed(ObjectState obj) {
        int elapsed;
        if ((elapsed = clock - obj.stateStart) < 0) {
            elapsed = 0;
        }
        return elapsed;
    }
    /**
     * Every state change stamps the clock so animations and timeouts measure from it.
     */
    private void setState(ObjectState obj, int newState) {
        if (Guard.guardB()) {
            return ;
        }
        obj.state = newState;
        obj.stateStart = clock;
    }
    /**
     * Tests pickups, not the decorative sprites, against the player's first-frame box. A hit
     * switches the pickup to the collected sprite, counts it and spawns a burst sized by the
     * distance moved this step and launched with the player's velocity. A collected pickup becomes
     * spent once that animation finishes.
     */
    private void updateCoinCollisions(int dt) {
        if (Guard.guardB()) {
            return ;
        }
        int timeStep = Fixed.fraction(dt, 1000);
        if (columnObjects == null) {
            return ;
        }
        Frame pFrame;
        if ((pFrame = spriteOf(player.frame).frame(0)) == null) {
            return ;
        }
        for (int i = 0; i < columnObjects.length; i++) {
            ObjectState obj;
            int objX = Coords.toScreenX((obj = columnObjects[i]).x) + hitBoxX;
            int objY = Coords.toScreenY(obj.y) + hitBoxY;
            if (obj.state == 0 && Collision.overlaps(Coords.toScreenX(player.x) + pFrame.x, Coords.toScreenY(player.y) + pFrame.y, pFrame.w, pFrame.h, objX, objY, hitBoxWidth, hitBoxHeight)) {
                obj.frame = 65723;
                setState(obj, 1);
                coinCount++;
                playCoinSound();
                if (!remote) {
                    int effectIdx = Effects.spawn(4,
                        obj.x, Coords.toSize(height) - obj.y,
                        Coords.toSize(hitBoxWidth), Coords.toSize(hitBoxHeight));
                    Effects.setParam(4, 0, MathUtil.length(Fixed.mul(player.vx, timeStep), Fixed.mul(player.vy, timeStep)));
                    Effects.launch(effectIdx, player.vx, -player.vy, 25);
                }
            } else if (obj.state == 1) {
                Sprite objSpr;
                (objSpr = SpriteCache.instance().get(65723, false)).setFrame(getElapsed(obj));
                if (Coords.isFinished(objSpr)) {
                    obj.state = 2;
                }
            }
        }
    }
    private void updateColumns() {
        if (Guard.guardB()) {
            return ;
        }
        // When the lowest platform is more than a view height below the player on screen, every
        // entry shifts down one index. The old lowest platform and its pickup are then regenerated
        // at index 0, relative to platform 1.
        if (Coords.toScreenY(columns[15].y) > Coords.toScreenY(player.y) + height) {
            ObjectState oldCol = columns[15];
            ObjectState oldObjCol = columnObjects[15];
            for (int i = 15; i > 0; i--) {
                columns[i] = columns[i - 1];
                columnObjects[i] = columnObjects[i - 1];
            }
            columns[0] = oldCol;
            columnObjects[0] = oldObjCol;
            initColumn(0);
        }
        // A hit platform disappears (state 2) once its animation range has played, and every
        // platform's frame is refreshed from its kind and state.
        for (int i = 0; i < 16; i++) {
            ObjectState obj;
            if ((obj = columns[i]).state == 1 && getElapsed(obj) >= spriteOf(obj.frame).range()) {
                setState(obj, 2);
            }
            chooseFrame(columns[i]);
        }
    }
    /**
     * Picks the player frame from stateFrames[side][row][character]. The remote copy uses side 1
     * and session.ghostCharacter, and the local one uses side 0 and session.character. Character
     * -1 leaves the frame unchanged.
     */
    private void updateFrameIndex() {
        int frameVal = -1;
        int character = 0;
        int side;
        if (remote) {
            side = 1;
            character = session.ghostCharacter;
        } else {
            side = 0;
            character = session.character;
        }
        if (character == -1) {
            return ;
        }
        // Rows are 0 standing, 1 rising, 2 at the apex or falling, 3 falling too fast and 4 on the
        // ground. A state outside 0..3 sets the frame to -1.
        if (player.state == 0) {
            frameVal = stateFrames[side][0][character];
        } else if (player.state == 1) {
            if (player.vy > 0) {
                frameVal = stateFrames[side][1][character];
            } else {
                frameVal = stateFrames[side][2][character];
            }
        } else if (player.state == 2) {
            frameVal = stateFrames[side][3][character];
        } else if (player.state == 3) {
            frameVal = stateFrames[side][4][character];
        }
        player.frame = frameVal;
    }
    /**
     * Picks a platform frame from its kind (0, 1 or any other) and whether it is in state 0 or has
     * been hit.
     */
    private static void chooseFrame(ObjectState obj) {
        int objFrame = 0;
        if (obj.kind == 0) {
            if (obj.state == 0) {
                objFrame = 65656;
            } else {
                objFrame = 65655;
            }
        } else if (obj.kind == 1) {
            if (obj.state == 0) {
                objFrame = 65654;
            } else {
                objFrame = 65657;
            }
        } else {
            if (obj.state == 0) {
                objFrame = 65651;
            } else {
                objFrame = 65653;
            }
        }
        obj.frame = objFrame;
    }
    /**
     * Drops the level data and clears ready, so the next command 1 builds the level again.
     */
    public final void release() {
        ready = false;
        levelRandom = null;
        random = null;
        player = null;
        columns = null;
        columnObjects = null;
        coins = null;
        SpriteCache.instance().dispose();
    }
    public final void onFocus(boolean focused) {
    }
    /**
     * Puts the game back to the intro phase with empty counters. The local side resets its peer
     * and starts recording, and the remote side plays back the ghost's recording.
     */
    public final void reset() {
        int ghostScore = session.ghostScore;
        session.score = 0;
        if (ghostScore != 0) {
            session.ghostScore = ghostScore;
        }
        stateChanged = true;
        setPhase(100);
        finished = false;
        // The clock restarts at 0, so all timestamps restart with it.
        clock = 0;
        timer = 0;
        power = 0;
        jumpCount = 0;
        showHint = true;
        leftDust = -1;
        rightDust = -1;
        effectId = -1;
        updateFrameIndex();
        if (remote) {
            replay.startPlayback(session.getGhostRecording());
        } else if (peer != null) {
            peer.reset();
            session.resetRecording();
            replay.startRecording(session.getRecording());
        }
    }
    /**
     * Stops all sound, then plays track 53 in the intro, 50 on results, and tracks 51 and 9 in any
     * other phase.
     */
    private void playMusicForState() {
        Text.stopAll();
        switch (state) {
            case 100:
                Text.playTrack(53, 1);
                break;
            case 101:
                Text.playTrack(50, 1);
                break;
            default:
                Text.playTrack(51, 1);
                Text.playTrack(9, 0);
                break;
        }
    }
    /**
     * Returns 0..max inclusive, so max 1 gives 0 or 1; any max below 0 gives 0.
     */
    private int nextLevelRandom(int max) {
        if (max + 1 <= 0) {
            return 0;
        }
        return Math.abs(levelRandom.nextInt()) % (max + 1);
    }
    /**
     * Rewinds three sprites, among them the countdown and hint ones, to their first frame so they
     * replay.
     */
    private static void resetEffects() {
        SpriteCache.instance().get(131181, false).setIndex(0);
        SpriteCache.instance().get(65759, false).setIndex(0);
        SpriteCache.instance().get(65763, false).setIndex(0);
    }
    /**
     * Same range rules as nextLevelRandom, drawn from the platform generator.
     */
    private int nextPhysicsRandom(int max) {
        if (Guard.guardA()) {
            return 0;
        }
        if (max + 1 <= 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % (max + 1);
    }
    public final void onHide(int flags) {
    }
    public final void onShow(int flags) {
    }
    /**
     * Draws the player without offsetX and offsetY. drawPlayer calls this on the peer to draw the
     * ghost.
     */
    public final void drawPlayerPreview(Graphics g) {
        int playerX = Coords.toScreenX(player.x);
        int playerY = Coords.toScreenY(player.y);
        drawSprite(g, player.frame, playerX, playerY, getElapsed(player));
    }
    /**
     * Builds a new nested table on each call: one entry holding five groups of three int rows.
     */
    public static int[][][][] getLevelData() {
        return new int[][][][] {
            {
                {
                    {94, 27192, 2, 3, 3, 0, 9218, 11776, 20226, 23296, 25345, 26112, 30466, 33792, 36097, 36864, 37377, 38144, 41986, 43776, 45057, 46080, 46850, 48384, 49921, 50688, 57090, 59136, 59906, 61440, 62721, 63744, 69122, 72960, 75777, 76800, 78081, 78848, 81154, 81920, 82720, 82944, 84994, 87040, 88065, 89856, 95489, 96000, 98049, 98816, 101633, 105728, 108034, 109056, 111362, 115712, 118529, 119040, 121089, 121856, 122369, 126208, 128002, 129024, 131586, 134400, 140546, 144128, 147714, 148224, 151041, 151552, 152833, 157696, 161538, 163072, 164610, 165632, 167682, 168960, 172290, 176384, 181506, 182016, 183298, 188672, 192001, 194048, 195104, 195328, 201474, 201984, 204289, 206080},
                    {74, 24552, 2, 3, 3, 0, 8450, 11008, 18690, 24064, 24833, 27648, 29186, 30208, 31234, 32512, 40194, 40448, 41474, 47104, 50434, 52224, 55810, 58880, 61441, 63488, 64514, 65792, 67872, 68096, 69122, 71424, 72961, 76544, 79617, 80128, 81921, 86016, 88322, 93440, 100098, 104448, 106497, 107776, 110081, 115456, 119810, 124672, 129794, 136192, 136736, 136960, 140033, 141824, 144130, 144896, 146689, 151552, 153602, 154368, 155394, 162304, 163586, 164864, 166658, 167168, 168962, 170752, 174081, 175360, 176641, 181504, 182530, 183296},
                    {57, 21813, 3, 2, 2, 0, 8962, 12288, 16641, 17408, 19970, 21760, 30210, 33792, 35073, 35840, 40194, 45312, 47362, 49664, 50690, 51200, 52481, 54016, 55810, 58880, 64257, 66048, 67616, 67840, 69378, 72448, 72961, 76032, 81921, 86528, 92162, 96000, 101378, 107264, 110593, 118784, 122370, 127744, 131586, 132864, 133634, 134944, 135168, 142082, 146944, 148482, 151296, 156161, 160768, 162562, 163840},
                },
                {
                    {68, 32109, 3, 4, 6, 0, 4353, 5120, 8194, 11776, 20738, 22784, 31490, 33536, 40962, 42752, 46594, 49920, 56322, 57344, 64258, 66560, 71682, 74496, 82178, 85760, 93442, 97280, 99329, 100096, 103682, 106752, 115458, 119040, 120321, 121600, 125954, 128256, 141570, 143616, 144416, 144640, 150530, 154368, 161282, 165120, 179969, 183808, 185858, 192256, 197378, 203264, 208130, 210944, 217858, 222464, 226305, 227584, 229634, 230144, 230944, 231168, 235778, 237056, 239617, 241408, 242946, 243712},
                    {67, 30426, 3, 2, 4, 0, 8706, 11264, 19714, 23296, 25601, 27136, 29698, 35072, 35329, 38144, 39682, 40448, 42242, 51968, 57602, 59136, 60674, 62208, 68098, 69888, 70688, 70912, 73730, 90880, 95746, 98048, 112642, 115712, 117250, 118016, 119298, 122880, 124929, 125696, 126465, 130816, 133889, 135168, 137474, 143136, 143360, 153346, 157184, 157953, 163072, 166146, 171776, 176642, 182784, 187394, 190976, 194305, 194816, 196866, 202496, 205313, 211968, 216066, 223232, 228128, 228352},
                    {66, 30162, 2, 2, 7, 0, 8706, 12544, 15873, 16384, 19970, 22272, 27393, 28160, 31234, 33536, 37889, 38144, 39938, 51200, 56322, 57344, 59650, 61952, 68354, 69888, 73730, 75264, 80642, 83712, 91138, 93184, 100098, 101632, 104450, 105984, 112386, 114688, 115744, 115968, 117506, 125184, 130306, 136192, 140801, 141568, 146689, 151040, 152066, 157440, 161538, 168448, 173058, 176640, 183042, 187904, 190721, 197888, 202498, 207872, 210946, 217088, 218113, 224256, 227330, 229120},
                },
                {
                    {88, 35805, 3, 2, 6, 0, 8705, 12544, 14082, 15104, 19458, 24576, 27393, 28672, 38146, 41472, 45057, 46080, 50945, 52992, 54018, 57344, 59649, 65280, 65794, 67072, 69889, 71424, 73986, 78336, 85762, 88576, 95746, 98816, 101633, 102144, 107266, 111104, 117762, 121344, 127746, 131072, 134401, 134912, 137218, 139520, 145921, 146432, 151810, 153856, 162306, 167168, 171265, 178944, 184065, 186624, 188673, 190976, 192514, 198400, 201474, 202496, 203778, 207360, 209153, 210432, 211714, 212480, 217346, 217600, 218370, 221952, 222209, 223488, 236289, 236800, 241154, 243712, 257025, 258560, 262657, 264704, 265730, 272896, 273184, 273408, 275201, 277504},
                    {75, 27753, 2, 4, 3, 0, 7937, 12800, 14338, 15872, 17922, 19456, 20482, 24064, 29698, 32768, 33537, 35328, 36865, 39680, 40706, 45569, 46848, 47873, 51200, 54017, 56832, 57346, 59904, 63490, 64768, 70658, 75264, 82434, 86272, 89857, 90368, 93442, 97024, 103426, 106752, 114178, 116480, 123394, 126208, 130049, 131072, 134944, 135168, 137474, 141056, 141825, 144128, 145154, 146944, 158466, 162816, 164353, 165376, 188418, 191744, 193025, 194048, 199937, 201216, 201730, 202240, 203522, 204544, 205600, 205824, 207106, 209920, 211969, 214528},
                    {66, 27060, 2, 4, 3, 0, 11521, 14592, 19202, 24064, 26882, 29952, 31745, 32512, 53249, 60418, 65792, 67585, 68864, 70914, 75264, 75777, 78336, 80130, 87040, 87553, 90624, 92418, 96768, 102658, 107008, 113666, 116992, 119809, 120576, 123138, 125440, 128001, 128768, 134688, 134912, 139778, 141312, 142337, 143616, 144642, 147712, 150274, 155904, 156161, 157440, 160001, 160256, 174338, 179201, 182272, 189953, 192256, 197633, 198656, 198914, 204800, 205344, 205568, 207105, 208640},
                },
                {
                    {80, 37323, 1, 3, 2, 0, 8450, 16640, 21249, 28160, 29442, 30464, 32770, 38400, 40705, 41472, 43265, 47616, 48642, 50176, 61442, 65280, 72450, 85760, 88322, 92928, 96769, 104192, 105474, 106240, 108290, 109056, 114178, 115456, 115744, 115968, 117762, 120320, 123137, 124672, 127490, 132096, 135681, 136960, 139778, 143872, 149762, 154112, 160002, 165120, 168962, 174848, 176641, 178176, 179201, 184576, 187906, 193024, 197633, 204544, 207618, 208128, 211458, 212480, 214786, 218624, 220417, 221952, 222466, 236032, 236545, 249856, 251650, 274944, 279042, 284928, 286209, 286720, 288800, 289024},
                    {73, 34815, 0, 4, 2, 0, 8450, 16128, 21505, 26112, 32770, 37632, 39681, 40192, 42753, 43776, 44801, 45824, 51202, 51712, 52225, 54528, 57858, 58368, 59650, 63232, 72194, 74784, 75008, 80130, 88064, 89346, 97792, 101377, 101632, 106498, 107264, 110338, 113664, 116737, 117504, 120066, 124672, 130306, 135680, 139778, 144384, 146689, 147456, 149761, 155136, 164896, 165120, 186625, 187136, 197122, 203776, 205570, 210176, 213250, 218624, 219649, 227584, 228098, 229376, 230145, 234752, 238082, 258816, 260354, 261376, 266528, 266752},
                    {66, 32637, 3, 1, 2, 0, 8450, 12800, 15362, 17152, 19457, 20480, 23041, 28160, 29954, 30464, 33026, 37888, 45057, 48384, 50946, 52224, 52993, 54272, 57346, 57856, 61186, 65792, 66561, 67584, 71170, 85248, 88066, 92160, 98561, 103680, 109058, 114432, 116481, 117504, 121376, 121600, 124674, 135936, 138498, 140288, 148994, 159488, 163329, 169728, 173058, 178688, 182529, 187648, 196896, 197120, 200706, 209152, 209665, 211968, 216322, 235008, 238850, 246016, 247041, 248064},
                },
                {
                    {94, 40656, 3, 1, 6, 0, 8705, 16640, 24833, 26880, 32002, 32256, 37377, 39936, 49666, 54016, 58113, 59392, 66562, 70400, 74241, 75008, 77314, 80128, 80928, 81152, 84994, 86784, 87553, 90624, 92162, 93696, 95234, 99328, 101633, 108544, 111873, 119040, 119554, 121600, 124418, 125952, 128258, 133120, 136193, 142848, 146690, 151296, 156930, 161280, 166914, 172800, 176898, 180480, 187138, 187904, 190978, 199424, 199937, 200960, 202497, 209664, 210178, 215552, 218882, 222976, 226562, 227840, 228866, 232448, 232705, 239360, 241409, 246272, 250113, 254720, 255008, 255232, 271361, 273664, 278785, 279296, 280578, 287488, 289025, 290816, 293122, 293888, 294914, 307968, 308993, 311040, 312065, 314368},
                    {97, 40755, 0, 3, 5, 0, 8705, 16128, 23553, 28160, 28418, 30720, 33026, 34048, 36097, 38656, 45313, 45824, 50946, 53248, 57602, 66816, 73474, 76800, 81409, 83200, 83969, 87552, 88834, 89856, 97056, 97280, 98818, 102144, 102401, 105472, 109825, 112128, 113665, 118272, 119810, 121088, 126978, 134400, 135937, 143872, 147458, 152576, 158466, 162816, 166914, 172800, 176898, 180992, 183297, 185088, 188162, 192768, 194562, 200704, 201473, 210946, 216064, 218370, 224512, 227073, 232704, 234242, 236032, 236546, 239104, 242177, 246784, 250144, 250368, 251649, 255744, 257025, 257792, 259073, 260096, 262401, 263680, 269570, 271360, 273409, 273920, 276993, 278016, 281089, 281600, 283906, 291328, 294914, 298752, 299266, 307712},
                    {98, 39699, 0, 2, 6, 0, 9217, 16384, 23297, 26880, 31490, 32512, 32770, 33792, 35329, 37888, 41218, 43008, 47105, 48384, 50434, 54528, 61698, 66048, 67841, 69120, 71938, 76800, 80129, 86784, 91138, 97024, 99872, 100096, 104193, 105472, 107778, 108544, 110081, 114944, 121345, 123648, 134914, 140544, 143873, 151296, 153090, 158976, 164610, 169728, 174082, 179456, 182529, 183552, 184578, 188416, 189697, 190464, 194306, 197632, 200449, 201216, 202498, 208384, 208897, 217600, 217858, 223488, 226050, 231424, 232705, 233984, 234754, 236032, 236289, 239360, 242178, 243456, 248833, 252160, 254465, 259072, 260353, 262144, 264736, 264960, 268545, 270336, 273409, 273664, 274690, 275200, 277250, 282112, 286978, 301568, 305409, 306432},
                },
            }
        };
    }
}
