/*
 * Runs a side-scrolling flying game. The player drifts right under gravity and holds key bit 0x10
 * to spend energy on lift. The player lands on swaying platforms, which sink while occupied and
 * recharge energy, and collects coins until falling below y 0 or passing finishX. update() runs
 * fixed 33 ms steps through a state machine: 99 places the player, 100 shows instructions, 1
 * counts down, 2 is flying, 3 is standing, 5 is ending and 101 shows the result. Each step calls
 * updatePhysics, which moves the camera, obstacles, player, items and effects in that order, all
 * sharing 8.8 fixed-point positions. A child RunnerScene replays a rival's recorded keys as a
 * ghost while this scene records its own.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RunnerScene extends BaseCanvas implements GameListener {
    /**
     * Setup state: for one step, centres the player on the selected obstacle, then hands over to
     * STATE_INSTRUCTIONS.
     */
    private static final int STATE_PLACE_PLAYER = 99;
    /**
     * While in this state, render draws only the title screen, and any A or B press starts the
     * countdown (state 1).
     */
    private static final int STATE_INSTRUCTIONS = 100;
    /**
     * Final state: the HUD draws the summary and update returns resultCode on A or B.
     */
    private static final int STATE_RESULT = 101;
    private static final int SPRITE_FINISH = 131240;
    private static final int SPRITE_SKY = 65762;
    private static final int SPRITE_PLAYER = 65623;
    private static final int SPRITE_DIG_EFFECT = 65723;
    private static final int SPRITE_COUNTDOWN = 65759;
    private static final int SPRITE_BOOST = 65766;
    private static final int SPRITE_BOOST_FILL = 65767;
    private static final int SPRITE_HUD_BAND = 65764;
    private static final int SPRITE_FAR_LAYER = 65624;
    private static final int SPRITE_STRAND1 = 65626;
    private static final int SPRITE_CLOUD_LAYER1 = 65611;
    private static final int SPRITE_CLOUD_LAYER2 = 65617;
    private static final int SPRITE_STRAND2 = 65620;
    private static final int IMAGE_TITLE = 131198;
    private static final int IMAGE_CONTROLS = 131448;
    /**
     * Points per coin. In mode 1 this amount is subtracted from the stored score per coin and
     * added back when the summary is drawn.
     */
    private static final int COIN_VALUE = 100;
    /**
     * Full energy. Flying drains 2 units per ms, so 66 per 33 ms step, and a full tank lasts about
     * 152 steps (about 5 s) of held boost.
     */
    private static final int BOOST_ENERGY_CAP = 10000;
    /**
     * Item heights are offsets from groundY in 8.8 fixed point: -51200 is 200 px and -12800 is 50
     * px above groundY (negative y is up).
     */
    private static final int VERTICAL_RANGE_MIN = -51200;
    private static final int VERTICAL_RANGE_MAX = -12800;
    /**
     * Horizontal gap between consecutive items, 150 px to 300 px in 8.8 fixed point; randomRange
     * never returns the upper bound itself.
     */
    private static final int HORIZONTAL_GAP_MIN = 38400;
    private static final int HORIZONTAL_GAP_MAX = 76800;
    
    private Random random;
    /**
     * Used for title text and the result summary; the rival child is built with null here, so its
     * instructions and HUD paths must not be reached.
     */
    private Screen ui;
    private ObjectState player;
    /**
     * Ten reusable coin slots ordered from farthest ahead (index 0) to nearest (last index).
     * updateItems recycles the last one to the front once it falls behind.
     */
    private ObjectState[] items;
    /**
     * Set once the player drops below y 0. It freezes boost input, forces the falling sprite and
     * selects the falling summary.
     */
    private boolean falling;
    /**
     * Time at which the result state began; summary animations are timed from it.
     */
    private int resultTime;
    /**
     * Milliseconds survived, starting at -1 from reset and growing by 33 each step in states 2 and
     * 3. Negative values are shown and scored as 0.
     */
    private int distance;
    private int coinCount;
    /**
     * Start time of the countdown sprite shown in state 1.
     */
    private int pauseStartTime;
    private int phaseStartTime;
    /**
     * Position in milliseconds inside the flying animation. It rises while boosting and falls
     * otherwise, so the flight pose scrubs back and forth instead of looping.
     */
    private int progress;
    private boolean showMessage;

    /**
     * Base height for item placement, copied from player.y in initGame.
     */
    private int groundY;
    /**
     * Player y before this step's movement; moveObstacles uses it to tell a side hit from a
     * landing.
     */
    private int savedPlayerY;
    /**
     * Extra forward speed added to player.vx: +100 per boosting step up to 10000, -200 per
     * coasting step down to 0, and cleared on landing.
     */
    private int boostSpeed;
    public boolean followPlayer = true;
    /**
     * Record index (not array offset) of the obstacle the player stands on or starts from;
     * multiply by OBS_FIELDS to reach its fields.
     */
    private int selectedIndex;
    public int energy;
    /**
     * Horizontal camera lead set in setBounds as -width/4, which keeps the player a quarter screen
     * from the left edge.
     */
    private int cameraOffsetX;
    /**
     * Vertical camera shift equal to a quarter of the player's pixel y, so the view follows height
     * at reduced rate.
     */
    private int cameraOffsetY;

    /**
     * Hit box of frame 0 of the coin sprite, captured in spawnItems and shared by all items.
     */
    private int hitOffsetX;
    private int hitOffsetY;
    private int hitWidth;
    private int hitHeight;
    /**
     * Finish line x in 8.8 fixed point. Passing it ends the run without falling, and items beyond
     * it are not drawn.
     */
    private int finishX;

    /**
     * Handle of the boost trail effect, or -1 when none is active. It is only respawned when
     * Effects reports it inactive.
     */
    private int trailId;

    /**
     * Flat array of 100 obstacle records of OBS_FIELDS ints each. Type 0 marks an empty record,
     * which every loop skips.
     */
    public int[] obstacles;
    public int obstacleCount;
    // field offsets of one obstacle record in obstacles[]:
    private static final int OBS_FIELDS = 7;
    private static final int OF_TYPE      = 0;
    private static final int OF_ID        = 1;
    private static final int OF_X         = 2;
    private static final int OF_Y         = 3;
    private static final int OF_W         = 4;
    private static final int OF_H         = 5;
    private static final int OF_INIT_X    = 6;

    // sprite ids by [player 0 / rival 1][character][standing, landing, flying, falling]
    public int[][][] characterSprites = {{{65625, 65621, 65623, 65614}, {131077, 65776, 131075, 65775},
            {65779, 131074, 65777, 65782}, {65778, 65780, 131076, 131072}},
            {{131119, 131100, 131108, 131117}, {131109, 131113, 131114, 131104}, {131111, 131093, 131120, 131115},
            {131094, 131112, 131107, 131105}}};

    /**
     * Only stores the UI; all game state is built later by handleCommand(1) through initGame, and
     * loaded = false makes render show the loading screen until then.
     */
    public RunnerScene(Screen ui) {
        this.ui = ui;
        loaded = false;
    }

    private void spawnItems() {
        // When Guard reports suspension no items are created, so items stays null and updateItems
        // or drawItems would then fail.
        if (Guard.isSuspended()) {
            return;
        }
        int x = player.x;
        int id;
        // Mode 1 uses a different coin sprite; updateItems makes the same choice when recycling a
        // slot.
        if (mode == 1) {
            id = 131484;
        } else {
            id = 65604;
        }
        Sprite spr = getSprite(id);
        // The sprite is rewound so that its frame 0 can serve as the shared hit box and its
        // duration as the range of random animation offsets.
        spr.setTime(0);
        int n = spr.getDuration();
        hitOffsetX = spr.getFrame(0).x;
        hitOffsetY = spr.getFrame(0).y;
        hitWidth = spr.getFrame(0).width;
        hitHeight = spr.getFrame(0).height;
        items = new ObjectState[10];
        // Builds from the last slot down so x keeps growing, leaving items[0] farthest ahead,
        // which is the order updateItems expects.
        for (int i = items.length - 1; i >= 0; i--) {
            items[i] = new ObjectState();
            x += randomRange(HORIZONTAL_GAP_MIN, HORIZONTAL_GAP_MAX);
            int y = groundY + randomRange(VERTICAL_RANGE_MIN, VERTICAL_RANGE_MAX);
            items[i].x = x;
            items[i].y = y;
            items[i].spriteId = id;
            setItemState(items[i], 0);
            // Adds a random phase of 0 to n ms, so coins do not animate in lockstep.
            items[i].stateTime = items[i].stateTime + randomBelow(n);
        }
    }

    private void updateItems() {
        // Once the run is ending, coins are neither recycled nor collected.
        if (state == 5) {
            return;
        }
        // When the nearest coin is more than one screen width behind the player, that slot is
        // reused. Items shift up one place and the freed object becomes the new farthest item, one
        // random gap beyond the previous front.
        if ((items[items.length - 1].x >> 8) < (player.x >> 8) - width) {
            ObjectState t = items[items.length - 1];
            for (int i = items.length - 1; i > 0; i--) {
                items[i] = items[i - 1];
            }
            items[0] = t;
            items[0].x = items[1].x + randomRange(HORIZONTAL_GAP_MIN, HORIZONTAL_GAP_MAX);
            items[0].y = groundY + randomRange(VERTICAL_RANGE_MIN, VERTICAL_RANGE_MAX);
            setItemState(items[0], 0);
            int id = 65604;
            if (mode == 1) {
                id = 131484;
            }
            items[0].spriteId = id;
        }
        // Player and item boxes are both turned into screen coordinates with the same +2 shift
        // drawPlayer uses, so the hit test matches what is drawn.
        int px = (player.x >> 8) + 2 - cameraX;
        int py = (player.y >> 8) + 2 - cameraY;
        for (int i = 0; i < items.length; i++) {
            int ix = (items[i].x >> 8) - cameraX;
            int iy = (items[i].y >> 8) - cameraY;
            // Only state 0 items can be collected. A hit switches the item to the dig effect
            // sprite in state 1 and counts a coin, so one coin cannot score twice.
            if (items[i].state == 0 && Collision.intersects(ix +  hitOffsetX, iy + hitOffsetY, hitWidth, hitHeight, px + getPlayerOffsetX(0), py + getPlayerOffsetY(0), getPlayerWidth(0), getPlayerHeight(0))) {
                if (demo == false) {
                    int eid = Effects.spawn(4, items[i].x, items[i].y, hitWidth << 8, hitHeight << 8);
                    if (player.vy != 0) {
                        // The burst is given horizontal motion and the player's vertical speed
                        // only when the player is moving vertically.
                        Effects.setMotion(eid, MathUtil.toFixed(10), player.vy, 50);
                    }
                }
                items[i].spriteId = SPRITE_DIG_EFFECT;
                setItemState(items[i], 1);
                coinCount++;
                resetCounter();
            } else if (items[i].state == 1) {
                Sprite effect = SpriteCache.getInstance().get(SPRITE_DIG_EFFECT, false);
                effect.setTime(getItemAge(items[i]));
                if (Coords.isAnimationDone(effect) == true) {
                    items[i].state = 2;
                }
            }
        }
    }

    private void drawItems(Graphics g) {
        for (int i = 0; i < items.length; i++) {
            // Collected coins (state 2) are skipped, while coins in state 1 still draw their dig
            // effect.
            if (items[i].state == 2) {
                continue;
            }
            int x = items[i].x >> 8;
            int y = items[i].y >> 8;
            int drawX = x - cameraX;
            int drawY = y - cameraY;
            // Drawn only when the hit box overlaps the screen and the item lies left of the finish
            // line's screen x.
            if (Collision.intersects(drawX + hitOffsetX, drawY + hitOffsetY, hitWidth, hitHeight, 0, 0, width, height) && (finishX >> 8) - cameraX > drawX) {
                drawSprite(g, items[i].spriteId, drawX, drawY - cameraOffsetY, getItemAge(items[i]));
            }
        }
    }
    public final int getLoadPercent() {
        // Reports 100 before loading finishes and 0 after.
        if (!loaded) {
            return 100;
        }
        return 0;
    }

    public final void handleCommand(int cmd) {
        switch (cmd) {
            // Command 1 builds the game once. It initialises this scene and the rival child, then
            // reset starts replay or recording before loaded is set. Repeats are ignored until
            // release clears loaded.
            case 1:
                if (!loaded) {
                    initGame();
                    if (child != null) {
                        child.initGame();
                    }
                    reset();
                    loaded = true;
                }
                break;
            case 2:
                // Every sprite and image id the scene uses, queued so SpriteCache loads them in
                // one batch; an id added elsewhere in the class must also be listed here.
                int[] cache = {131381,131380,131101,131095,131118,131099,131106,131092,131175,131185,131194,131182,131170,131195,
                    65640,65639,65641,65643,
                    65625,65621,65623,65614,131077,65776,131075,65775,65779,131074,65777,65782,65778,65780,131076,131072,131119,131100,131108,131117,131109,131113,131114,131104,131111,131093,131120,131115,131094,131112,131107,131105,
                    131484,65604,65723,65759,SPRITE_FAR_LAYER,65617,65626,65611,65620,SPRITE_FINISH,
                    65612,65618,65616,65619,65622,65613,
                    65766,65767,65762,65764,131178,131197,131198,131448,131181,
                    65615,65768,65760,65722
                };
                SpriteCache.getInstance().load(cache);
                SpriteCache.getInstance().loadPending();
                break;
            default:
                // Any other command is passed to SpriteCache, presumably to let it finish loading.
                SpriteCache.getInstance().process(cmd);
                break;
        }
    }

    private void updateInput() {
        switch (state) {
            case 2:
            case 3:
                // Only in states 2 and 3 do the keys come from, or go to, the replay. The demo
                // scene reads the next recorded keys, and the main scene records its own only when
                // a rival child exists.
                if (demo) {
                    keys = replay.readInput();
                } else {
                    if (child != null) {
                        replay.recordInput(keys);
                    }
                }
                break;
        }
        // Saving the keys as prevKeys lets update clear a key held since the last frame and lets
        // updatePlayer read the boost bit.
        prevKeys = keys;
    }
    
    private void updatePhysics() {
        // The order matters. The camera follows the player's position from the previous step,
        // obstacles move and may carry or catch the player, then the player moves. Items, effects
        // and timers run only in the non-demo scene.
        updateCamera();
        moveObstacles(33);
        updatePlayer(33);
        if (demo == false) {
            updateItems();
            Effects.update(33);
            tickTimers(33);
            // Clears the stale handle, so the next boost spawns a new trail.
            if (!Effects.isActive(trailId)) {
                trailId = -1;
            }
        }
    }

    public final int update(int dt) {
        if (demo == false) {
            // Key bit 0x20 is accepted for one frame only: if it was set last frame it is cleared
            // now.
            if ((prevKeys & 0x20) != 0) {
                keys = keys & ~0x20;
            }
            // A queued command is consumed once. Command 9 leaves the scene with code 1, and 50 or
            // 53 act like a 0x20 key press.
            if  (pendingCommand != -1) {
                int command = pendingCommand;
                applyPendingState();
                if (command == 9) {
                    return 1;
                }
                if (command == 50 || command == 53) {
                    keys = keys | 0x20;
                }
            }
            // The rival child steps with the same dt before this scene, but only while a rival is
            // selected.
            if (child != null && session.ghostScore != -1) {
                child.update(dt);
            }
        }
        advance(dt);
        // Fixed 33 ms simulation steps, as many as advance(dt) made available, so game speed does
        // not depend on frame rate.
        while (hasFrames()) {
            time += 33;
            switch (state) {
                case 1:
                    updatePhysics();
                    // The countdown ends when the SPRITE_COUNTDOWN animation has played, and
                    // both scenes start flying on the same step.
                    if (elapsedTime() > SpriteCache.getInstance().get(SPRITE_COUNTDOWN, false).getDuration()) {
                        startJump();
                        if (child != null) {
                            child.startJump();
                        }
                    }
                    break;
                case 2:
                case 3:
                    distance += 33;
                    updateInput();
                    updatePhysics();
                    // Crossing y 0 with the player's bottom edge is a fall. The player is moved
                    // fully above y 0 and the ending state begins; the demo scene never falls this
                    // way.
                    if (player.y + (getPlayerHeight(0) << 8) > 0 && demo == false) {
                        player.y = -getPlayerHeight(0) << 8;
                        falling = true;
                        setState(5);
                        if (demo == false) {
                            Text.playSound(65550, 1);
                            Text.vibrate(1500);
                        }
                    }
                    // Reaching finishX ends the run as a finish, unless this step already set a
                    // fall.
                    if (player.x > finishX && state != 5) {
                        setState(5);
                        if (demo == false) {
                            Text.playSound(65549, 1);
                        }
                    }
                    break;
                case 5:
                    if (falling) {
                        updatePhysics();
                        // After a fall, the result appears once the falling sprite has played
                        // through. Score -1 marks the run as not finished.
                        if (elapsedTime() >= getSprite(player.spriteId).getDuration()) {
                            setState(STATE_RESULT);
                            stateChanged = true;
                            resultTime = time;
                            if (demo == false) {
                                session.coins = coinCount;
                                session.score = -1;
                                Coords.award(0, 100);
                            }
                        }
                    } else {
                        updatePhysics();
                        // A finish waits 500 ms before the result. Example in mode 1: distance
                        // 12000 with 5 coins stores 12000 - 5*100 = 11500, and the summary adds
                        // 500 back to show 12000.
                        if (elapsedTime() >= 500) {
                            int score;
                            if ((score = distance) < 0) {
                                score = 0;
                            }
                            if (demo == false) {
                                session.coins = coinCount;
                                session.score = score;
                                if (mode == 1) {
                                    session.score = session.score - coinCount * COIN_VALUE;
                                }
                                Coords.award(coinCount, 100);
                            }
                            setState(STATE_RESULT);
                            stateChanged = true;
                            resultTime = time;
                        }
                    }
                    break;
                case STATE_PLACE_PLAYER:
                    player.vx = 0;
                    player.vy = 0;
                    rewindIntroSprite();
                    // Starting x is the centre of the selected obstacle: OF_X is already fixed
                    // point, while OF_W is in pixels and is shifted by 8 before halving.
                    player.x = obstacles[selectedIndex * OBS_FIELDS + OF_X] + ((obstacles[selectedIndex * OBS_FIELDS + OF_W] << 8) / 2);
                    updatePhysics();
                    setState(STATE_INSTRUCTIONS);
                    stateChanged = true;
                    break;
                case STATE_INSTRUCTIONS:
                    updateInput();
                    pollMenuKeys();
                    // A press of A or B starts the countdown. Both start times are stamped so the
                    // HUD band and countdown animate from zero.
                    if (pressedA || pressedB) {
                        pauseStartTime = time;
                        phaseStartTime = time;
                        setState(1);
                        stateChanged = true;
                    }
                    break;
                case STATE_RESULT:
                    updateInput();
                    pollMenuKeys();
                    if (demo == false) {
                        if (pressedA || pressedB) {
                            // Only the main scene leaves the game here; the demo scene stays in
                            // its result state.
                            return resultCode;
                        }
                    }
                    break;
            }
        }
        if (demo == false) {
            // stateChanged is set on every change of phase, so the music for the new state starts
            // once after the step loop.
            if (stateChanged) {
                playEndSound();
                stateChanged = false;
            }
        }
        return -1;
    }

    private void startJump() {
        setState(2);
    }

    private void drawTitle(Graphics g) {
        String title = Text.get(115);
        drawText(g, title, IMAGE_TITLE, IMAGE_CONTROLS, ui);
    }

    private void drawBackground(Graphics g) {
        if (Guard.isSuspended()) {
            return;
        }
        // Four background layers. The first two scroll at 1/8 and 1/4 of the player's pixel x
        // (cameraX - cameraOffsetX), and the last two are fixed. Each drawn tile starts one tile
        // width left of the scroll remainder so the left edge is covered. Example: x 1000 and a
        // tile 64 wide give 1000 >> 3 = 125, 125 % 64 = 61, so the first tile starts at -125.
        Sprite spr = getSprite(SPRITE_FAR_LAYER);
        spr.setTime(time);
        for (int x = -(spr.getWidth() + (cameraX - cameraOffsetX >> 3) % spr.getWidth()); x < width; x = x + spr.getWidth()) {
            spr.draw(g, x, height - cameraOffsetY);
        }
        spr = getSprite(SPRITE_CLOUD_LAYER2);
        spr.setTime(time);
        for (int x = -(spr.getWidth() + (cameraX - cameraOffsetX >> 2) % spr.getWidth()); x < width; x = x + spr.getWidth()) {
            spr.draw(g, x, height - cameraOffsetY);
        }
        spr = getSprite(SPRITE_STRAND1);
        spr.setTime(time);
        for (int x = 0; x < width; x += spr.getWidth()) {
            spr.draw(g, x, height - cameraOffsetY);
        }
        spr = getSprite(SPRITE_CLOUD_LAYER1);
        spr.setTime(time);
        for (int x = 0; x < width; x += spr.getWidth()) {
            spr.draw(g, x, height - cameraOffsetY);
        }
    }

    /**
     * Height of the band at the bottom of the screen that front obstacle sprites are clipped to.
     * It grows with cameraOffsetY.
     */
    private int getGroundHeight() {
        return getSprite(SPRITE_STRAND1).getHeight() + cameraOffsetY;
    }

    private void drawGround(Graphics g) {
        Sprite strand2 = getSprite(SPRITE_STRAND2);
        for (int x = 0; x < width; x += strand2.getWidth()) {
            drawSprite(g, SPRITE_STRAND2, x, height - cameraOffsetY, time);
        }
    }

    public final void render(Graphics g) {
        // The instructions state replaces the whole scene with the title screen.
        if (state == STATE_INSTRUCTIONS) {
            drawTitle(g);
            return;
        }
        g.setColor(16777215);
        g.fillRect(originX, originY, width, height);
        if (loaded == false) {
            drawLoading(g);
            return;
        }
        // Layers are drawn back to front: background, back obstacle sprites, the trail effect, the
        // player and ghost, coins and other effects. The front obstacle sprites are clipped to the
        // ground band so they overlap the player only there. Then come the ground strip, the
        // finish column and the HUD.
        drawBackground(g);
        drawObstacles(g, false);    
        Effects.draw(g, 1, trailId, -cameraX, - cameraY - cameraOffsetY);
        drawPlayer(g);
        drawItems(g);
        Effects.draw(g, 2, -1, - cameraX, - cameraY - cameraOffsetY);
        g.setClip(0, height - getGroundHeight(), width, getGroundHeight());
        drawObstacles(g, true);
        g.setClip(0, 0, width, height);
        drawGround(g);
        Sprite ground = getSprite(SPRITE_FINISH);
        // Tiles the finish sprite vertically at the finish line's screen x, starting two tile
        // heights below -cameraY and going up until it is above the top.
        for (int y = -cameraY + (ground.getHeight() * 2); y > -ground.getHeight(); y = y - ground.getHeight()) {
            ground.setTime(time);
            ground.draw(g, (finishX >> 8) - cameraX, y);
        }
        drawHud(g);
    }

    public final void reset() {
        // Scores are zeroed for a new run, and the rival choice is written back unless it was 0.
        int ghostScore = session.ghostScore;
        session.score = 0;
        if (ghostScore != 0) {
            session.ghostScore = ghostScore;
        }
        progress = 0;
        trailId = -1;
        stateChanged = true;
        showMessage = true;
        // distance starts at -1, so the first 33 ms step makes it 32, and score clamps treat the
        // starting value as 0.
        distance = -1;
        falling = false;
        SpriteCache.getInstance().get(SPRITE_COUNTDOWN, false).resetTime(0);
        // The demo (rival) scene plays back the stored rival replay. The main scene resets its
        // child and records fresh keys, and only when a child exists.
        if (demo) {
            replay.startPlayback(session.getGhostRecording());
        } else {
            if (child != null) {
                child.reset();
                session.resetRecording();
                replay.startRecording(session.getRecording());
            }
        }
    }

    private void generateObstacles() {
        obstacleCount = 0;
        // Always exactly 100 records. Every loop over obstacles hard-codes 100, so the size and
        // those loops must change together.
        obstacles = new int[(OBS_FIELDS * 100)];
        int type;
        int n = 0;
        // Seeded from the level, so the same level always produces the same obstacle layout.
        Random r = new Random(level);
        for (int p = 0; p < 100; p++) {
            int weight1;
            int weight2;
            // The weights make the type split depend on the level. Example for level 1: v is drawn
            // in 0..89, and 0..19 gives type 1, 20..49 type 2 and 50..89 type 3.
            switch (level) {
                case 1:
                    weight1 = 20;
                    weight2 = 40;
                    break;
                case 2:
                    weight1 = 30;
                    weight2 = 30;
                    break;
                case 3:
                    weight1 = 30;
                    weight2 = 20;
                    break;
                case 4:
                    weight1 = 60;
                    weight2 = 10;
                    break;
                default:
                    weight1 = 10;
                    weight2 = 50;
                    break;
            }
            int v = r.nextInt(weight1 + 30 + weight2);
            if (v < weight1) {
                type = 1;
            } else if (v < weight1 + 30) {
                type = 2;
            } else {
                type = 3;
            }
            int sid = getObstacleSprite(type, false);
            Frame f = getSprite(sid).getFrame(0);
            obstacles[n + OF_TYPE] = type;
            // Shift binds looser than +, so the whole pixel sum is converted to fixed point. Gaps
            // widen with p: p = 10 lies at 1300 + 100 + f.x px and p = 11 at 1430 + 121 + f.x px.
            obstacles[n + OF_X] = (p * 130) + (p * p) +  f.x << 8;
            obstacles[n + OF_Y] = f.y << 8;
            // The collision width is 4/5 of the frame width in pixels, for example 50 becomes 40.
            // Height and width stay in pixels, while OF_X and OF_Y are fixed point.
            obstacles[n + OF_W] = (f.width) * 4 / 5;
            obstacles[n + OF_H] = f.height;
            // The rest x that moveObstacles sways around. It also offsets each obstacle's
            // animation time in drawObstacles so they do not animate in step.
            obstacles[n + OF_INIT_X] = obstacles[n + OF_X];
            obstacles[n + OF_ID] = obstacleCount++;
            n = n + OBS_FIELDS;
        }
    }

    /**
     * t selects the front sprite set; the back set is drawn first and the front set later inside
     * the ground clip.
     */
    private void drawObstacles(Graphics g, boolean t) {
        int n = 0;
        for (int p = 0; p < 100; p++) {
            int sid = getObstacleSprite(obstacles[n + OF_TYPE], t);
            Sprite o = getSprite(sid);
            if (obstacles[n + OF_TYPE] == 0){
                n = n + OBS_FIELDS;
                continue;
            }
            int x = obstacles[n + OF_X] >> 8;
            if (x + o.getWidth() <= 0 && x - o.getWidth() >= width) {
                n = n + OBS_FIELDS;
                continue;
            }
            // The stored y is moved by the sprite's anchor before drawing, and the camera's
            // vertical offset is applied the same way as for the player.
            int y = (obstacles[n + OF_Y] >> 8) + o.getAnchorY();
            int w = obstacles[n + OF_W];
            int h = obstacles[n + OF_H];
            int drawX = x - cameraX;
            int drawY = y - (cameraY + cameraOffsetY);
            // The demo scene only outlines each collision box in red instead of drawing sprites.
            if (demo) {
                g.setColor(16711680);
                g.drawRect(drawX, drawY - h, w, h);
            } else {
                drawSprite(g, sid, drawX, drawY, time + obstacles[n + OF_INIT_X]);
            }
            n = n + OBS_FIELDS;
        }
    }
    /**
     * Maps type 2 and 3 to their own sprites and all other types to a default, with separate back
     * (t false) and front (t true) ids.
     */
    private static int getObstacleSprite (int type, boolean t) {
        int sid;
        if (t) {
            switch(type) {
                case 2:
                    sid = 65618;
                    break;
                case 3:
                    sid = 65616;
                    break;
                default:
                    sid = 65612;
                    break;
            }
        } else {
            switch(type) {
                case 2:
                    sid = 65622;
                    break;
                case 3:
                    sid = 65613;
                    break;
                default:
                    sid = 65619;
                    break;
            }
        }
        return sid;
    }
    private void moveObstacles(int dt) {
        int px = player.x >> 8;
        int py = player.y >> 8;
        int n = 0;
        for (int i = 0; i < 100; i++) {
            if (obstacles[n + OF_TYPE] == 0) {
                n = n + OBS_FIELDS;
                continue;
            }
            int savedX = 0;
            // While the player stands on the selected obstacle or counts down, the player's offset
            // from it is kept. In state 3 the player is carried along with the sway.
            if (state == 3 || state == 1) {
                if (i == selectedIndex) {
                    savedX = player.x - obstacles[n + OF_X];
                }
            }
            int id = obstacles[n + OF_ID];
            // sideways sway around the initial position
            obstacles[n + OF_X] = obstacles[n + OF_INIT_X] + (SineTable.sin(time * (6 + (id * 13 & 7))) * 20 >> 7);
            if (state == 3) {
                if (i == selectedIndex) {
                    player.x = obstacles[n + OF_X] + savedX;
                }
            }
            int x = obstacles[n + OF_X] >> 8;
            int y = obstacles[n + OF_Y] >> 8;
            int w = obstacles[n + OF_W];
            int h = obstacles[n + OF_H];
            int sid = getObstacleSprite(obstacles[n + OF_TYPE], false);
            Frame f = getSprite(sid).getFrame(0);
            // Obstacles react only while the player flies. Any obstacle below its rest height
            // rises by 640 * 33 >> 8 = 82 units (about 0.3 px) per step, stops at rest height, and
            // pushes the player up if the player's bottom edge would be below its top.
            if (state == 2) {
                if (y > f.y) {
                    obstacles[n + OF_Y] += -640 * dt >> 8;
                    if (obstacles[n + OF_Y] < (f.y) << 8) {
                        obstacles[n + OF_Y] = (f.y) << 8;
                    }
                    y = obstacles[n + OF_Y] >> 8;
                    if (player.y + (getPlayerHeight(0) << 8) > obstacles[n + OF_Y]) {
                        player.y = obstacles[n + OF_Y] - (getPlayerHeight(0) << 8);
                        py = player.y >> 8;
                    }
                }
                // On contact, horizontal speed stops. If the player's bottom edge was below the
                // top before this step and the obstacle sits above its rest height, the player is
                // pushed to the obstacle's left edge. Otherwise the player lands on top and enters
                // state 3 on this obstacle.
                if (Collision.intersects(x, y, w, h, px + getPlayerOffsetX(0), py + getPlayerOffsetY(0), getPlayerWidth(0), getPlayerHeight(0))) {
                    player.vx = 0;
                    if ((savedPlayerY >> 8) + (getPlayerHeight(0)) > y && y < f.y) {
                        player.x = x << 8;
                    } else {
                        player.y = y - getPlayerHeight(0) << 8;
                        setState(3);
                        selectedIndex = i;
                        if (demo == false) {
                            // Landing dust spawned at the player's feet, the player's width across
                            // and 1/16 of that high.
                            Effects.spawn(1, player.x, player.y + (getPlayerHeight(0) << 8), getPlayerWidth(0) << 8, (getPlayerWidth(0) << 8) >> 4);
                        }
                    }
                }
            }
            n = n + OBS_FIELDS;
        }
    }
    private void initRun() {
        // Obstacles must exist before the player is placed, because the start y is read from
        // obstacle 0.
        generateObstacles();
        followPlayer = true;
        selectedIndex = 0;
        setState(STATE_PLACE_PLAYER);
        updatePlayerFrame();
        player.x = 0;
        // The player starts with their bottom edge on obstacle 0's top. State 99 then moves them
        // to its centre.
        player.y = obstacles[selectedIndex * OBS_FIELDS + OF_Y] - (getPlayerHeight(0) << 8);
        savedPlayerY = player.y;
        cameraOffsetY = player.y >> 8 >> 2;
        player.vx = 0;
        player.vy = 0;
        coinCount = 0;
        // Each run starts with full boost energy.
        energy = BOOST_ENERGY_CAP;
    }

    private void updatePlayer(int dt) {
        // Saves the pre-move y for the side-or-top landing test in moveObstacles.
        savedPlayerY = player.y;
        switch (state) {
            case 1:
                break;
            case 2:
            case 5:
                if (!falling) {
                    // Boost needs energy and key bit 0x10. Each 33 ms step adds 6912 * 33 >> 8 =
                    // 891 of upward speed against 3328 * 33 >> 8 = 429 of gravity. In state 5 the
                    // boost still works but energy is not drained.
                    if (energy > 0 && ((prevKeys & 0x10) != 0)) {
                        boostSpeed += 100;
                        player.vy = player.vy - (6912 * dt >> 8);
                        if (state != 5) {
                            energy -= 2 * dt;
                        }
                        if (demo == false && !Effects.isActive(trailId)) {
                            // The trail is placed at the centre of frame 1 of the current sprite
                            // and moves with fixed motion. Frame 1 is used rather than the cached
                            // frame-0 box.
                            trailId = Effects.spawn(0, player.x + (getPlayerOffsetX(1) + (getPlayerWidth(1) >> 1) << 8), player.y + (getPlayerOffsetY(1) + (getPlayerHeight(1) >> 1) << 8), getPlayerWidth(1) << 8, getPlayerHeight(1) << 8);
                            Effects.setMotion(trailId, -MathUtil.FIXED_ONE, MathUtil.FIXED_ONE << 1, 60);
                        }
                        progress += dt;
                        boostSpeed = Math.min(boostSpeed, 10000);
                    } else {
                        if (demo == false) {
                            Effects.stop(trailId);
                        }
                        progress = progress - dt;
                        boostSpeed = boostSpeed - 200;
                        boostSpeed = Math.max(0, boostSpeed);
                    }
                    // Keeps the flight animation time inside the sprite so drawPlayer never runs
                    // past its last frame.
                    progress = Interp.clamp(progress, 0, getSprite(player.spriteId).getDuration() - 1);
                    player.vy = player.vy + (3328 * dt >> 8);
                    // Forward speed is reset every step from boostSpeed. Example at boostSpeed 0:
                    // 5888 * 33 >> 8 = 759 units, about 3 px per step.
                    player.vx =  5888 + boostSpeed;
                    player.x =  player.x + (player.vx * dt >> 8);
                    // y is never below -55000 (about -215 px), which caps how high the player can
                    // fly.
                    player.y =  Math.max(player.y + (player.vy * dt >> 8), -55000);
                    // Both speeds lose 3% per step; vx is rebuilt next step anyway, so this damps
                    // vy only.
                    player.vx =  player.vx * 97 / 100;
                    player.vy =  player.vy * 97 / 100;
                } else {
                    // Once falling, boost is disabled and the energy bar empties.
                    energy = 0;
                }
                break;
            case 3:
                player.vx = 0;
                player.vy = 0;
                boostSpeed = 0;
                // While standing, the platform sinks by 82 units per step with the player on it.
                // Energy recharges at the same rate it drains while flying.
                if ( followPlayer) {
                    obstacles[selectedIndex * OBS_FIELDS + OF_Y] = obstacles[selectedIndex * OBS_FIELDS + OF_Y] + (640 * dt >> 8);
                    player.y = obstacles[selectedIndex * OBS_FIELDS + OF_Y] - (getPlayerHeight(0) << 8);
                }
                energy += 2 * dt;
                energy = Interp.clamp(energy, 0, BOOST_ENERGY_CAP);
                // Takeoff needs the boost key and a non-negative distance, so no takeoff happens
                // before the run has started counting. The player is moved down one pixel as they
                // leave.
                if ((prevKeys & 0x10) != 0 && distance >= 0) {
                    setState(2);
                    player.y = player.y + 256;
                }
                break;
        }
        // Keeps the trail attached to the player every step, including while standing.
        if (demo == false && !falling) {
            Effects.setPosition(trailId, player.x + (getPlayerOffsetX(1) + (getPlayerWidth(1) >> 1) << 8), player.y + (getPlayerOffsetY(1) + (getPlayerHeight(1) >> 1) << 8));
        }
        updatePlayerFrame();
    }
    
    private void updateCamera() {
        // cameraX keeps the player a quarter screen from the left, since cameraOffsetX is
        // -width/4. cameraY is fixed at -3/4 of the screen height, for example -240 for a height
        // of 320. cameraOffsetY adds a quarter of the player's pixel y.
        cameraX = (player.x >> 8)  + cameraOffsetX;
        cameraY = height / 4 - height;
        cameraOffsetY = player.y >> 8 >> 2;
    }
    
    private void drawHud(Graphics g) {
        if (Guard.isSuspended()) {
            return;
        }
        // The energy gauge is centred on the player's screen height, half a player frame below the
        // player's top.
        int y = (player.y >> 8) + 2 - cameraY - cameraOffsetY;
        y = y + (getSprite(SPRITE_PLAYER).getFrame(0).height >> 1);
        drawSprite(g, SPRITE_BOOST, 0, y, time);
        Sprite spr = getSprite(SPRITE_BOOST_FILL);
        // p is the visible fill height for the current energy. The clip keeps the fill's bottom
        // edge at y plus half the sprite height and reveals p pixels above it, so the bar empties
        // from the top.
        int p = Interp.map(0, spr.getHeight(), energy, 0, 10000, false);
        g.setClip(0, y - (spr.getHeight() >> 1) + spr.getHeight() - p, width, p);
        spr.paint(0, y);
        g.setClip(0, 0, width, height);
        spr = getSprite(SPRITE_SKY);
        for (int x = 0; x < width; x = x + spr.getWidth()) {
            spr.paint(x, 0);
        }
        // The coin counter is hidden on the result screen, where the summary shows its own values.
        if (this.state != 101) {
            Coords.drawCoins(g, coinCount);
        }
        int score;
        if ((score = distance) < 0) {
            score = 0;
        }
        Coords.drawDistance(g, score);
        // showMessage is set by reset and never cleared here, so the band and text 34 are drawn on
        // every HUD frame, timed from phaseStartTime.
        if (showMessage) {
            spr = SpriteCache.getInstance().get(SPRITE_HUD_BAND, false);
            spr.setTime(time - phaseStartTime);
            ui.drawString(g, Text.get(34), width >> 1, height 
            + spr.getFrame(0).y
            + spr.getFrame(0).height 
            + spr.getOffsetY(), Graphics.BASELINE | Graphics.HCENTER);
            spr.paint(width >> 1, height);
        }
        if (getState() == 1) {
            spr = SpriteCache.getInstance().get(SPRITE_COUNTDOWN, false);
            spr.setTime(time - pauseStartTime);
            spr.paint(width >> 1, height >> 1);
        }
        // Summary variant depends on fall or finish and on mode. Mode 1 adds the coin points back
        // to the stored score and passes no rival score, while other modes pass the rival's score
        // and coins.
        if (this.state == 101) {
            if (falling) {
                switch (mode) {
                    case 1:
                        Coords.drawResults(g, ui, -1, session.ghostScore, session.character, session.ghostCharacter, time - resultTime, true, true);
                        break;
                    default:
                        Coords.drawResults(g, ui, -1, session.ghostScore, session.character, session.ghostCharacter, session.bestScore, session.bestCount, time - resultTime, session.ghostScore != -1, false);
                        break;    
                }
            } else {
                switch (mode) {
                    case 1:
                        Coords.drawResults(g, ui, session.score + coinCount * COIN_VALUE, session.ghostScore, session.character, session.ghostCharacter, time - resultTime, true, true);
                        break;
                    default:
                        Coords.drawResults(g, ui, session.score, session.ghostScore, session.character, session.ghostCharacter, session.bestScore, session.bestCount, time - resultTime, session.ghostScore != -1, false);
                        break;
                }
            }
        }
    }
    /**
     * Index 0 returns the hit box cached from SPRITE_PLAYER frame 0 in initGame. Any other index
     * reads that frame of the current sprite.
     */
    private int getPlayerOffsetX(int n) {
        if (n == 0) {
            return player.offsetX;
        }
        return getSprite(player.spriteId).getFrame(n).x;
    }
    private int getPlayerOffsetY(int n) {
        if (n == 0) {
            return player.offsetY;
        }
        return getSprite(player.spriteId).getFrame(n).y;
    }
    private int getPlayerWidth(int n) {
        if (n == 0) {
            return player.width;
        }
        return getSprite(player.spriteId).getFrame(n).width;
    }
    private int getPlayerHeight(int n) {
        if (n == 0) {
            return player.height;
        }
        return getSprite(player.spriteId).getFrame(n).height;
    }
    private void drawPlayer(Graphics g) {
        // The rival ghost is drawn first, using this scene's camera with the vertical offset added
        // in, so it sits behind the player.
        if (child != null && session.ghostScore != -1) {
            child.setCamera(cameraX, cameraY + cameraOffsetY);
            child.drawGhost(g);
        }
        int x = (player.x >> 8) + 2 - cameraX;
        int y = (player.y >> 8) + 2 - cameraY;
        int time = 0;
        // Flying uses progress as the animation time. A fall on the result screen uses a fixed
        // 5000 so the pose does not replay, and other states use the time since the last state
        // change.
        if (state == 2) {
            time = progress;
        } else if (falling && state == 101) {
            time = 5000;
        } else {
            time = elapsedTime();
        }
        drawSprite(g, player.spriteId, x, y - cameraOffsetY, time);
    }
    /**
     * Called on the child with the parent's camera already set, which includes the vertical
     * offset, so no cameraOffsetY is subtracted here.
     */
    public final void drawGhost(Graphics g) {
        int x = (player.x >> 8) + 2 - cameraX;
        int y = (player.y >> 8) + 2 - cameraY;
        int time = 0;
        if (state == 2) {
            time = progress;
        } else {
            time = elapsedTime();
        }
        drawSprite(g, player.spriteId, x, y, time);
    }

    private void updatePlayerFrame() {
        int id = player.spriteId;
        int n = 0;
        int m = 0;
        // The demo scene uses the rival's sprite set (row 1) and character; the main scene uses
        // row 0 and the player's character. A value of -1 leaves the sprite unchanged.
        if (demo) {
            n = 1;
            m = session.ghostCharacter;
        } else {
            n = 0;
            m = session.character;
        }
        if (m == -1) {
            return;
        }
        // Once the falling sprite is set it never changes again.
        if (id == characterSprites[n][m][3]) {
            return;
        }
        int nid = id;
        if (state == 3) {
            // After landing, the landing sprite plays for its full duration before switching to
            // standing. A player already standing stays standing.
            if (id != characterSprites[n][m][0] && elapsedTime() < getSprite(characterSprites[n][m][1]).getDuration()) {
                nid = characterSprites[n][m][1];
            } else {
                nid = characterSprites[n][m][0];
            }
        } else if (state == 2) {
            nid = characterSprites[n][m][2];
        } else if (state == 5 && falling) {
            nid = characterSprites[n][m][3];
        } else if (state == STATE_PLACE_PLAYER) {
            nid = characterSprites[n][m][0];
        }
        // While falling, any change is forced to the falling sprite, and no change keeps the
        // current one.
        if (falling) {
            if (nid == id) {
                return;
            }
            nid = characterSprites[n][m][3];
        }
        player.spriteId = nid;
    }

    public final void initialize(int x, int y) {
        super.initialize(x, y);
        // Sets up the shared Effects pool. Only the main scene creates a rival child, and that
        // child never creates one of its own.
        Effects.init(256, 8);
        if (demo == false) {
            setChild(new RunnerScene(null));
        }
    }

    private void initGame() {
        // Under Guard lock nothing is built and player stays null.
        if (Guard.isLocked()) {
            return;
        }
        // The level seeds coin placement and sets the finish line. Example: level 1 gives 512000 +
        // 128000 = 640000, that is 2500 px.
        random = new Random(level);
        finishX = 512000 + 128000 * level;
        player = new ObjectState();
        updatePlayerFrame();
        // Every character shares one hit box, taken once from SPRITE_PLAYER frame 0 whatever
        // sprite the player shows.
        Frame f =  getSprite(SPRITE_PLAYER).getFrame(0);
        player.offsetX = f.x;
        player.offsetY = f.y;
        player.width = f.width;
        player.height = f.height;
        groundY = player.y;
        // spawnItems needs random and groundY, and initRun needs player, so the order of these
        // calls matters.
        setTitle(ui, 122);
        spawnItems();
        initRun();
    }

    public final int getState() {
        return state;
    }

    public final void release() {
        // Clearing loaded makes the next command 1 rebuild everything; until then render shows the
        // loading screen.
        loaded = false;
        random = null;
        player = null;
        trackCache = null;
        items = null;
        obstacles = null;
        SpriteCache.getInstance().clear();
    }

    private static void rewindIntroSprite() {
        SpriteCache.getInstance().get(131181, false).resetTime(0);
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        cameraOffsetX = -(width) / 4;
    }

    public final void setPlayerX(int x) {
        player.x = x;
    }

    public final void setPlayerY(int y) {
        if (Guard.isSuspended()) {
            return;
        }
        player.y = y;
    }

    private int randomBelow(int x) {
        // Returns a value from 0 to x inclusive because x is raised by one first. Inputs below 0
        // return 0.
        if (++x <= 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % x;
    }

    private int randomRange(int min, int max) {
        // Draws from min up to max - 1; max must be greater than min or Random.nextInt throws.
        return min + random.nextInt(max - min);
    }

    private void setItemState(ObjectState o, int state) {
        // Stamps the state change time so getItemAge measures from it.
        o.state = state;
        o.stateTime = time;
    }

    private int getItemAge(ObjectState o) {
        int time;
        // Clamps to 0, so items given a random phase ahead of the current time start at their
        // first frame.
        if ((time = this.time - o.stateTime) < 0) {
            time = 0;
        }
        return time;
    }

    private void playEndSound() {
        if (Guard.isLocked()) {
            return;
        }
        Text.stopMusic();
        // Stops the current track, then picks music for the state just entered. Only the
        // instructions and result states play looping-count 1 tracks; everything else uses the
        // default.
        switch (state) {
            case STATE_INSTRUCTIONS:
                Text.playMusic(53, 1);
                break;
            case STATE_RESULT:
                Text.playMusic(50, 1);
                break;
            default:
                Text.playMusic(9, 0);
                break;
        }
    }
    
    /**
     * Builds a new nested array on every call, so callers get their own copy of the table each
     * time.
     */
    public static int[][][][] getTrackData() {
        int[][][][] trackData = {{
            {
                {25, 24551, 1, 1, 8, 16, 4352, 10000, 18432, 29712, 39424, 47632, 51456, 68880, 72192,
                82192, 87808, 96528, 106496, 136976, 145152, 153104, 158720, 181008, 186112},
                {27, 22373, 2, 3, 5, 16, 7168, 21520, 26880, 33808, 51200, 63248, 69632, 80144, 84736, 103184, 107520,
                111376, 112640, 120592, 127232, 134416, 136704, 153616, 158976, 165648, 172800},
                {17, 17753, 2, 2, 2, 16, 29952, 43792, 46080, 51728, 52480, 74256, 94464, 109584, 111872, 131344,
                136192}
            },
            {
                {63, 31976, 3, 3, 8, 16, 2560, 6416, 7168, 11024, 15104, 21264, 25856, 29968, 31232, 32272, 33024,
                37392, 43264, 49936, 52224, 55568, 56320, 63504, 68352, 74512, 77312, 80144, 81152, 88848, 92928, 98576,
                99840, 106256, 113152, 120336, 123392, 135440, 139008, 141840, 143104, 144656, 145408, 154896, 158208,
                162320, 163328, 171280, 175104, 180752, 181248, 186384, 190720, 194320, 195840, 207888, 213504, 226576,
                229632, 233232, 233984, 235536, 243456},
                {29, 25838, 2, 4, 3, 16, 29696, 44560, 47104, 49168, 50688, 77584, 84224, 91408, 93184, 95248, 101376,
                113936, 122880, 136208, 137472, 146704, 154368, 159760, 161280, 178448, 183040, 188432, 197120},
                {19, 23165, 0, 4, 1, 16, 33280, 47632, 53248, 85264, 99328, 110608, 112896, 117520, 118784, 140304,
                153856, 164880, 175360}
            },
            {
                {53, 37982, 1, 1, 8, 16, 6400, 15120, 16128, 17680, 23040, 28944, 37888, 48656, 49408, 69136, 75776,
                81936, 87296, 94480, 97280, 99344, 102912, 106768, 107776, 120592, 126208, 127504, 129792, 135696,
                137984, 150288, 157440, 167440, 168448, 180240, 188160, 194576, 196864, 200464, 204544, 209936, 211200,
                212752, 213248, 228112, 236032, 241168, 244480, 268304, 272128, 283408, 289280},
                {41, 34451, 0, 1, 6, 16, 17920, 30992, 33024, 36368, 38144, 51728, 58112, 62480, 64000, 67344, 74496,
                79888, 83200, 103184, 112384, 120848, 125184, 131344, 133632, 162064, 170752, 175376, 177920, 183312,
                186368, 190480, 191744, 209168, 226304, 238096, 240384, 243216, 245248, 258832, 265984},
                {27, 28214, 2, 3, 2, 16, 30720, 47632, 48640, 80656, 112384, 125712, 126976, 128784, 133632, 138000,
                139520, 152848, 157184, 160528, 161280, 163088, 164096, 184592, 189696, 199440, 212480}
            },
            {
                {59, 44318, 2, 3, 11, 16, 7168, 12816, 26624, 53008, 57344, 62736, 67328, 72720, 75008, 76048, 82176,
                89360, 91136, 95504, 96512, 111376, 116224, 122384, 123136, 132368, 139008, 146960, 149760, 157456,
                161280, 170512, 176640, 182032, 184832, 188944, 190208, 202512, 206848, 212752, 213504, 222480, 227328,
                238096, 244736, 250640, 255744, 257808, 264704, 289808, 296192, 300560, 305920, 315152, 320000, 323600,
                326400, 334864, 341760},
                {41, 38906, 0, 1, 8, 16, 21248, 33296, 36608, 41488, 41984, 59152, 75776, 108048, 122880, 133648,
                135168, 137744, 138496, 157968, 165120, 172304, 174592, 178704, 184064, 189712, 190208, 212496, 224256,
                235024, 238848, 245264, 246016, 264976, 271616, 278544, 282624, 288016, 288768, 292624, 299520},
                {22, 33560, 0, 1, 5, 16, 31744, 45584, 49408, 54288, 57088, 92176, 113920, 129552, 130560, 151312,
                169216, 179728, 182016, 216592, 238592, 253200}
            },
            {
                {81, 51842, 0, 3, 14, 16, 5376, 10512, 11520, 14352, 15360, 16912, 17152, 19216, 25344, 31248, 36352,
                43024, 46848, 50448, 51200, 58640, 62976, 73744, 77056, 79888, 84480, 90896, 94464, 98064, 99072,
                100624, 101888, 111376, 116736, 130320, 134912, 143120, 147712, 153872, 159744, 187152, 194048, 212240,
                216064, 219664, 220672, 221968, 222464, 227600, 231424, 237840, 238848, 242704, 247040, 251664, 252160,
                258832, 262912, 272400, 276480, 281872, 282368, 286736, 292096, 298256, 299264, 310288, 314112, 324368,
                329984, 341264, 345344, 352272, 353280, 359440, 365056, 377360, 382208, 393744, 399872},
                {35, 43031, 1, 4, 4, 16, 27392, 41232, 42752, 65296, 82432, 93968, 96256, 123152, 139520, 152080,
                155648, 177168, 187136, 193552, 196608, 201744, 203008, 204816, 205312, 206096, 206848, 237328, 255744,
                271376, 272640, 293648, 311040, 323088, 332032},
                {28, 39731, 0, 1, 4, 16, 33024, 45584, 49664, 90384, 116736, 129808, 135424, 143120, 144896, 146192,
                148224, 165904, 178944, 194576, 194816, 213008, 225024, 234256, 238080, 263696, 278784, 299792}
            }
        }};
        return trackData;
    }
}
