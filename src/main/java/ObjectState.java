/**
 * A moving game object: world position and velocity, current state with the time it was
 * entered, the sprite it shows and its cached hit box. The games own the units: positions and
 * velocities are in each game's fixed-point or world scale, times are on the game's clock.
 * Entity is the same object under GameScreen's name.
 */
class ObjectState {
  /** Position. */
  public int x;
  public int y;
  /** Velocity, added to the position by the game each tick. */
  public int vx;
  public int vy;
  /** Horizontal speed of objects that move on their own (LevelScreen hazards). */
  public int speed;
  /** Current state; its meaning is the game's own. */
  public int state;
  /** Clock value when the state was entered (stateTime, startTime and stateStart by game). */
  public int stateTime;
  public int startTime;
  public int stateStart;
  /** Sprite id shown (PlatformerGame names it frame). */
  public int spriteId;
  public int frame;
  /** Sub-type of the object (PlatformerGame columns). */
  public int kind;
  /** Hit box relative to the position. */
  public int offsetX;
  public int offsetY;
  public int width;
  public int height;
}
