/*
 * Plays a level in which a spinning ball is pushed along its current facing on each jump press,
 * bounces off wall tiles, collects items and finishes once it moves above the topmost row of
 * marker tile 65719. update() runs a fixed 33 ms tick() loop while isRunning() holds. Each tick
 * syncs input and steps a state machine (100 title, 2 countdown, 3 play, 4 finished, 101 results)
 * that moves the camera, the physics, item hits, jumps and spin. A local screen creates a second
 * PinballScreen as its opponent, resets, starts and ticks it alongside itself, shares its camera
 * with it and draws its ball. handleAction(1) builds the level and ball through resetLevel before
 * play begins, and paint() draws from the same fields.
 */
import javax.microedition.lcdui.Graphics;

public final class PinballScreen extends BaseCanvas implements GameListener {
   private Screen display;
   /**
    * True from start() until the message sprite 65764 reports its animation finished in update();
    * while true, paint draws text 34 under that sprite.
    */
   private boolean showingMessage;
   /**
    * Time origin for the message animation; tick() sets it to 0 together with time when the
    * countdown begins.
    */
   private int messageStart;
   /**
    * Value of time when the ball crossed the finish row, so the result panel animates from that
    * moment.
    */
   private int finishTime;
   /**
    * Ball sprite drawn while a boost is active. It is also the shape passed to Collision.hit in
    * updateItems, so it must be loaded before play.
    */
   private Sprite spriteFront;
   private Sprite spriteBack;
   /**
    * Ball position in MathUtil fixed point and map pixels; it is placed by initBall and moved by
    * updatePhysics.
    */
   public Vec ballPos;
   /**
    * Velocity in fixed-point pixels per second, because updatePhysics multiplies it by delta/1000
    * before adding it to the position.
    */
   public Vec ballVel;
   /**
    * Smoothed camera point that updateCamera pulls toward a spot ahead of the ball.
    */
   public Vec camPos;
   /**
    * Scratch vector holding the camera's target point inside updateCamera.
    */
   public Vec camTarget;
   /**
    * Scratch vector that carries the last camera step from one updateCamera call into the next.
    */
   public Vec camStep;
   /**
    * Scratch vector for the look-ahead probe in updatePhysics.
    */
   public Vec probePos;
   /**
    * Lowest map row holding a start tile; the ball is placed on it.
    */
   public int lastRow;
   public int startColumn;
   /**
    * Highest map row holding a start tile. The ball finishes when it moves above this row, and the
    * strip sprite is drawn along it.
    */
   public int firstRow;
   /**
    * Fixed-point drag per second. It is reset to 0.9 every physics step and raised to 2.5 only
    * while the probe is on tile 131293.
    */
   public int friction;
   /**
    * The map resource id that setMapId picks for the level number.
    */
   private int mapId;
   /**
    * Tile size in pixels, taken from sprite 65711 in loadLevel; it also scales item positions and
    * jump power.
    */
   private int tileWidth;
   private int tileHeight;
   /**
    * Milliseconds left in the current boost. While it is positive, no new jump can start, the spin
    * stops and spriteFront is drawn.
    */
   private int boostTimer;
   /**
    * Facing of the ball in 0..65536 for a full turn; it drives both the sprite frame and the jump
    * direction.
    */
   private int angle;
   /**
    * Milliseconds spent in state 3, shown on screen and copied into session.score at the finish.
    */
   private int elapsedTime;
   private int hitCount;
   private ObjectState[] items;
   /**
    * Offset and size of frame 0 of the item sprite, shared by all items and used for both drawing
    * and hit tests.
    */
   private int itemOffsetX;
   private int itemOffsetY;
   private int itemWidth;
   private int itemHeight;
   /**
    * Spin direction: false turns angle down, true turns it up. It flips on every jump and on most
    * bounces made during a boost.
    */
   private boolean reversed;
   /**
    * Indexed as [set][0 back, 1 front][index 0..3]. A local screen uses set 0 with character and
    * a remote one uses set 1 with ghostCharacter, so those indices must be 0..3.
    */
   public int[][][] spriteIds = new int[][][]{{{131246, 131342, 131255, 131283}, {131247, 131276, 131354, 131307}}, {{131263, 131332, 131368, 131260}, {131277, 131274, 131254, 131366}}};

   public PinballScreen(Screen display) {
      this.display = display;
      this.started = false;
   }

   private void drawBall(Graphics graphics) {
      // A local screen with an opponent whose ghost score is set draws that ball first with this
      // camera, so this ball lies on top of it.
      if (!this.remote && this.opponent != null && this.session.ghostScore != -1) {
         this.opponent.setCamera(this.camX, this.camY);
         this.opponent.paintBallSprites(graphics);
      }

      // 16 rotation frames, shifted by half a turn
      int frame = this.angle >> 8 >> 4;
      frame += 8;
      if (frame > 15) {
         frame -= 16;
      }

      if (frame < 0) {
         frame += 16;
      }

      // World to screen: the camera point maps to the centre of the canvas.
      int screenX = (this.width >> 1) + (MathUtil.toInt(this.ballPos.x) - this.camX);
      int screenY = (this.height >> 1) + (MathUtil.toInt(this.ballPos.y) - this.camY);
      // Unlike paintBallSprites, this never loads the sprites, so it draws nothing until
      // handleAction(2) or a paintBallSprites call has filled them.
      if (this.boostTimer > 0) {
         if (this.spriteFront.size() > 0) {
            this.spriteFront.setRotation(frame);
            this.spriteFront.paint(graphics, screenX, screenY);
         }
      } else if (this.spriteBack.size() > 0) {
         this.spriteBack.setRotation(frame);
         this.spriteBack.paint(graphics, screenX, screenY);
      }

   }

   /**
    * Tiles are stored row-major in a flat array of columns * rows cells. Null cells and id -1 are
    * skipped, and each tile animates on the shared clock time.
    */
   private void drawTiles(Graphics graphics, Tile[] tiles, int columns, int rows) {
      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            Tile tile;
            if ((tile = tiles[row * columns + column]) != null) {
               int tileId = tile.id;
               int x = column * this.tileWidth - this.camX + (this.width >> 1);
               int y = row * this.tileHeight - this.camY + (this.height >> 1);
               if (tileId != -1) {
                  this.drawSprite(graphics, tileId, x, y, this.time);
               }
            }
         }
      }

   }

   /**
    * Milliseconds since the item last changed state, clamped at 0; it is 0 whenever Guard.locked()
    * reports true. It serves as the animation frame time for both drawing and finishing items.
    */
   private int itemDelay(ObjectState item) {
      if (Guard.locked()) {
         return 0;
      } else {
         int elapsed;
         if ((elapsed = this.time - item.startTime) < 0) {
            elapsed = 0;
         }

         return elapsed;
      }
   }

   private void drawItems(Graphics graphics) {
      // Items in state 2 are done and are no longer drawn. The stored x, y is the item's centre,
      // so the sprite is drawn shifted up and left by half its size.
      if (this.items != null) {
         for(int i = 0; i < this.items.length; ++i) {
            if (this.items[i].state != 2) {
               int centerX = this.items[i].x - this.camX + (this.width >> 1);
               int centerY = this.items[i].y - this.camY + (this.height >> 1);
               int left = centerX - (this.itemWidth >> 1);
               int top = centerY - (this.itemHeight >> 1);
               this.drawSprite(graphics, this.items[i].spriteId, left, top, this.itemDelay(this.items[i]));
            }
         }

      }
   }

   /**
    * Draws the title text 118 through the base drawText using the two given sprite ids.
    */
   private void drawTitle(Graphics graphics) {
      String title = Text.get(118);
      this.drawText(graphics, title, 131187, 131446, this.display);
   }

   public final void paint(Graphics graphics) {
      // Nothing is drawn when Guard.tampered() reports true. State 100 shows only the title, and
      // any other state first clears the whole canvas.
      if (!Guard.tampered()) {
         if (this.state == 100) {
            this.drawTitle(graphics);
         } else {
            graphics.setColor(14412793);
            graphics.fillRect(this.x, this.y, this.width, this.height);
            int posX;
            int counter;
            // Before handleAction(1) sets started, only the intro is drawn.
            if (!this.started) {
               this.drawLoading(graphics);
            } else {
               int layerIndex;
               if (this.map == null) {
                  return;
               }

               Layer[] mapLayers = this.map.layers;

               // layers are drawn from the last to the first
               for(counter = 0; (layerIndex = mapLayers.length - counter - 1) >= 0; ++counter) {
                  Layer layer;
                  switch((layer = mapLayers[layerIndex]).type) {
                  case 9:
                     TileLayer tileLayer;
                     this.drawTiles(graphics, (tileLayer = layer.asTiles()).tiles, tileLayer.width, tileLayer.height);
                  default:
                     break;
                  }
               }

               // Items are drawn over the tiles, and the ball over the items.
               this.drawItems(graphics);
               this.drawBall(graphics);
               Sprite strip = this.loadSprite(131239);

               // Repeats the strip horizontally along the finish row, going up to half a strip
               // past the right edge so no gap shows there.
               for(posX = 0; posX <= this.width + (strip.getWidth() >> 1); posX += strip.getWidth()) {
                  strip.setFrame(this.time);
                  strip.paint(graphics, posX, this.firstRow * this.tileHeight - this.camY + (this.height >> 1));
               }

               // Effects are drawn with the same world-to-screen offset as the tiles.
               Effects.draw(graphics, 0, -1, -this.camX + (this.width >> 1), -this.camY + (this.height >> 1));
               Sprite topBar = this.loadSprite(65762);

               for(posX = 0; posX < this.width; posX += topBar.getWidth()) {
                  topBar.setPos(posX, 0);
               }

               // The text is placed below the message sprite's first frame, using that frame's y,
               // height and the sprite's baseline.
               if (this.showingMessage) {
                  Sprite messageSprite;
                  (messageSprite = SpriteCache.instance().load(65764, false)).setFrame(this.time - this.messageStart);
                  this.display.drawText(graphics, Text.get(34), this.width >> 1, this.height + messageSprite.frame(0).y + messageSprite.frame(0).height + messageSprite.getBaseline(), Graphics.BASELINE | Graphics.HCENTER);
                  messageSprite.setPos(this.width >> 1, this.height);
               }

               // In the countdown state the countdown sprite is centred on screen and animated
               // from time, which tick() reset to 0.
               if (this.state == 2) {
                  Sprite countdownSprite;
                  (countdownSprite = SpriteCache.instance().load(65759, false)).setFrame(this.time);
                  countdownSprite.setPos(this.width >> 1, this.height >> 1);
               }

               Coords.drawTime(graphics, this.elapsedTime);
               // In variant 1, tick() has already taken 100 per hit off session.score, so the
               // hits are added back for display. Example: 20000 ms with 3 hits is stored as 19700
               // and shown with 20000.
               if (this.state == 101) {
                  switch(this.variant) {
                  case 1:
                     Coords.drawResults(graphics, this.display, this.session.score + this.hitCount * 100, this.session.ghostScore, this.session.character, this.session.ghostCharacter, this.time - this.finishTime, true, true);
                     break;
                  default:
                     Coords.drawResults(graphics, this.display, this.session.score, this.session.ghostScore, this.session.character, this.session.ghostCharacter, this.session.bestScore, this.session.bestCount, this.time - this.finishTime, this.session.ghostScore != -1, false);
                  }
               }

               // The hit counter is drawn in every state except the result screen.
               if (this.state != 101) {
                  Coords.drawHits(graphics, this.hitCount);
               }

            }
         }
      }
   }

   /**
    * Draws this screen's ball for the other screen, which has set this camera first. If the
    * sprites are still null, it paints a filled 20x20 square for one frame and loads both sprites
    * from set 1 by ghostCharacter.
    */
   public final void paintBallSprites(Graphics graphics) {
      int frame = this.angle >> 8 >> 4;
      frame += 8;
      if (frame > 15) {
         frame -= 16;
      }

      if (frame < 0) {
         frame += 16;
      }

      int screenX = (this.width >> 1) + (MathUtil.toInt(this.ballPos.x) - this.camX);
      int screenY = (this.height >> 1) + (MathUtil.toInt(this.ballPos.y) - this.camY);
      if (this.boostTimer > 0) {
         if (this.spriteFront == null) {
            // placeholder box while the sprites are not loaded yet
            graphics.setColor(16711680);
            graphics.fillRect(screenX - 10, screenY - 10, 20, 20);
            int ghostCharacter = this.session.ghostCharacter;
            this.spriteFront = this.loadSprite(this.spriteIds[1][1][ghostCharacter]);
            this.spriteBack = this.loadSprite(this.spriteIds[1][0][ghostCharacter]);
         } else if (this.spriteFront.size() > 0) {
            this.spriteFront.setRotation(frame);
            this.spriteFront.paint(graphics, screenX, screenY);
         }
      } else if (this.spriteBack == null) {
         graphics.setColor(0);
         graphics.fillRect(screenX - 10, screenY - 10, 20, 20);
         int ghostCharacter = this.session.ghostCharacter;
         this.spriteFront = this.loadSprite(this.spriteIds[1][1][ghostCharacter]);
         this.spriteBack = this.loadSprite(this.spriteIds[1][0][ghostCharacter]);
      } else if (this.spriteBack.size() > 0) {
         this.spriteBack.setRotation(frame);
         this.spriteBack.paint(graphics, screenX, screenY);
      }

   }

   public final void onKeyReleased(int keyCode) {
   }

   public final void onKeyPressed(int keyCode) {
   }

   /**
    * A local screen also creates the second screen that it resets, starts and ticks; that screen
    * has no display of its own.
    */
   public final void enterLevel(int index, int mode) {
      super.enterLevel(index, mode);
      Effects.init(MathUtil.FIXED_ONE, 12);
      if (!this.remote) {
         this.setOpponent(new PinballScreen(null));
      }

   }

   /**
    * Restores the title state with hits and items cleared, rewinds message sprite 65764, rebuilds
    * the map and the ball, and zeroes the timer. loadLevel must run before initBall because the
    * start row and column come from the map.
    */
   private void resetLevel() {
      this.setTitle(this.display, 125);
      this.hitCount = 0;
      this.items = null;
      SpriteCache.instance().load(65764, false).setRotation(0);
      this.loadLevel(this.levelIndex);
      this.initBall();
      this.elapsedTime = 0;
      this.setState(100);
   }

   // maps the level number to its map resource id
   private int setMapId(int levelNumber) {
      this.mapId = levelNumber;
      if (this.mapId == 0) {
         this.mapId = 721050;
      } else if (this.mapId == 1) {
         this.mapId = 786450;
      } else if (this.mapId == 2) {
         this.mapId = 786441;
      } else if (this.mapId == 3) {
         this.mapId = 786444;
      } else if (this.mapId == 4) {
         this.mapId = 786447;
      }

      return this.mapId;
   }

   private void loadLevel(int levelNumber) {
      // Tile size comes from sprite 65711, so that sprite must be loaded before a level is built.
      this.tileWidth = SpriteCache.instance().get(65711).getWidth();
      this.tileHeight = SpriteCache.instance().get(65711).getHeight();
      this.loadMap(this.setMapId(levelNumber));
      Layer[] mapLayers = this.map.layers;

      for(int layerIndex = 0; layerIndex < mapLayers.length; ++layerIndex) {
         Layer layer;
         switch((layer = mapLayers[layerIndex]).type) {
         case 9:
            TileLayer tileLayer;
            Tile[] tiles = (tileLayer = layer.asTiles()).tiles;
            this.mapWidth = MathUtil.toFixed(tileLayer.width);
            this.mapHeight = MathUtil.toFixed(tileLayer.height);
            this.lastRow = 0;
            // Sentinels: firstRow starts high and lastRow starts low, so the first start tile
            // found sets both.
            this.firstRow = 999;
            int minColumn = 1000;
            int maxColumn = 0;
            int columns = tileLayer.width;

            // rows spanned by the start tiles
            for(int cell = 0; cell < tiles.length; ++cell) {
               if (tiles[cell].id == 65719) {
                  if (this.firstRow > cell / columns) {
                     this.firstRow = cell / columns;
                  }

                  if (this.lastRow < cell / columns) {
                     this.lastRow = cell / columns;
                  }
               }
            }

            // columns of the start tiles on the last row
            for(int cell = this.lastRow * columns; cell < this.lastRow * columns + columns; ++cell) {
               if (tiles[cell].id == 65719) {
                  if (cell - this.lastRow * columns < minColumn) {
                     minColumn = cell - this.lastRow * columns;
                  }

                  if (cell - this.lastRow * columns > maxColumn) {
                     maxColumn = cell - this.lastRow * columns;
                  }
               }
            }

            // Example: start tiles in columns 3..7 give 3 + 4 / 2 + 1 = 6, one column right of
            // their middle.
            this.startColumn = minColumn + (maxColumn - minColumn) / 2 + 1;
            break;
         // Each spot becomes an item in state 0 that uses the item sprite of the current variant.
         case 10:
            SpotLayer spotLayer;
            int count = (spotLayer = layer.asSpots()).spots.length;
            this.items = new ObjectState[count];
            int spriteId = this.variant == 1 ? 131484 : 65604;

            for(int i = 0; i < count; ++i) {
               Sprite sprite;
               (sprite = this.loadSprite(spriteId)).setFrame(0);
               this.itemOffsetX = sprite.frame(0).x;
               this.itemOffsetY = sprite.frame(0).y;
               this.itemWidth = sprite.frame(0).width;
               this.itemHeight = sprite.frame(0).height;
               Spot spot = spotLayer.spots[i].spot();
               this.items[i] = new ObjectState();
               this.items[i].spriteId = spriteId;
               this.setItemState(this.items[i], 0);
               // Spot coordinates are scaled by tile size / 50, and y is first lowered by 40.
               // Example: with 20 px tiles, spot (100, 90) gives item (40, 20).
               this.items[i].x = spot.pos[0] * this.tileWidth / 50;
               this.items[i].y = (spot.pos[1] - 40) * this.tileHeight / 50;
            }
         default:
            break;
         }
      }

   }

   private void initBall() {
      // Nothing is set up when Guard.tampered() reports true, and the ball vectors stay as they
      // were.
      if (Guard.tampered()) {
         return;
      }

      // The ball starts at the top-left of the tile at (startColumn, lastRow), in fixed point,
      // with zero speed. The camera starts on it.
      this.ballPos = new Vec(MathUtil.toFixed(this.tileWidth * this.startColumn), MathUtil.toFixed(this.tileHeight * this.lastRow));
      this.ballVel = new Vec(MathUtil.toFixed(0), MathUtil.toFixed(0));
      this.camPos = new Vec(this.ballPos);
      this.camTarget = new Vec(this.ballPos);
      this.camStep = new Vec(MathUtil.toFixed(0), MathUtil.toFixed(0));
      this.probePos = new Vec(MathUtil.toFixed(0), MathUtil.toFixed(0));
      this.setCamera(MathUtil.toInt(this.camPos.x), MathUtil.toInt(this.camPos.y));
      this.friction = MathUtil.ratio(900, 1000);
      this.angle = 0;
   }

   /**
    * Stamping startTime here restarts itemDelay, and with it the item's animation, at every state
    * change.
    */
   private void setItemState(ObjectState item, int newState) {
      item.state = newState;
      item.startTime = this.time;
   }

   /**
    * Item states: 0 waits for a hit, 1 plays the pickup animation, and 2 is finished. Only state 0
    * is tested against the ball.
    */
   private void updateItems() {
      if (this.items != null) {
         for(int i = 0; i < this.items.length; ++i) {
            ObjectState item;
            int hitX = (item = this.items[i]).x + this.itemOffsetX;
            int hitY = item.y + this.itemOffsetY;
            // The hit box is the item's stored position plus the sprite frame offset, tested
            // against spriteFront at the ball's integer position.
            if (item.state == 0 && Collision.hit(hitX, hitY, this.itemWidth, this.itemHeight, this.spriteFront, MathUtil.toInt(this.ballPos.x), MathUtil.toInt(this.ballPos.y))) {
               item.spriteId = 65723;
               this.setItemState(item, 1);
               ++this.hitCount;
               this.onHit();
               if (!this.remote) {
                  // Only a local screen spawns the burst effect. It is aimed along the ball
                  // velocity, and one of its parameters is set from the speed shifted right by 5.
                  int effect = Effects.spawn(4, MathUtil.toFixed(hitX), MathUtil.toFixed(hitY), MathUtil.toFixed(this.tileWidth), MathUtil.toFixed(this.tileHeight));
                  Effects.setParam(4, 0, this.ballVel.length() >> 5);
                  Effects.setTarget(effect, MathUtil.toInt(this.ballVel.x), MathUtil.toInt(this.ballVel.y), 100);
               }
            } else if (item.state == 1) {
               Sprite sprite;
               (sprite = this.loadSprite(65723)).setFrame(this.itemDelay(item));
               // State 2 is reached once the pickup sprite, posed at itemDelay, shows its last
               // frame.
               if (sprite.frameIndex == sprite.frameCount() - 1) {
                  item.state = 2;
               }
            }
         }

      }
   }

   public final int getCompletion() {
      // Returns 100 before the game has started and 0 once it has.
      return !this.started ? 100 : 0;
   }

   public final void handleAction(int action) {
      int index;
      switch(action) {
      // Action 1 starts the game only once: it resets this screen and the opponent, then calls
      // start. Later action 1 calls do nothing.
      case 1:
         if (!this.started) {
            this.resetLevel();
            if (this.opponent != null) {
               this.opponent.resetLevel();
            }

            this.start();
            this.started = true;
            return;
         }
         break;
      // Action 2 loads the ball sprites for this screen's side and preloads the full sprite list
      // in one batch. Every other action number loads that part of the list.
      case 2:
         if (this.remote) {
            index = this.session.ghostCharacter;
            this.spriteFront = this.loadSprite(this.spriteIds[1][1][index]);
            this.spriteBack = this.loadSprite(this.spriteIds[1][0][index]);
         } else {
            index = this.session.character;
            this.spriteFront = this.loadSprite(this.spriteIds[0][1][index]);
            this.spriteBack = this.loadSprite(this.spriteIds[0][0][index]);
         }

         SpriteCache.instance().preload(new int[]{131381, 131380, 131101, 131095, 131118, 131099, 131106, 131092, 131175, 131185, 131194, 131182, 131170, 131195, 65640, 65639, 65641, 65643, 131246, 131342, 131255, 131283, 131247, 131276, 131354, 131307, 131263, 131332, 131368, 131260, 131277, 131274, 131254, 131366, 131178, 131197, 131187, 131446, 131239, 65762, 65764, 65759, 65711, 131484, 65604, 65723, 65718, 65706, 65707, 65712, 65713, 65708, 65709, 65717, -1, -1, -1, -1, 65719, 65714, 65715, 65716, 65710, 131293, -1, -1, -1, -1, 131424, 131423, 65768, 65760, 65758, 65722, 131476, 131181});
         SpriteCache.instance().commit();
         return;
      default:
         SpriteCache.instance().loadPart(action);
      }

   }

   // direction of the velocity as a rotation angle in the same units as angle
   private int angleToFrame() {
      // Scales the heading from Interp.angle by 256 and shifts it left by 8, so it lands in the
      // same 0..65536 range that angle uses.
      return MathUtil.toInt(MathUtil.mul(Interp.angle(this.ballVel.x, -this.ballVel.y, true, false), MathUtil.toFixed(256))) << 8;
   }

   // reflects the velocity on a surface with the given normal
   private void reflectVelocity(int normalX, int normalY) {
      // v minus 2(v.n)n with a unit normal. Example: v = (1, 0) and n = (-0.7071, -0.7071) give a
      // dot of -0.7071 and a change of (1, 1), so v becomes (0, -1).
      int dot = MathUtil.mul(this.ballVel.x, normalX) + MathUtil.mul(this.ballVel.y, normalY);
      int deltaX = MathUtil.mul(normalX, dot) << 1;
      int deltaY = MathUtil.mul(normalY, dot) << 1;
      this.ballVel.x -= deltaX;
      this.ballVel.y -= deltaY;
   }

   // whether the offset inside a tile lies on the solid part of that tile
   private boolean canBounceOff(int offsetX, int offsetY, int tileId) {
      // The point (0, 0) never bounces. Straight wall ids always bounce, and the four diagonal ids
      // bounce only on one side of their diagonal: 65715 below x + y = w, 65716 above it, 65714
      // where y > x, and 65710 where y < x.
      if (offsetX == 0 && offsetY == 0) {
         return false;
      } else if (tileId != 65706 && tileId != 65712 && tileId != 65707 && tileId != 65713 && tileId != 65709 && tileId != 65708 && tileId != 65717 && tileId != 131424) {
         if (tileId == 65715) {
            return offsetX + offsetY < this.tileWidth;
         } else if (tileId == 65714) {
            return this.tileWidth - offsetX + offsetY > this.tileWidth;
         } else if (tileId == 65710) {
            return this.tileWidth - offsetX + offsetY < this.tileWidth;
         } else {
            return tileId == 65716 ? offsetX + offsetY > this.tileWidth : false;
         }
      } else {
         return true;
      }
   }

   private void updatePhysics(int delta) {
      int layerIndex;
      if (this.map == null) {
         return;
      } else {
         // Friction returns to 0.9 each step, so the higher drag of tile 131293 lasts only while
         // the probe is on it.
         this.friction = MathUtil.ratio(900, 1000);
         Layer[] mapLayers = this.map.layers;

         for(int counter = 0; (layerIndex = mapLayers.length - counter - 1) >= 0; ++counter) {
            Layer layer;
            switch((layer = mapLayers[layerIndex]).type) {
            case 9:
               TileLayer tileLayer;
               Tile[] tiles = (tileLayer = layer.asTiles()).tiles;
               int columns = tileLayer.width;
               int rows = tileLayer.height;
               // probe a point ahead of the ball in the direction of travel
               this.probePos.set(this.ballVel);
               this.probePos.normalize();
               this.probePos.multiply(MathUtil.toFixed(25));
               int column = MathUtil.toInt(this.ballPos.x + this.probePos.x) / this.tileWidth;
               int row;
               // When the probe leaves the map through the top, left, right or bottom, the whole
               // step returns early, so the ball does not move this tick.
               if ((row = MathUtil.toInt(this.ballPos.y + this.probePos.y) / this.tileHeight) < 0 || column < 0 || column >= columns || row >= rows) {
                  return;
               }

               Tile tile = tiles[row * columns + column];
               this.probePos.add(this.ballPos);
               // After the tile lookup, probePos holds the probe point's offset from that tile's
               // top-left corner, and those values are the offsets passed to canBounceOff.
               this.probePos.set(this.probePos.x - MathUtil.toFixed(column * this.tileWidth), this.probePos.y - MathUtil.toFixed(row * this.tileHeight));
               if (tile == null) {
                  break;
               }

               int tileId = tile.id;
               int heading;
               // 65706 and 65713 flip x speed, and 65717 and 131424 flip y speed, but only when
               // the ball is moving into the wall, so a ball already moving away is not turned
               // back.
               if (tileId == 65706) {
                  if (this.ballVel.x < 0 && this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                     this.ballVel.x = -this.ballVel.x;
                     if (this.boostTimer > 0) {
                        this.angle = this.angleToFrame();
                        this.reversed = !this.reversed;
                     }
                  }
                  break;
               }

               // Diagonal pairs: 65715/65712, 65714/65707, 65710/65709 and 65716/65708 each
               // reflect on their own 45 degree normal. They reflect only when the heading lies
               // in, or outside, a given window of eighths of a turn.
               if (tileId != 65715 && tileId != 65712) {
                  if (tileId != 65714 && tileId != 65707) {
                     if (tileId == 65713) {
                        if (this.ballVel.x > 0 && this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                           this.ballVel.x = -this.ballVel.x;
                           if (this.boostTimer > 0) {
                              this.angle = this.angleToFrame();
                              this.reversed = !this.reversed;
                           }
                        }
                        break;
                     }

                     if (tileId != 65710 && tileId != 65709) {
                        if (tileId != 65716 && tileId != 65708) {
                           if (tileId == 65717) {
                              if (this.ballVel.y < 0 && this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                                 // Unlike the other bounces, the y flips here set the angle from
                                 // the new velocity even without a boost, and they leave the spin
                                 // direction unchanged.
                                 this.ballVel.y = -this.ballVel.y;
                                 this.angle = this.angleToFrame();
                              }
                              break;
                           }

                           if (tileId == 131424) {
                              if (this.ballVel.y > 0 && this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                                 this.ballVel.y = -this.ballVel.y;
                                 this.angle = this.angleToFrame();
                              }
                              break;
                           }

                           if (tileId == 131293) {
                              this.friction = MathUtil.ratio(2500, 1000);
                           }
                           break;
                        }

                        if ((heading = Interp.angle(this.ballVel.x, -this.ballVel.y, true, false)) > MathUtil.ratio(1, 8) && heading < MathUtil.ratio(5, 8) && this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                           this.reflectVelocity(MathUtil.ratio(-7071, 10000), MathUtil.ratio(-7071, 10000));
                           if (this.boostTimer > 0) {
                              this.angle = this.angleToFrame();
                              this.reversed = !this.reversed;
                           }
                        }
                        break;
                     }

                     if ((heading = Interp.angle(this.ballVel.x, -this.ballVel.y, true, false)) > MathUtil.ratio(3, 8) && heading < MathUtil.ratio(7, 8) || !this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                        break;
                     }

                     this.reflectVelocity(MathUtil.ratio(-7071, 10000), MathUtil.ratio(7071, 10000));
                     if (this.boostTimer > 0) {
                        this.angle = this.angleToFrame();
                        this.reversed = !this.reversed;
                     }
                     break;
                  }

                  if ((heading = Interp.angle(this.ballVel.x, -this.ballVel.y, true, false)) > MathUtil.ratio(3, 8) && heading < MathUtil.ratio(7, 8) && this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                     this.reflectVelocity(MathUtil.ratio(7071, 10000), MathUtil.ratio(-7071, 10000));
                     if (this.boostTimer > 0) {
                        this.angle = this.angleToFrame();
                        this.reversed = !this.reversed;
                     }
                  }
                  break;
               }

               if ((heading = Interp.angle(this.ballVel.x, -this.ballVel.y, true, false)) > MathUtil.ratio(1, 8) && heading < MathUtil.ratio(5, 8) || !this.canBounceOff(MathUtil.toInt(this.probePos.x), MathUtil.toInt(this.probePos.y), tileId)) {
                  break;
               }

               this.reflectVelocity(MathUtil.ratio(7071, 10000), MathUtil.ratio(7071, 10000));
               if (this.boostTimer > 0) {
                  this.angle = this.angleToFrame();
                  this.reversed = !this.reversed;
               }
               break;
            default:
               break;
            }
         }

         if (this.ballVel.x != 0 || this.ballVel.y != 0) {
            // Moves by v * delta / 1000 and then removes friction * delta / 1000 of the speed.
            // Example: 0.9 and 33 ms take about 3% off per tick, and 2.5 takes about 8%.
            this.ballPos.x += MathUtil.divide(MathUtil.mul(this.ballVel.x, delta), 1000);
            this.ballPos.y += MathUtil.divide(MathUtil.mul(this.ballVel.y, delta), 1000);
            int drag = MathUtil.divide(MathUtil.mul(this.friction, delta), 1000);
            this.ballVel.x -= MathUtil.mul(this.ballVel.x, drag);
            this.ballVel.y -= MathUtil.mul(this.ballVel.y, drag);
            // Once both components are under one pixel per second, the ball stops dead.
            if (this.ballVel.x < MathUtil.toFixed(1) && this.ballVel.x > MathUtil.toFixed(-1) && this.ballVel.y < MathUtil.toFixed(1) && this.ballVel.y > MathUtil.toFixed(-1)) {
               this.ballVel.x = 0;
               this.ballVel.y = 0;
            }
         }

         // the ball has passed the finish row
         if (this.ballPos.y < MathUtil.toFixed(this.firstRow * this.tileHeight) && this.state != 101) {
            this.finishTime = this.time;
            if (!this.remote && this.state == 3) {
               this.session.score = this.elapsedTime;
            }

            this.session.hits = this.hitCount;
            if (this.state != 4 && !this.remote) {
               this.setState(4);
            }
         }

         // Only the local side drives the camera; the opponent is given the same view.
         if (!this.remote) {
            this.setCamera(MathUtil.toInt(this.camPos.x), MathUtil.toInt(this.camPos.y));
            this.advanceTimers(delta);
            if (this.opponent != null) {
               this.opponent.setCamera(this.camX, this.camY);
            }
         }

      }
   }

   private void updateInput() {
      // In states 3 and 99 the remote side takes its input from the replay and the local side
      // sends its own. Every state then falls through, so frameInput always mirrors pendingInput.
      switch(this.state) {
      case 3:
      case 99:
         if (this.remote) {
            this.pendingInput = this.replay.readInput();
         } else if (this.opponent != null) {
            this.replay.recordInput(this.pendingInput);
         }
      default:
         this.frameInput = this.pendingInput;
         this.jumpPressed = (this.frameInput & 16) != 0;
      }
   }

   private void startJump() {
      // A jump needs the button, no running boost, and a state other than title or results. The
      // first jump also starts the play state.
      if (this.jumpPressed && this.boostTimer <= 0 && this.state != 100 && this.state != 101) {
         if (this.state != 3) {
            this.setState(3);
         }

         // Power grows with tile height. Example: 50 px tiles give 3, and the velocity gains about
         // 3 px/s along the current angle.
         int power = this.tileHeight * 60 / 1000;
         this.boostTimer = 700;
         this.reversed = !this.reversed;
         this.ballVel.x += MathUtil.toFixed(SineTable.sin(this.angle) * power >> 8);
         this.ballVel.y += MathUtil.toFixed(-SineTable.cos(this.angle) * power >> 8);
         // Each velocity component is clamped to +/-2000000 fixed units, so repeated jumps cannot
         // grow it without bound.
         this.ballVel.x = Math.max(this.ballVel.x, -2000000);
         this.ballVel.x = Math.min(this.ballVel.x, 2000000);
         this.ballVel.y = Math.max(this.ballVel.y, -2000000);
         this.ballVel.y = Math.min(this.ballVel.y, 2000000);
      }

   }

   private void updateCamera(int delta) {
      // The target is the ball plus 1.25 times (last camera step + velocity). The camera then
      // closes delta/1000 of its gap to it, which is 3.3% per 33 ms tick.
      this.camTarget.set(this.ballPos);
      this.camStep.add(this.ballVel);
      this.camStep.x += this.camStep.x >> 2;
      this.camStep.y += this.camStep.y >> 2;
      this.camTarget.add(this.camStep);
      this.camStep.set(this.camTarget);
      this.camStep.subtract(this.camPos);
      this.camStep.multiply(MathUtil.toFixed(delta));
      this.camStep.divide(MathUtil.toFixed(1000));
      this.camPos.add(this.camStep);
   }

   private void startPlay() {
      this.setState(3);
   }

   private int tick() {
      // Each call is one fixed 33 ms step, whatever frame delta update() was given.
      this.time += 33;
      this.updateInput();
      if (this.state == 100) {
         // On the title, input bit 16 or 32 starts the countdown with the clock reset to 0.
         if ((this.frameInput & 16) != 0 || (this.frameInput & 32) != 0) {
            this.time = 0;
            this.messageStart = this.time;
            this.setState(2);
            this.stateChanged = true;
         }
      } else if (this.state == 2) {
         if (Coords.finished(SpriteCache.instance().load(65759, false))) {
            // Clears input bit 16 so the key that started the countdown does not carry into play.
            // Both screens enter state 3 together.
            this.frameInput &= ~16;
            this.startPlay();
            if (this.opponent != null) {
               this.opponent.startPlay();
            }
         }
      } else {
         if (this.state == 3) {
            this.elapsedTime += 33;
            if (!this.remote) {
               Effects.update(33);
            }
         }

         // Order matters: the camera follows the pre-move ball, physics moves it, items are tested
         // at the new position, and only then can a jump begin.
         this.updateCamera(33);
         this.updatePhysics(33);
         this.updateTimers();
         if (!this.remote) {
            this.updateItems();
         }

         this.startJump();
         if (this.boostTimer <= 0) {
            // Without a boost, angle turns 1730 per tick, about 38 ticks for a full turn. It jumps
            // to the other end instead of wrapping by modulo.
            if (this.reversed) {
               this.angle += 1730;
               if (this.angle > 65536) {
                  this.angle = 0;
               }
            } else {
               this.angle -= 1730;
               if (this.angle < 0) {
                  this.angle = 65536;
               }
            }
         } else {
            this.boostTimer -= 33;
         }

         // One second after the finish, the local side shows the results and awards hits. In
         // variant 1 it also takes 100 off the recorded time for each hit.
         if (this.state == 4 && !this.remote && this.getTimer() > 1000) {
            this.setState(101);
            this.stateChanged = true;
            Coords.award(this.hitCount, 100);
            if (this.variant == 1 && !this.remote) {
               this.session.score -= this.hitCount * 100;
            }
         }

         // On the result screen a jump or back press ends the loop with exitResult; every other
         // tick returns -1.
         if (this.state == 101 && !this.remote && (this.jumpPressed || this.backPressed)) {
            return this.exitResult;
         }
      }

      return -1;
   }

   public final int update(int delta) {
      // Returns 0 and does nothing when Guard.tampered() reports true.
      if (Guard.tampered()) {
         return 0;
      } else {
         int result = -1;
         if ((this.frameInput & 32) != 0) {
            this.pendingInput &= ~32;
         }

         // Applies a state change that was queued elsewhere. Pending value 9 ends update with 1,
         // and 50 or 53 set input bit 32.
         if (this.pendingState != -1) {
            int pending = this.pendingState;
            this.applyPendingState();
            if (this.pendingState == 23) {
               this.initBall();
               this.stateChanged = true;
            }

            if (pending == 9) {
               return 1;
            }

            if (pending == 50 || pending == 53) {
               this.pendingInput |= 32;
            }
         }

         this.prepareFrame(delta);

         // Runs ticks until isRunning() turns false or a tick returns a result. The opponent is
         // ticked once per own tick until results are shown.
         while(this.isRunning() && (result = this.tick()) == -1) {
            if (this.opponent != null && this.session.ghostScore != -1 && !this.remote && this.state != 101) {
               this.opponent.tick();
            }
         }

         if (Coords.finished(SpriteCache.instance().load(65764, false))) {
            this.showingMessage = false;
         }

         // The sound or track is chosen only after a state change has set stateChanged, and only
         // once for that change.
         if (this.stateChanged) {
            this.playStateSound();
            this.stateChanged = false;
         }

         return result;
      }
   }

   public final void start() {
      int ghostScore = this.session.ghostScore;
      this.session.score = 0;
      if (ghostScore != 0) {
         this.session.ghostScore = ghostScore;
      }

      this.showingMessage = true;
      // The remote side plays back the ghost's recording. The local side also starts the
      // opponent, empties its own recording and starts recording.
      if (this.remote) {
         this.replay.startPlayback(this.session.getGhostRecording());
      } else {
         this.stateChanged = true;
         if (this.opponent != null) {
            this.opponent.start();
            this.session.resetRecording();
            this.replay.startRecording(this.session.getRecording());
         }

      }
   }

   private void playStateSound() {
      // Skipped when Guard.locked() reports true. Title and results select their own track, and
      // every other state selects track 9.
      if (!Guard.locked()) {
         Text.stopSounds();
         switch(this.state) {
         case 100:
            Text.setTrack(53, 1);
            return;
         case 101:
            Text.setTrack(50, 1);
            return;
         default:
            Text.setTrack(9, 0);
         }
      }
   }

   /**
    * Drops the level, items and ball vectors and empties the sprite cache; handleAction(1) then
    * has to build them again before play.
    */
   public final void release() {
      this.started = false;
      this.layers = null;
      this.items = null;
      this.levelCache = null;
      this.map = null;
      this.ballPos = null;
      this.ballVel = null;
      this.camPos = null;
      this.camTarget = null;
      this.camStep = null;
      this.probePos = null;
      SpriteCache.instance().clear();
   }

   /**
    * Returns a new array each call: one outer entry holding five groups of three int arrays, with
    * values returned exactly as stored.
    */
   public static int[][][][] getLevelData() {
      return new int[][][][]{{{{29, 20196, 2, 3, 13, 0, 9488, 10240, 22544, 23552, 34320, 35840, 47376, 48384, 61200, 62720, 74256, 75520, 87824, 88832, 101648, 102656, 115728, 116480, 128528, 129536, 141328, 142336, 155408}, {25, 18183, 1, 3, 10, 16, 512, 15632, 16640, 30736, 31744, 44816, 46080, 59408, 60416, 74256, 75264, 88848, 89856, 106256, 107264, 120848, 121856, 135696, 136704}, {24, 17358, 3, 2, 10, 0, 9744, 10496, 24336, 25600, 37392, 38912, 50448, 51200, 65040, 66048, 79888, 80896, 94992, 95744, 110352, 111616, 125456, 126720}}, {{48, 40161, 3, 4, 9, 0, 8208, 9216, 23824, 24576, 40976, 42240, 54800, 55552, 68368, 69120, 86288, 86784, 100368, 101120, 116240, 117248, 133392, 133888, 142352, 143104, 156432, 157440, 176144, 177152, 197136, 198144, 214288, 215296, 227856, 228608, 240144, 241152, 253456, 254464, 265744, 266752, 279312, 280064, 288016, 289024, 300560, 302080}, {42, 33495, 1, 1, 10, 0, 8464, 9216, 23312, 24064, 40720, 41472, 52240, 52736, 63760, 64768, 80912, 81920, 98832, 99328, 112144, 112640, 126480, 126720, 143632, 144128, 152592, 153344, 164880, 165376, 178448, 179456, 198160, 199168, 213008, 213504, 229904, 230656, 241680, 242432, 257040, 257792}, {40, 32142, 0, 2, 8, 0, 7696, 8448, 18704, 19200, 31504, 32768, 47888, 48384, 61456, 62720, 82960, 83712, 96272, 97024, 114960, 115712, 134672, 135424, 150288, 151040, 168720, 169472, 178704, 179456, 193552, 194304, 207376, 207872, 219664, 220160, 230928, 231680, 246032, 246784}}, {{36, 26532, 0, 1, 10, 0, 272, 1024, 14864, 15872, 32016, 32768, 43024, 43520, 56848, 58112, 71696, 72960, 85008, 85760, 100368, 101376, 114704, 115712, 126992, 127744, 143888, 144896, 160528, 161280, 174608, 175872, 186640, 187392, 197136, 197888}, {32, 25311, 2, 4, 13, 0, 1808, 2304, 18448, 18944, 34064, 34816, 46864, 47616, 60944, 61696, 72464, 72960, 87312, 88320, 100624, 101376, 117776, 118528, 135184, 136448, 151568, 152832, 167440, 168448, 183312, 184320}, {32, 25278, 0, 1, 12, 0, 9744, 10752, 23312, 24064, 39440, 40704, 56336, 57088, 68880, 69632, 83984, 84736, 101392, 102144, 114960, 115968, 128784, 129536, 143632, 144640, 159760, 160512, 176144, 177152, 188176, 189184}}, {{26, 19371, 3, 1, 15, 0, 10256, 11008, 25872, 26880, 41232, 42240, 56336, 57344, 70672, 71680, 84496, 86016, 98320, 98816, 116240, 117248, 131600, 132608, 145936, 146688}, {25, 16797, 3, 1, 11, 16, 1280, 14608, 15872, 29200, 30208, 43536, 44800, 57104, 58112, 70928, 72448, 83472, 85504, 96528, 97536, 111376, 112384, 125456, 126720}, {28, 19767, 1, 3, 10, 0, 272, 768, 15376, 16128, 30224, 31232, 44304, 45568, 57360, 58112, 70672, 72192, 88080, 89344, 101136, 102144, 117264, 118528, 126480, 127232, 143376, 144384}}, {{34, 22737, 1, 3, 5, 0, 272, 1280, 14864, 15360, 29200, 29952, 46352, 47104, 60944, 61952, 71440, 72192, 80912, 81920, 93968, 95232, 107536, 108288, 121872, 122624, 133392, 134400, 147472, 148480, 160784, 162560, 174864, 175616}, {28, 22176, 2, 4, 8, 0, 9744, 10752, 24336, 25344, 37392, 38400, 53008, 53760, 76048, 76800, 92432, 93440, 107792, 108800, 122896, 124160, 136208, 137216, 150032, 150784, 166928, 167680}, {30, 21945, 1, 4, 6, 0, 9744, 10496, 24848, 25344, 40464, 41472, 56592, 57344, 69392, 70400, 83984, 84736, 96528, 97280, 111632, 112384, 124432, 125184, 139280, 140544, 153872, 154624, 168208, 169216}}}};
   }
}
