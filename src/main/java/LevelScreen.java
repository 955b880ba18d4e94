/*
 * Runs one level of a falling game: the player drops from the top of a tall level to its floor,
 * steering left and right while gravity, drag and a depth-dependent pull act on fixed-point
 * velocities. Moving hazards bounce the player, pickups in enemies raise coins, and targets push
 * the player downward. Landing within 30 px of the horizontal centre counts as the goal; landing
 * anywhere else crashes, and the player then walks to the centre. updateGame is the per-frame
 * entry point: it applies a pending state, then calls tick() in 33 ms steps, and each step runs
 * score, key exchange, physics and movement in that order. An optional parent LevelScreen is
 * stepped, reset and drawn alongside this one, and isReplay decides whether an instance takes its
 * keys from the replay and skips effects.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends BaseCanvas implements GameListener {

	/**
	 * Created in loadLevel with the seed (levelIndex + 1111) & 0xFFFF, so a given level index
	 * always lays out the same sparkles, hazards and animation offsets; level 2, for example,
	 * seeds with 1113.
	 */
	private Random random;

	// positions and velocities are fixed-point values with 8 fractional bits
	private int playerX;
	private int playerY;
	private int prevPlayerX;
	private int prevPlayerY;
	private int velocityX;
	private int velocityY;
	/**
	 * Upward lift subtracted from velocityY on every tick while a direction key is held: it grows
	 * by 42 per tick up to 85 and drops to 0 as soon as no direction key is held.
	 */
	private int steerStrength;
	/**
	 * Eleven colours for ten background rows: row j fades from entry j to entry j + 1, so the list
	 * needs one more entry than there are rows, and render also clears the screen with the last
	 * entry.
	 */
	private final int[] paletteColors;
	/**
	 * One sprite per background row, drawn at the bottom edge of that row in drawBackground.
	 */
	private final int[] labelIds;
	/**
	 * Set in loadLevel to 90% of one tenth of levelHeight, using integer steps: a height of 2000
	 * gives 200, then 1800, then 180.
	 */
	private int rowHeight;
	/**
	 * Parallax offsets recomputed on every drawBackground call from the camera position.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * Twenty decorative sprites whose x and y are whole pixels rather than fixed-point values;
	 * drawSparkles shifts them by 1.5 times the camera.
	 */
	private ObjectState[] sparkles;
	/**
	 * Static, so every instance, the parent included, sees the same value; it is set when a
	 * landing hits the centre, cleared by reset, and picks the centre marker sprite.
	 */
	private static boolean reachedGoal;
	/**
	 * Counts milliseconds spent in states 1, 2, 3 and 5, at 33 per tick, and is zeroed while in
	 * state 0.
	 */
	private int score;
	/**
	 * Pickups: state 0 is live and collides, state 1 plays the collected animation, and state 2 is
	 * gone and is neither drawn nor tested.
	 */
	private ObjectState[] enemies;
	private int coins;
	/**
	 * Hit box size and offset taken from frame 0 of the pickup sprite in loadEnemies and shared by
	 * every pickup.
	 */
	private int enemyWidth;
	private int enemyHeight;
	private int enemyOffsetX;
	private int enemyOffsetY;
	/**
	 * Objects the player can touch once: each hit adds to bounceCount and speeds up the fall, and
	 * the same 0, 1, 2 states as enemies apply.
	 */
	private ObjectState[] targets;
	public int bounceCount;
	/**
	 * Set by reset on a live instance, and cleared in updateHud once the animation of
	 * cached sprite 65761 has finished.
	 */
	private boolean showingIntro;
	/**
	 * frameTime snapshots: resetTime is set by resetPosition, finishTime on entering state 101,
	 * and startTime on leaving the title; each serves as the zero point of an animation age.
	 */
	private int resetTime;
	private int finishTime;
	private int startTime;
	private Screen font;
	/**
	 * Twenty objects that slide sideways by their own speed on each tick; state 0 collides and
	 * state 1 is hidden after a hit.
	 */
	private ObjectState[] hazards;
	/**
	 * Bounds of frame 0 of sprite 65750, read in loadLevel and used as the hit box offset and size
	 * of every hazard.
	 */
	private int hazardOffsetX;
	private int hazardOffsetY;
	private int hazardWidth;
	private int hazardHeight;
	/**
	 * Indexed as [0 live, 1 replaying][pose][character]. Poses: 0 falling, 1 rising, 2
	 * state 3, 3 state 0, 4 moving right, 5 moving left, 6 standing, 7 state 1, and 8 or 9 for a
	 * crash left or right of centre.
	 */
	public int[][][] spriteFrames;

	/**
	 * font may be null, as in onSizeChanged; the level itself is built only later, by command 1.
	 */
	public LevelScreen(Screen font) {
		this.paletteColors = new int[]{
				29128, 43469, 2016938, 6934408, 13228127, 16768329,
				16630352, 15442824, 13086912, 10602220, 10013940};
		this.labelIds = new int[]{
				65740, 65745, 65736, 65737, 65744,
				65739, 65742, 65743, 65738, 65741};
		this.spriteFrames = new int[][][]{
				{{65627, 131234, 131228, 131238},
						{65633, 131215, 131217, 131233},
						{131292, 131314, 131275, 131313},
						{65634, 131225, 131229, 131231},
						{65631, 131236, 131224, 131221},
						{65636, 131249, 131377, 131375},
						{65630, 131227, 131223, 131214},
						{65637, 131226, 131219, 131235},
						{131116, 131216, 131222, 131220},
						{131098, 131248, 131378, 131373}},
				{{131355, 131352, 131357, 131279},
						{131359, 131347, 131301, 131257},
						{131317, 131282, 131350, 131303},
						{131370, 131262, 131272, 131286},
						{131362, 131369, 131346, 131321},
						{131322, 131280, 131379, 131374},
						{131315, 131265, 131318, 131297},
						{131363, 131312, 131310, 131333},
						{131267, 131295, 131305, 131296},
						{131271, 131319, 131372, 131376}}
		};
		this.font = font;
		this.started = false;
	}

	/**
	 * Reports 100 until command 1 has started the level and 0 from then on.
	 */
	public final int getLoadSteps() {
		return this.started ? 0 : 100;
	}

	public final void handleCommand(int commandId) {
		switch (commandId) {
			case 1:
				// started makes command 1 build the level only once; release clears it, so the
				// level can be built again.
				if (!this.started) {
					startLevel();
					// Both instances load their own layout before reset runs, because reset places
					// the camera from levelWidth and levelHeight, which loadLevel sets; reset also
					// resets the parent.
					if (this.parent != null) {
						this.parent.startLevel();
					}
					reset();

					this.started = true;
				}
				break;

			case 2:
				// Queues every sprite id the level and its HUD draw, and loadQueued then loads
				// them in a single call.
				SpriteCache.getInstance().queue(new int[]{
						131381, 131380, 131101, 131095, 131118, 131099, 131106, 131092, 131175, 131185,
						131194, 131182, 131170, 131195, 65640, 65639, 65641, 65643, 65740, 65745, 65736, 65737, 65744,
						65739, 65742, 65743, 65738, 65741, 65627, 131234, 131228, 131238, 65633, 131215, 131217, 131233,
						131292, 131314, 131275, 131313, 65634, 131225, 131229, 131231, 65631, 131236, 131224, 131221,
						65636, 131249, 131377, 131375, 65630, 131227, 131223, 131214, 65637, 131226, 131219, 131235,
						131116, 131216, 131222, 131220, 131098, 131248, 131378, 131373, 131355, 131352, 131357, 131279,
						131359, 131347, 131301, 131257, 131317, 131282, 131350, 131303, 131370, 131262, 131272, 131286,
						131362, 131369, 131346, 131321, 131322, 131280, 131379, 131374, 131315, 131265, 131318, 131297,
						131363, 131312, 131310, 131333, 131267, 131295, 131305, 131296, 131271, 131319, 131372, 131376,
						65628, 65768, 65760, 65758, 65722, 65750, 65748, 65762, 65761, 65759, 65746, 131087, 65604, -1,
						65632, 65635, 131445, 65723, -1, 131086, 65615, 65772, 65771, 65769, 65770, 65763, 131213,
						131258, 131484, 131250, 131181, 131178, 131197, 131200, 131449
				});

				SpriteCache.getInstance().loadQueued();

				break;

			default:
				// Any other command id is handed to the sprite cache unchanged.
				SpriteCache.getInstance().handle(commandId);
		}

	}

	/**
	 * Advances every moving part by one step. The camera, pickups, the timers, the HUD
	 * and effects run only in a live instance, while the player, hazards and targets move in both
	 * kinds of instance.
	 */
	private void updateFrame(int deltaTime) {

		if (!this.isReplay) {
			clampCamera();
		}

		// States 0 to 3 and 5 to 7 are play states; the title (100), the restart scroll (9), 8 and
		// the results (101) move nothing.
		switch (this.state) {

			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:

				moveHero(deltaTime);
				bounceHazards();
				updateTargets();

				if (!this.isReplay) {
					updateEnemies();
					advanceTimers(deltaTime);
				}

				break;

			default:
				break;
		}

		if (!this.isReplay) {
			// HUD and effects always advance by a fixed 33 ms, matching the step that tick uses,
			// whatever deltaTime is.
			updateHud(33);
			Effects.update(33);
		}

	}

	/**
	 * Hazards keep still in phases 0, 9 and 100 but are still tested for collision. The player's
	 * 20×20 box is checked against each live hazard's box, which sits at the hazard position plus
	 * hazardOffsetX and hazardOffsetY.
	 */
	private void bounceHazards() {
		if (getPhase() != 0 && getPhase() != 9 && getPhase() != 100) {
			for (int i = 0; i < this.hazards.length; i++) {

				this.hazards[i].x += this.hazards[i].speed;
			}

		}
		int px = this.playerX >> 8;
		int py = this.playerY >> 8;
		int hw = this.hazardWidth;
		int hh = this.hazardHeight;

		for (int i = 0; i < this.hazards.length; i++) {
			int x = this.hazards[i].x >> 8;
			int y = this.hazards[i].y >> 8;

			int sx = x + this.hazardOffsetX;
			int sy = y + this.hazardOffsetY;

			if (this.hazards[i].state == 0 && Collision.intersects(px, py, 20, 20, sx, sy, hw, hh)) {

				// The side is chosen by comparing the hazard's centre with the player's centre at
				// px + 10. With velocityY 4000 and the hazard to the right, velocityX becomes
				// -2000, since the unary minus binds before the shift, and velocityY becomes
				// -4000, so the player is thrown up and away.
				if (sx + (hw >> 1) > px + 10) {
					this.velocityX = -this.velocityY >> 1;
				} else {
					this.velocityX = this.velocityY >> 1;
				}
				this.velocityY = -this.velocityY;

				if (!this.isReplay) {
					Effects.spawn(7, sx + (hw >> 1) << 8, sy + (hh >> 1) << 8, hw << 8, hh << 8);
					Effects.spawn(6, sx + (hw >> 1) << 8, sy + (hh >> 1) << 8, hw << 8, hh << 8);
					Text.vibrate(500);
				}
				// Moving the hazard to state 1 hides it and stops it from colliding again.
				setState(2);
				setSpriteState(this.hazards[i], 1);
			}
		}
	}

	/**
	 * Called once per tick with the fixed 33 ms step, so score is a time counter and not a points
	 * total.
	 */
	private void accumulateScore(int frameTime) {

		switch (this.state) {

			case 0:
				this.score = 0;
				break;

			case 1:
			case 2:
			case 3:
			case 5:
				this.score += frameTime;
				break;

			default:
				break;
		}
	}

	/**
	 * During states 1 to 3, a replaying instance replaces its keys with replay.readInput(), and an
	 * instance with a parent records its own keys; activeKeys always copies keys, and physics
	 * reads only activeKeys.
	 */
	private void updateInput() {
		switch (this.state) {
			case 1:
			case 2:
			case 3:

				if (this.isReplay) {
					this.keys = replay.readInput();
				} else if (this.parent != null) {
					replay.recordInput(this.keys);
				}
				break;
			default:
				break;
		}

		this.activeKeys = this.keys;
	}

	/**
	 * One fixed 33 ms game step that returns exitCode only from the results screen when fire or
	 * jump is held, and -1 otherwise. The order score, keys, physics, movement means moveHero
	 * always sees the keys copied on this same step.
	 */
	private int tick() {

		this.frameTime += 33;

		accumulateScore(33);
		updateInput();
		updateFrame(33);

		if (this.state == 100) {

			// On the title screen, fire or jump starts the restart scroll (state 9) and clears
			// both flags, so the same press does not also end the results.
			if (this.fireHeld || this.jumpHeld) {
				this.startTime = this.frameTime;
				setState(9);
				this.stateChanged = true;
				this.fireHeld = false;
				this.jumpHeld = false;
			}
		} else if (this.state == 8) {
			// On finishing, score and coins are stored and Coords.award receives the coin count at
			// 100 each. For difficulty 1, coins × 100 is then taken off the stored total, and
			// drawHud adds it back when it shows the bonus results.
			if (!this.isReplay) {
				this.session.score = this.score;
				this.session.coins = this.coins;
			}
			Coords.award(this.coins, 100);
			if (this.difficulty == 1 && !this.isReplay) {
				this.session.score -= this.coins * 100;
			}
			setState(101);
			this.stateChanged = true;
			this.finishTime = this.frameTime;
		} else if (this.state == 101 && (this.fireHeld || this.jumpHeld)) {
			return this.exitCode;
		}
		return -1;
	}

	/**
	 * Per-frame entry point: it applies a queued state change, advances the frame, then ticks
	 * until isRunning() is false or tick returns an exit code, and returns that code, or -1.
	 */
	public final int updateGame(int deltaTime) {
		int exitCode = -1;
		// Bit 0x20 lasts one update: it is set below on entering state 50, 53 or 14, copied to
		// activeKeys by the next tick, and cleared from keys on the following call.
		if ((this.activeKeys & 0x20) != 0) {
			this.keys &= ~0x20;
		}

		if (this.pendingState != -1) {
			int newState = this.pendingState;
			applyPendingState();

			// Entering state 9 through a pending change ends this update at once with 1, and no
			// tick runs.
			if (newState == 9) {
				return 1;
			}
			if (newState == 50 || newState == 53 || newState == 14) {
				this.keys |= 0x20;
			}
		}

		if (Coords.overlay != null) {
			Coords.overlay.update(deltaTime);
		}
		advanceFrame(deltaTime);

		// State 99 is set by reset; rewinding the cached sprite sequences here lets their
		// animations restart before the title screen shows.
		if (this.state == 99) {
			resetEffects();

			this.playerX = this.levelWidth / 2 << 8;
			setState(100);
			this.stateChanged = true;
		}

		while (this.isRunning() &&
				(exitCode = tick()) == -1) {

			// The parent only ticks in lockstep when a peer is present, which is when
			// session.ghostScore is not -1.
			if (this.parent != null && this.session.ghostScore != -1) {
				this.parent.tick();
			}

			// During the restart scroll, clampCamera raises the camera by 30 px per tick. Once it
			// reaches a quarter screen above the player, or fire or jump is held, play restarts in
			// state 0, and the parent takes this instance's position so both start from the same
			// spot.
			if (this.state == 9 && (this.cameraY <= (this.playerY >> 8) - this.screenHeight / 4 ||
					this.fireHeld || this.jumpHeld)) {
				resetPosition();

				if (this.parent != null) {
					this.parent.resetPosition();
					this.parent.setPlayerX(this.playerX);
					this.parent.setPlayerY(this.playerY);
				}
			}
		}

		// stateChanged is raised by state changes, so the sound for the new state starts once per
		// change and not once per frame.
		if (this.stateChanged) {
			playLevelMusic();
			this.stateChanged = false;
		}
		return exitCode;
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);

		if (Coords.overlay != null) {
			Coords.overlay.pointerPressed(x, y);
		}
	}

	/**
	 * Rewinds these cached sprites to sequence 0, so their animations, including the ready
	 * animations waited on in moveHero and updateHud, play again from the start.
	 */
	private static void resetEffects() {
		SpriteCache.getInstance().get(65759, false).setSequence(0);
		SpriteCache.getInstance().get(65761, false).setSequence(0);
		SpriteCache.getInstance().get(131213, false).setSequence(0);
		SpriteCache.getInstance().get(65634, false).setSequence(0);
		SpriteCache.getInstance().get(131225, false).setSequence(0);
		SpriteCache.getInstance().get(131229, false).setSequence(0);
		SpriteCache.getInstance().get(131231, false).setSequence(0);
		SpriteCache.getInstance().get(131258, false).setSequence(0);
		SpriteCache.getInstance().get(131370, false).setSequence(0);
		SpriteCache.getInstance().get(131262, false).setSequence(0);
		SpriteCache.getInstance().get(131272, false).setSequence(0);
		SpriteCache.getInstance().get(131286, false).setSequence(0);
		SpriteCache.getInstance().get(131181, false).setSequence(0);
	}

	/**
	 * A live instance makes a fresh LevelScreen with no font its parent after the size change.
	 */
	public final void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		Effects.init(256, 8);

		if (!this.isReplay) {
			setParent(new LevelScreen(null));
		}
	}

	private void startLevel() {
		// When Guard reports it is locked, no level is built and the state stays as it was.
		if (Guard.isLocked()) {
			return;
		}

		setTitle(this.font, 121);
		loadLevel();
	}

	/**
	 * Puts the camera at the bottom centre of the level and moves to state 99. With levelWidth 480
	 * and screenWidth 240, cameraX is 120; with levelHeight 2000 and screenHeight 320, cameraY of
	 * 1840 is clamped to 1680.
	 */
	public final void reset() {
		int ghostScore = this.session.ghostScore;
		this.session.score = 0;

		if (ghostScore != 0) {
			this.session.ghostScore = ghostScore;
		}
		reachedGoal = false;

		this.cameraX = (this.levelWidth >> 1) - (this.screenWidth >> 1);
		this.cameraY = this.levelHeight - (this.screenHeight >> 1);

		this.cameraX = Interp.clamp(this.cameraX, 0, this.levelWidth - this.screenWidth);
		this.cameraY = Interp.clamp(this.cameraY, 0, this.levelHeight - this.screenHeight);

		this.coins = 0;
		setState(99);

		// A replaying instance starts playing back the rival's recording; otherwise the intro
		// starts, and with a parent both sides are reset and a new recording starts.
		if (this.isReplay) {
			replay.startPlayback(this.session.getGhostRecording());
		} else {
			this.stateChanged = true;
			this.showingIntro = true;

			if (this.parent != null) {
				this.parent.reset();
				this.session.resetRecording();
				replay.startRecording(this.session.getRecording());
			}
		}
	}

	/**
	 * Builds the level from levelData. The layout objects must be read before the sparkle and
	 * hazard loops, because those loops depend on levelWidth and levelHeight, which a type 5
	 * object sets.
	 */
	private void loadLevel() {
		setState(0);
		this.random = new Random((this.levelIndex + 1111) & 0xFFFF);

		// levelWidth << 7 is half the width in fixed point; state 0 in moveHero centres the player
		// again on each tick in any case.
		this.playerX = this.levelWidth << 7;
		this.playerY = (this.screenHeight / 2) << 8;
		this.bounceCount = 0;

		int dataId;
		// The level index picks the level data to load, and any index outside 1 to 4 uses the
		// default.
		switch (this.levelIndex) {
			case 1:
				dataId = 721057;
				break;

			case 2:
				dataId = 721060;
				break;

			case 3:
				dataId = 721063;
				break;

			case 4:
				dataId = 721066;
				break;

			default:
				dataId = 721031;
				break;
		}

		loadLevelData(dataId);
		LevelObject[] objects;
		int j;
		// Walks the objects from last to first and skips null slots: type 3 supplies targets, and
		// type 5 supplies the level size, the row height and the pickups.
		for (j = (objects = this.levelData.objects).length - 1; j >= 0; j--) {
			LevelObject object;

			if ((object = objects[j]) != null) {
				Bounds bounds;
				switch (object.type) {

					case 3:
						loadTargets((object.getTargetLayer()).targets);
						break;
					case 5:
						bounds = object.getBounds();
						this.levelWidth = bounds.width;
						this.levelHeight = bounds.height;
						this.rowHeight = this.levelHeight / 10;
						this.rowHeight *= 9;
						this.rowHeight /= 10;

						loadEnemies(bounds.enemies);
						break;
				}
			}
		}

		this.sparkles = new ObjectState[20];

		for (j = 0; j < this.sparkles.length; j++) {
			this.sparkles[j] = new ObjectState();

			// randomBelow(1) returns 0 or 1, so each sprite is chosen with roughly even odds.
			this.sparkles[j].spriteId = (randomBelow(1) == 0) ? 65628 : 65746;

			this.sparkles[j].x = randomBelow(this.levelWidth);

			// Sparkles stay at least 200 px above the floor.
			this.sparkles[j].y = randomBelow(this.levelHeight - 200);
		}

		this.hazards = new ObjectState[20];

		Sprite splatSprite;
		(splatSprite = getSprite(65750)).setSequence(0);

		int frameCount = splatSprite.getFrameCount();

		this.hazardOffsetX = splatSprite.getFrame(0).x;
		this.hazardOffsetY = splatSprite.getFrame(0).y;
		this.hazardWidth = splatSprite.getFrame(0).width;
		this.hazardHeight = splatSprite.getFrame(0).height;

		for (j = 0; j < this.hazards.length; j++) {
			this.hazards[j] = new ObjectState();

			// Needs levelHeight - 100 to be greater than 500, since Random.nextInt throws for a
			// bound that is not positive; depth is the hazard's y position in pixels.
			int depth = randomRange(500, this.levelHeight - 100);
			int startX;

			// A hazard of the first kind starts between -depth/2 and mid-level and moves right;
			// the other kind starts between mid-level and levelWidth + depth/2 and moves left. A
			// speed of 300 is about 1.2 px per tick in fixed point.
			if (randomBelow(1) == 0) {

				this.hazards[j].spriteId = 65750;
				startX = randomRange(-depth >> 1, this.levelWidth >> 1);

				this.hazards[j].speed = randomRange(300, 1000);
			} else {

				this.hazards[j].spriteId = 65748;
				startX = randomRange(this.levelWidth >> 1, this.levelWidth + (depth >> 1));

				this.hazards[j].speed = -randomRange(300, 1000);
			}

			setSpriteState(this.hazards[j], 0);

			// Pushing stateTime ahead by up to the frame count delays each animation by a
			// different amount, which getSpriteAge clamps at 0, so the hazards do not animate in
			// step.
			this.hazards[j].stateTime += randomBelow(frameCount);

			this.hazards[j].x = startX << 8;
			this.hazards[j].y = depth << 8;
		}
	}

	/**
	 * Creates one target per definition, at its first two coordinates in fixed point, with the
	 * same animation stagger as the hazards.
	 */
	private final void loadTargets(Target[] targetDefs) {
		this.targets = new ObjectState[targetDefs.length];
		for (int j = 0; j < this.targets.length; j++) {
			Sprite targetSprite = getSprite(131087);
			targetSprite.setFrame(0);
			int frameCount = targetSprite.getFrameCount();
			Point position = targetDefs[j].getPosition();

			this.targets[j] = new ObjectState();
			this.targets[j].x = position.coords[0] << 8;
			this.targets[j].y = position.coords[1] << 8;
			this.targets[j].spriteId = 131087;
			setSpriteState(this.targets[j], 0);
			this.targets[j].stateTime += randomBelow(frameCount);
		}
	}

	/**
	 * The pickup sprite depends on difficulty. Each pickup starts at the first point of its path,
	 * and the shared hit box is read again from frame 0 on every pass.
	 */
	private final void loadEnemies(Enemy[] enemyDefs) {
		this.enemies = new ObjectState[enemyDefs.length];
		int spriteId = this.difficulty == 1 ? 131484 : 65604;

		for (int j = 0; j < this.enemies.length; j++) {
			Sprite sprite;
			(sprite = getSprite(spriteId)).setFrame(0);

			int frameCount = sprite.getFrameCount();

			this.enemyWidth = sprite.getFrame(0).width;
			this.enemyHeight = sprite.getFrame(0).height;
			this.enemyOffsetX = sprite.getFrame(0).x;
			this.enemyOffsetY = sprite.getFrame(0).y;

			Path path = enemyDefs[j].getPath();
			this.enemies[j] = new ObjectState();
			this.enemies[j].spriteId = spriteId;
			setSpriteState(this.enemies[j], 0);
			this.enemies[j].stateTime += randomBelow(frameCount);
			this.enemies[j].x = path.points[0] << 8;
			this.enemies[j].y = path.points[1] << 8;
		}
	}

	/**
	 * Moves the player one step and then runs the landing states. Positions change by velocity ×
	 * deltaTime >> 8, so velocityX 2560 at 33 ms moves 330 fixed units, about 1.3 px. Positive
	 * velocityY means falling, toward the floor at levelHeight.
	 */
	private void moveHero(int deltaTime) {

		if (this.state == 3 && getStateTime() > 1000) {
			setState(2);
		}
		this.prevPlayerX = this.playerX;
		this.prevPlayerY = this.playerY;

		this.playerX += this.velocityX * deltaTime >> 8;
		this.playerY += this.velocityY * deltaTime >> 8;

		if (this.state == 0) {
			this.playerX = (this.levelWidth / 2) << 8;

			// State 0 holds the player at mid-level until the ready animation, sprite 65759 aged
			// from resetTime, has finished; it then drops bit 0x10 from activeKeys and moves to
			// state 1.
			if (Coords.isFinished(SpriteCache.getInstance().get(65759, false))) {
				this.activeKeys &= ~0x10;
				setState(1);
			}
		} else if (this.state == 1) {
			if (getStateTime() >= 1900) {
				setState(2);
			}
		}

		if (this.state == 2 || this.state == 3 || this.state == 1) {

			// Bits 0x1 and 0x2 steer left and right by 1280 per tick, and either one builds up the
			// lift in steerStrength.
			if ((this.activeKeys & 0x1) != 0) {
				this.velocityX -= 1280;
				this.steerStrength = Math.min(this.steerStrength + 42, 85);
			} else if ((this.activeKeys & 0x2) != 0) {
				this.velocityX += 1280;
				this.steerStrength = Math.min(this.steerStrength + 42, 85);
			} else {
				this.steerStrength = 0;
			}

			this.velocityY -= this.steerStrength;

			// Each tick adds gravity and then removes about 3.6% drag: with velocityY 10000, 10000
			// × 280 / 10 × 33 / 100 >> 8 takes off 360. The Interp.lerp term adds between 0 and
			// 850, following playerY from the top to the bottom of the level.
			this.velocityY += 2560 * deltaTime >> 8;

			this.velocityX -= this.velocityX * 280 / 10 * deltaTime / 100 >> 8;
			this.velocityY -= this.velocityY * 280 / 10 * deltaTime / 100 >> 8;

			int gravity = Interp.lerp(0, 850, this.playerY >> 8, 0, this.levelHeight, false);

			this.velocityY += gravity;

			// At either side wall the player stops, and the key bit for that direction is cleared
			// so that it does not push into the wall again.
			if (this.playerX < 0) {
				this.velocityX = 0;
				this.playerX = 0;
				this.keys &= ~0x1;
			}

			if ((this.playerX >> 8) + 20 > this.levelWidth) {
				this.velocityX = 0;
				this.playerX = this.levelWidth - 20 << 8;
				this.keys &= ~0x2;
			}

			// The landing test uses the 20 px box. With levelWidth 480, the goal needs the
			// player's left edge strictly between 210 and 270 px; otherwise state 6 gives 1500
			// points and schedules state 9 after 1500.
			if ((this.playerY >> 8) + 20 > this.levelHeight && this.state != 7) {

				if (!this.isReplay) {
					// landing close to the centre reaches the goal, anywhere else crashes
					if (this.playerX < this.levelWidth / 2 + 30 << 8 && this.playerX > this.levelWidth / 2 - 30 << 8) {
						reachedGoal = true;
						setState(7);
						if (!this.isReplay) {
							Text.playSound(65549, 1);
						}

						return;
					}
					setState(6);
					Text.vibrate(1500);
					scheduleState(1500, 9);
					if (!this.isReplay) {
						Text.playSound(65550, 1);
					}
				} else {

					setState(6);
				}
			}

		}

		// After a crash the player stays frozen for 1000 ms and then walks toward the centre at
		// 2560 per tick, until it is within 20 px of it, when state 7 takes over.
		if (this.state == 6) {

			if (getStateTime() > 1000) {
				setState(5);
			}
			this.velocityY = 0;
			this.velocityX = 0;
			this.steerStrength = 0;
		}

		if (this.state == 5) {
			this.steerStrength = 0;
			this.velocityY = 0;

			if (this.playerX > this.levelWidth / 2 + 20 << 8) {
				this.velocityX = -2560;
			} else if (this.playerX < this.levelWidth / 2 - 20 << 8) {
				this.velocityX = 2560;
			} else {
				this.velocityX = 0;
				setState(7);
			}

			this.playerX += this.velocityX * deltaTime >> 8;
		}

		if (this.state == 7) {
			this.velocityY = 0;
			this.steerStrength = 0;

			// In state 7 a live instance pins the player to the bottom centre and moves
			// to state 8 after 2000 ms.
			if (!this.isReplay) {
				this.playerX = (this.levelWidth >> 1) - 10 << 8;
				this.playerY = this.levelHeight - 10 << 8;

				if (getStateTime() > 2000) {
					setState(8);
				}
			}
		}
	}

	/**
	 * Restarts play at the ready stage and places the camera a quarter screen above the player;
	 * resetTime gives the zero point for the ready animation in drawHud.
	 */
	private void resetPosition() {
		this.stateChanged = true;

		setState(0);
		this.cameraY = (this.playerY >> 8) - this.screenHeight / 4;

		this.resetTime = this.frameTime;
	}

	/**
	 * The title keeps the camera still and state 9 raises it by 30 px per tick. Any other state
	 * centres the player across the screen and a quarter of the way down, then clamps the camera
	 * to the level.
	 */
	private void clampCamera() {

		switch (this.state) {

			case 100:
				return;

			case 9:
				this.cameraY -= 30;

				return;
		}

		this.cameraX = (this.playerX >> 8) - (this.screenWidth >> 1);
		this.cameraY = (this.playerY >> 8) - this.screenHeight / 4;

		this.cameraX = Interp.clamp(this.cameraX, 0, this.levelWidth - this.screenWidth);
		this.cameraY = Interp.clamp(this.cameraY, 0, this.levelHeight - this.screenHeight);
	}

	private void drawTitle(Graphics g) {
		String title = Text.getString(114);

		drawText(g, title, 131200, 131449, this.font);

	}

	/**
	 * Draws from back to front: background rows, targets, hazards, effects, the centre marker, the
	 * player, pickups, sparkles and the HUD. Until the level has started, only the fill and the
	 * loading view are drawn.
	 */
	public final void render(Graphics g) {

		if (this.state == 100) {

			drawTitle(g);

			return;
		}
		g.setColor(this.paletteColors[this.paletteColors.length - 1]);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);

		if (!this.started) {
			drawLoading(g);

			return;
		}
		drawBackground(g);

		drawTargets(g);

		drawHazards(g);

		Effects.render(g, 0, -1, -this.cameraX, -this.cameraY);

		drawCenterMarker(g);

		if (this.state != 101) {

			drawPlayer(g);
		}
		drawEnemies(g);

		drawSparkles(g);
		g.setColor(0);

		drawHud(g);

		if (this.state == 8) {
			g.setColor(16777215);
			g.drawString("Finished", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
		}

		// The bonus bar shows only while falling freely or after a target hit.
		if (this.state == 3 || this.state == 2) {
			drawBonusBar(g);
		}
	}

	/**
	 * Does nothing when Guard reports expiry. Otherwise it draws score and coins, the intro
	 * animation aged from startTime, the ready animation while in phase 0, and, in state 101, the
	 * results as they apply to the difficulty.
	 */
	private void drawHud(Graphics g) {
		if (Guard.isExpired()) {
			return;
		}
		Sprite status = getSprite(65762);

		for (int x = 0; x < this.screenWidth; x += status.getWidth()) {
			status.setPosition(x, 0);
		}

		Coords.drawScore(g, this.score);

		if (this.state != 101) {

			Coords.drawCoins(g, this.coins);
		}

		if (this.showingIntro) {

			// The intro is placed one ninth of the screen above the bottom, and its text sits
			// above the sprite by the height and offset of the sprite's first frame.
			int y = this.screenHeight * 1 / 9;

			Sprite ready;
			(ready = SpriteCache.getInstance().get(65761, false)).setFrame(this.frameTime - this.startTime);

			this.font.drawString(
					g,
					Text.getString(34),
					this.screenWidth >> 1, this.screenHeight +
							ready.getFrame(0).y + ready.getFrame(0).height + ready.getOffsetY() - y,
					Graphics.BASELINE | Graphics.HCENTER);
			ready.setPosition(this.screenWidth >> 1, this.screenHeight - y);
		}

		if (getPhase() == 0) {

			Sprite readySprite;
			(readySprite = SpriteCache.getInstance().get(65759, false)).setFrame(this.frameTime - this.resetTime);
			readySprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
		}

		if (this.state == 101) {
			switch (this.difficulty) {

				case 1:
					Coords.drawResults(g, this.font, this.session.score + this.coins * 100,
							this.session.ghostScore, this.session.character, this.session.ghostCharacter,
							this.frameTime - this.finishTime, true, true);
					break;

				default:
					Coords.drawResults(g, this.font, this.session.score, this.session.ghostScore,
							this.session.character, this.session.ghostCharacter, this.session.bestScore,
							this.session.bestCount, this.frameTime - this.finishTime, (this.session.ghostScore != -1),
							false);
					break;
			}

		}
	}

	/**
	 * Hazards already hit (state 1) are not drawn.
	 */
	private void drawHazards(Graphics g) {

		for (int j = 0; j < this.hazards.length; j++) {

			if (this.hazards[j].state != 1) {
				int x = this.hazards[j].x >> 8;
				int y = this.hazards[j].y >> 8;
				x -= this.cameraX;
				y -= this.cameraY;
				drawSprite(g, this.hazards[j].spriteId, x, y, getSpriteAge(this.hazards[j]));
			}
		}
	}

	/**
	 * Draws the peer first, through the parent and with this instance's camera, so the local
	 * player appears on top. The pose comes from spriteFrames by velocity and state, and the 10 px
	 * shift centres the sprite on the 20×20 box.
	 */
	private void drawPlayer(Graphics graphics) {

		if (this.parent != null && this.session.ghostScore != -1) {
			this.parent.setCamera(this.cameraX, this.cameraY);
			this.parent.drawPlayerSprite(graphics);
		}

		if (this.state == 9) {
			return;
		}
		int px = (this.playerX >> 8) + this.offsetX;
		int py = (this.playerY >> 8) + this.offsetY;

		px += 10;
		py += 10;

		int side;
		int character;

		if (this.isReplay) {
			side = 1;
			character = this.session.ghostCharacter;
		} else {
			side = 0;
			character = this.session.character;
		}

		int frameId = this.spriteFrames[side][0][character];

		if (this.velocityY < 0) {
			frameId = this.spriteFrames[side][1][character];
		}

		if (this.state == 3) {

			frameId = this.spriteFrames[side][2][character];

		} else if (this.state == 0) {

			frameId = this.spriteFrames[side][3][character];

		} else if (this.state == 1) {

			frameId = this.spriteFrames[side][7][character];

		} else if (this.state == 6) {

			if (this.playerX > this.levelWidth / 2 << 8) {
				frameId = this.spriteFrames[side][9][character];
			} else {
				frameId = this.spriteFrames[side][8][character];
			}

		} else if (this.state == 8) {

			frameId = this.spriteFrames[side][6][character];

		} else if (this.state == 5) {

			if (this.velocityX > 0) {
				frameId = this.spriteFrames[side][4][character];
			} else if (this.velocityX < 0) {
				frameId = this.spriteFrames[side][5][character];
			} else {
				frameId = this.spriteFrames[side][6][character];
			}

		} else if (this.state == 7) {
			frameId = this.spriteFrames[side][6][character];
		}

		Sprite sprite;
		(sprite = getSprite(frameId)).setFrame(getStateTime());

		sprite.draw(graphics, px - this.cameraX, py - this.cameraY);
	}

	/**
	 * Sparkles move by 1.5 times the camera, so a cameraY of 100 shifts them up 150 px; they
	 * therefore scroll faster than the level behind them.
	 */
	private void drawSparkles(Graphics g) {
		for (int j = 0; j < this.sparkles.length; j++) {
			drawSprite(g, this.sparkles[j].spriteId, this.sparkles[j].x -
					(this.cameraX + (this.cameraX >> 1)), this.sparkles[j].y - (this.cameraY +
					(this.cameraY >> 1)), this.frameTime);
		}
	}

	/**
	 * Maps the player's offset from mid-level onto the screen, flipped: with screenWidth 240,
	 * levelWidth 480 and the player at 300 px, the offset is 60, which scales to 30, so x is 90.
	 * The sequence is 0 within 50 px of the centre, 1 within 150 and 2 beyond.
	 */
	private void drawBonusBar(Graphics graphics) {
		int x = this.screenWidth / 2 - ((this.playerX >> 8) - this.levelWidth / 2) * this.screenWidth / this.levelWidth;
		int py = this.screenHeight;
		int type =
				(Math.abs((this.playerX >> 8) - this.levelWidth / 2) < 50) ? 0 : (
						(Math.abs((this.playerX >> 8) - this.levelWidth / 2) < 150) ? 1 : 2);

		Sprite bonusBar;
		(bonusBar = getSprite(65632)).setFrame(this.frameTime);
		bonusBar.setSequence(type);

		int paddingLeft = bonusBar.getWidth() / 2;

		// Moves x back so that half the bar's width always stays on screen.
		if (x - paddingLeft < 0) {
			x += paddingLeft - x;
		}

		if (x + paddingLeft > this.screenWidth) {
			x -= paddingLeft - (this.screenWidth - x);
		}

		bonusBar.draw(graphics, x, py);

		Frame frame = bonusBar.getFrame(0);

		// The meter shows the distance left to the floor, levelHeight minus the player's y.
		Coords.drawMeter(graphics, this.levelHeight - (
				this.playerY >> 8),
				getSprite(131250),
				x, py - bonusBar
						.getHeight() + frame.height * 1 / 3, true);

		graphics.setColor(16711680);
		graphics.fillRect(x, py, 5, 5);
	}

	/**
	 * The marker sits at the bottom centre of the level, where a landing counts as the goal, and
	 * reachedGoal picks which of its sprites is shown.
	 */
	private void drawCenterMarker(Graphics g) {
		int x = this.levelWidth / 2;
		int y = this.levelHeight;
		x -= this.cameraX;
		y -= this.cameraY;
		Sprite star;

		if (reachedGoal) {
			star = getSprite(131445);
		} else {
			star = getSprite(65635);
		}
		star.setFrame(this.frameTime);
		star.draw(g, x + this.offsetX, y + this.offsetY);
	}

	private void drawEnemies(Graphics g) {
		if (Guard.isLocked()) {
			return;
		}
		for (int j = 0; j < this.enemies.length; j++) {

			if (this.enemies[j].state != 2) {
				int x = this.enemies[j].x >> 8;
				int y = this.enemies[j].y >> 8;

				x -= this.cameraX;
				y -= this.cameraY;

				// Pickups are drawn only when their hit box overlaps the screen.
				if (Collision.intersects(0, 0, this.screenWidth, this.screenHeight, x + this.enemyOffsetX,
						y + this.enemyOffsetY, this.enemyWidth, this.enemyHeight)) {

					drawSprite(g, this.enemies[j].spriteId, x, y, getSpriteAge(this.enemies[j]));
				}
			}
		}
	}

	private void drawBackground(Graphics g) {
		if (Guard.isLocked()) {
			return;
		}
		// scrollX maps the camera's range 0 to levelWidth - screenWidth onto 0 to screenWidth -
		// 280. scrollY maps the vertical range onto 0 to screenHeight - 10 × rowHeight, which is
		// negative when the rows are taller than the screen, so the rows move up more slowly than
		// the level.
		this.scrollX = Interp.lerp(0, this.screenWidth - 280, this.cameraX, 0, this.levelWidth - this.screenWidth,
				false);

		this.scrollY = Interp.lerp(0, this.screenHeight - 10 * this.rowHeight, this.cameraY, 0,
				this.levelHeight - this.screenHeight, false);

		for (int j = 0; j < 10; j++) {

			int y = j * this.rowHeight + this.scrollY;

			// Only rows that overlap the screen are filled, each with a gradient from colour j to
			// colour j + 1.
			if (Collision.intersects(0, y, this.screenWidth, this.rowHeight, 0, 0, this.screenWidth,
					this.screenHeight)) {
				Collision.fillGradient(g, this.paletteColors[j], this.paletteColors[j + 1], this.offsetX,
						y + this.offsetY, this.screenWidth, this.rowHeight, 0, 10);
			}
		}

		for (int i = 0; i < 10; i++) {

			int y = i * this.rowHeight + this.scrollY;
			int x = this.scrollX;

			drawSprite(g, this.labelIds[i], x + this.offsetX, y + this.rowHeight + this.offsetY, this.frameTime);
		}
	}

	private void drawTargets(Graphics g) {
		for (int j = 0; j < this.targets.length; j++) {

			if (this.targets[j].state != 2) {
				int x = this.targets[j].x >> 8;
				int y = this.targets[j].y >> 8;
				x -= this.cameraX - this.offsetX;
				y -= this.cameraY - this.offsetY;
				drawSprite(g, this.targets[j].spriteId, x, y, getSpriteAge(this.targets[j]));
			}
		}
	}

	/**
	 * Pickup boxes are centred on their position. A touch adds a coin, swaps the sprite to the
	 * collected animation and calls onCoinCollected. A live instance also spawns an effect that
	 * drifts by half the player's movement on the last tick.
	 */
	private void updateEnemies() {
		int px = this.playerX >> 8;
		int py = this.playerY >> 8;
		int sw = this.enemyWidth;
		int sh = this.enemyHeight;
		for (int j = 0; j < this.enemies.length; j++) {

			if (this.enemies[j].state == 0) {
				int x = this.enemies[j].x >> 8;
				int y = this.enemies[j].y >> 8;

				x -= this.enemyWidth >> 1;
				y -= this.enemyHeight >> 1;

				if (Collision.intersects(px, py, 20, 20, x, y, sw, sh)) {
					this.coins++;

					this.enemies[j].spriteId = 65723;
					setSpriteState(this.enemies[j], 1);

					onCoinCollected();
					if (!this.isReplay) {
						int effectId =
								Effects.spawn(4, x + (sw >> 1) << 8, y + (sh >> 1) << 8, sw << 8, sh << 8);
						Effects.move(effectId, this.playerX - this.prevPlayerX >> 1, this.playerY - this.prevPlayerY >> 1,
								100);
					}
				}
			} else if (this.enemies[j].state == 1) {
				// A collected pickup becomes state 2 once the shared 65723 animation, set to this
				// pickup's age, has finished.
				Sprite effect;
				(effect = SpriteCache.getInstance().get(65723, false)).setFrame(getSpriteAge(this.enemies[j]));

				if (Coords.isFinished(effect)) {
					this.enemies[j].state = 2;
				}
			}
		}
	}

	private void updateHud(int deltaTime) {
		if (Coords.isFinished(SpriteCache.getInstance().get(65761, false))) {
			this.showingIntro = false;
		}

		advanceTimers(deltaTime);
	}

	/**
	 * Each target's box is 60×40 and centred on its position. A hit adds 10000 to velocityY, which
	 * speeds up the fall, and moveHero returns from state 3 to state 2 after 1000 ms.
	 */
	private void updateTargets() {
		int px = this.playerX >> 8;
		int py = this.playerY >> 8;

		for (int j = 0; j < this.targets.length; j++) {

			if (this.targets[j].state == 0) {
				int x = this.targets[j].x >> 8;
				int y = this.targets[j].y >> 8;

				x -= 30;
				y -= 20;

				if (Collision.intersects(px, py, 20, 20, x, y, 60, 40)) {
					this.bounceCount++;
					this.velocityY += 10000;

					setState(3);
					this.targets[j].spriteId = 131086;
					setSpriteState(this.targets[j], 1);
					if (!this.isReplay) {
						// 15360 and 10240 are the 60×40 target box in fixed point, 60 << 8 and 40
						// << 8, and 256 is a drift of one pixel down.
						int effectId = Effects.spawn(4, x + 30 << 8, y + 20 << 8, 15360, 10240);
						Effects.move(effectId, this.playerX - this.prevPlayerX >> 1, 256, 100);
					}
				}
			} else if (this.targets[j].state == 1) {
				Sprite effect;
				(effect = SpriteCache.getInstance().get(65723, false)).setFrame(getSpriteAge(this.targets[j]));

				if (Coords.isFinished(effect)) {
					this.targets[j].state = 2;
				}
			}
		}
	}

	/**
	 * Recording frameTime here makes getSpriteAge count the time spent in the new state.
	 */
	private void setSpriteState(ObjectState obj, int state) {
		obj.state = state;
		obj.stateTime = this.frameTime;
	}

	/**
	 * Clamped at 0, because the loaders push stateTime ahead of frameTime to stagger animations.
	 */
	private int getSpriteAge(ObjectState obj) {
		int age;

		if ((age = this.frameTime - obj.stateTime) < 0) {
			age = 0;
		}

		return age;
	}

	/**
	 * Returns a value from 0 to max inclusive, so max 1 gives 0 or 1; max of -1 or less gives 0.
	 */
	private int randomBelow(int max) {
		if (++max <= 0) {
			return 0;
		}

		return Math.abs(this.random.nextInt()) % max;
	}

	/**
	 * Returns a value from min up to, but not including, max; max must be greater than min.
	 */
	private int randomRange(int min, int max) {
		return min + this.random.nextInt(max - min);
	}

	/**
	 * Stops all sounds and then plays the sound for the new state. State 9 plays 14 and then,
	 * after the switch, 9 as well, while the title and results return after their single sound.
	 */
	private void playLevelMusic() {
		Text.stopSounds();

		switch (this.state) {

			case 9:
				Text.playSound(14, 1);
				break;

			case 100:
				Text.playSound(53, 1);
				return;

			case 101:
				Text.playSound(50, 1);
				return;
		}

		Text.playSound(9, 0);
	}

	/**
	 * Takes a fixed-point value; updateGame uses it to copy this instance's position into the
	 * parent.
	 */
	public final void setPlayerX(int x) {
		this.playerX = x;
	}

	public final void setPlayerY(int y) {
		this.playerY = y;
	}

	/**
	 * Draws this player for the other instance, using the caller's camera, set through setCamera,
	 * and none of the offsetX or offsetY shift that drawPlayer adds. Nothing is drawn in states 0,
	 * 1 and 9, or when Guard reports expiry.
	 */
	public final void drawPlayerSprite(Graphics graphics) {
		if (Guard.isExpired()) {
			return;
		}

		if (this.state == 0 || this.state == 1 || this.state == 9) {
			return;
		}

		int px = this.playerX >> 8;
		int py = this.playerY >> 8;

		px += 10;
		py += 10;

		int side;
		int character;

		if (this.isReplay) {
			side = 1;
			character = this.session.ghostCharacter;
		} else {
			side = 0;
			character = this.session.character;
		}

		int frameId = this.spriteFrames[side][0][character];

		if (this.velocityY < 0) {
			frameId = this.spriteFrames[side][1][character];
		}

		if (this.state == 3) {

			frameId = this.spriteFrames[side][2][character];

		} else if (this.state == 0) {

			frameId = this.spriteFrames[side][3][character];

		} else if (this.state == 1) {

			frameId = this.spriteFrames[side][7][character];

		} else if (this.state == 6) {

			if (this.playerX > this.levelWidth / 2 << 8) {
				frameId = this.spriteFrames[side][9][character];
			} else {
				frameId = this.spriteFrames[side][8][character];
			}

		} else if (this.state == 5 || this.state == 7) {

			if (this.velocityX > 0) {
				frameId = this.spriteFrames[side][4][character];
			} else if (this.velocityX < 0) {
				frameId = this.spriteFrames[side][5][character];
			} else {
				frameId = this.spriteFrames[side][6][character];
			}

		} else if (this.state == 8) {

			frameId = this.spriteFrames[side][6][character];

		} else if (this.state == 5) {

			if (this.velocityX > 0) {
				frameId = this.spriteFrames[side][4][character];
			} else if (this.velocityX < 0) {
				frameId = this.spriteFrames[side][5][character];
			} else {
				frameId = this.spriteFrames[side][6][character];
			}

		}

		Sprite sprite;
		(sprite = getSprite(frameId)).setFrame(getStateTime());

		sprite.draw(graphics, px - this.cameraX, py - this.cameraY);
	}

	/**
	 * Clears started so that command 1 builds the level again, drops the level objects and empties
	 * the shared sprite cache.
	 */
	public final void release() {
		this.started = false;

		this.resources = null;
		this.random = null;
		this.levelData = null;
		this.targets = null;
		this.enemies = null;
		this.sparkles = null;
		this.hazards = null;
		SpriteCache.getInstance().clear();
	}

	/**
	 * Builds a new nested array on each call, so each caller gets its own copy.
	 */
	public static int[][][][] createFrameTable() {
		return new int[][][][]{{{{46, 23331, 2, 3, 7, 0, 12545, 15616, 21250, 24320, 29185, 29952, 33025, 35072, 37890,
				41472, 43010, 44032, 45569, 46592, 50945, 52480, 58625, 59392, 60418, 61440, 65538, 68352, 77825, 81664,
				88577, 90112, 99074, 99840, 103170, 108032, 118274, 119552, 125697, 129024, 142081, 143872, 148481,
				149504, 168450, 172032},
				{49, 18051, 3, 1, 24, 0, 13569, 17408, 19714, 24576, 26369, 29184, 36098, 37120, 40961, 42240, 45569,
				46336, 54274, 55040, 56578, 57856, 63234, 65280, 69122, 69888, 73218, 74752, 78081, 80384, 81409, 82432,
				84993, 87040, 90626, 91392, 94210, 96512, 99329, 101120, 105730, 106240, 117249, 117760, 119810, 120064,
				128769, 130304, 135426},
				{30, 17061, 1, 2, 20, 0, 13057, 16384, 24834, 29440, 37378, 37888, 43266, 44288, 52481, 53248, 53505,
				57600, 65281, 65792, 72194, 74496, 81154, 81664, 85250, 86016, 101633, 102144, 106241, 107008}},
				{{41, 22671, 0, 4, 14, 0, 9729, 11008, 23041, 24320, 28417, 28928, 32770, 37376, 40962, 41984, 49410,
				52224, 57089, 62720, 68097, 69376, 75265, 79616, 98306, 100352, 102658, 103680, 111874, 112640, 123137,
				125952, 126465, 127744, 131073, 132096, 136194, 143616, 154625, 160512, 168194},
				{46, 20295, 3, 4, 26, 0, 9729, 10496, 15617, 16640, 33026, 37376, 42242, 43008, 49921, 50688, 53505,
				58112, 61441, 61952, 64769, 67584, 70402, 73216, 74754, 79616, 91650, 94720, 96513, 100352, 103938,
				106496, 109825, 113408, 114690, 115712, 120577, 122368, 124673, 128000, 128514, 136704, 140801, 145152,
				151042, 154112},
				{46, 18909, 0, 2, 12, 0, 9473, 11264, 14850, 15616, 22530, 25600, 33793, 34304, 40961, 41984, 44802,
				45312, 56066, 57088, 75521, 78848, 95233, 96768, 98818, 99584, 102657, 103936, 106497, 107264, 108290,
				113664, 113921, 115968, 118018, 121088, 126209, 131328, 134146, 134656, 135682, 139520, 140289, 142848,
				144386, 145152}},
				{{64, 22407, 1, 3, 12, 0, 8705, 9984, 15106, 15872, 21249, 21760, 25601, 26368, 27649, 28416, 52993,
				53248, 55554, 55808, 64002, 64768, 81409, 83456, 88578, 92928, 96513, 102656, 107009, 109312, 111618,
				112640, 112898, 116224, 116737, 118784, 120834, 123648, 125698, 126208, 127745, 128768, 129537, 130560,
				133890, 136704, 137473, 139520, 142081, 143104, 145921, 146432, 148226, 148992, 151810, 153856, 155393,
				156672, 160001, 162304, 163330, 167168, 169217, 171008},
				{58, 18216, 0, 1, 22, 0, 4354, 6656, 15618, 16640, 22529, 23296, 25857, 28928, 32770, 34304, 39170,
				41472, 43777, 44800, 45825, 48640, 56066, 59136, 62978, 63744, 66561, 67584, 71937, 75008, 76545, 77568,
				79105, 80640, 82689, 84480, 85506, 87552, 90626, 92416, 96770, 98560, 100610, 101120, 102401, 103680,
				113665, 114176, 119553, 123136, 126210, 131328, 133121, 133632, 134402, 136448, 137729, 140032},
				{60, 16665, 3, 1, 35, 0, 11522, 12800, 16130, 18176, 19457, 20992, 26369, 28416, 30722, 31488, 35330,
				36096, 41474, 44032, 46849, 48128, 48897, 50176, 51458, 53248, 56065, 62464, 63234, 63488, 66305, 68864,
				69378, 72448, 73729, 74752, 75266, 78848, 79105, 80128, 81154, 83968, 84225, 86528, 89346, 89856, 91649,
				92672, 94466, 95232, 99585, 104960, 105218, 112896, 113153, 117760, 118018, 122624, 123905, 126464}},
				{{55, 26994, 2, 4, 38, 0, 13313, 15616, 25346, 28928, 30977, 35072, 38658, 40960, 45826, 47360, 50434,
				51712, 55298, 55808, 60929, 67072, 78594, 85248, 86273, 97024, 98306, 103424, 104449, 105984, 106498,
				112896, 114946, 115968, 118530, 121088, 122625, 125696, 129538, 130048, 133377, 133888, 136193, 137472,
				140289, 143104, 154114, 156160, 156929, 160768, 162050, 175872, 176385, 187648, 187906},
				{70, 20427, 0, 2, 35, 0, 9217, 9984, 11266, 12288, 13825, 16640, 18434, 19712, 23042, 23808, 27906,
				28672, 30465, 33280, 34050, 37632, 42242, 44800, 50177, 52736, 53762, 55040, 56833, 58368, 64001, 66816,
				69633, 71680, 73217, 74496, 76034, 79104, 80641, 81920, 83202, 84736, 86530, 92416, 93441, 94208, 96770,
				98816, 100097, 105216, 107777, 114688, 114946, 119552, 121090, 129792, 130817, 131840, 139009, 140032,
				142338, 144640, 147970, 148480, 149249, 151552, 151810, 155648, 155905, 157696},
				{56, 18612, 3, 1, 36, 0, 14338, 16896, 17665, 18944, 21761, 23296, 24066, 25088, 27649, 33792, 34050,
				40704, 43265, 44032, 44802, 46848, 56577, 57600, 58369, 59648, 68097, 72192, 74497, 75520, 76802, 77824,
				80386, 87552, 95746, 96256, 98305, 99840, 102146, 103424, 104449, 109824, 110082, 114688, 115713,
				116992, 122369, 123392, 123906, 126464, 129025, 131840, 139777, 140800, 141825, 143104}},
				{{49, 19734, 3, 4, 23, 0, 6657, 9728, 18690, 19456, 30978, 32256, 33025, 36864, 37378, 45568, 46849,
				47872, 50946, 52736, 53249, 57600, 60418, 61440, 62209, 65792, 67841, 68352, 72705, 72960, 73730, 75008,
				80898, 81920, 82945, 84224, 86274, 90880, 102402, 102656, 109569, 113920, 115202, 116224, 118018,
				119296, 137730, 138496, 141058},
				{41, 19173, 3, 2, 10, 0, 4610, 8192, 20225, 20992, 35073, 41472, 46850, 52992, 61441, 62208, 65025,
				65280, 66049, 68352, 77569, 78848, 83201, 83968, 91905, 94464, 97538, 104192, 108546, 109824, 114945,
				120576, 126209, 127488, 128514, 133376, 137473, 139264, 139778, 141056, 141569},
				{53, 18447, 0, 2, 12, 0, 8961, 9728, 20226, 21248, 23809, 24832, 27906, 28928, 34306, 35584, 37121,
				38144, 39426, 39936, 44802, 46336, 48129, 49408, 50690, 51712, 55041, 56576, 57857, 58880, 63745, 66560,
				67074, 70912, 71425, 76032, 76802, 82688, 84737, 88832, 92930, 96256, 108033, 112640, 117506, 121857,
				127234, 129024, 130050, 132608, 135425, 136448, 137218}}}};
	}
}
