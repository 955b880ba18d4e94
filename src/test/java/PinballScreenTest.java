/*
 * Runs PinballScreen through GamesCanvas, pushing the ball whenever its angle field lies in an
 * upward band, and checks the run against the rival in g.opponent, the stored best, and leaving
 * mid-run. The last test edits the map's tile grid and ball fields by reflection and calls
 * updatePhysics once with 33.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PinballScreenTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(2, 0, 0, 0);
    assertTrue(c.game instanceof PinballScreen);
    assertTrue(Host.changesOver(c, 60) > 0);
  }

  /** Pushes the ball whenever its arrow points up, and fire on the title and results. */
  static int pushUp(GamesCanvas c, int maxFrames) {
    BaseCanvas g = c.game;
    for (int f = 0; f < maxFrames; f++) {
      int angle = Host.field(g, "angle"), state = g.getState();
      // Fire in state 3 only while angle is below 4000 or above 61536 (65536 - 4000), and always
      // on the title (100) and results (101).
      g.setKey(0x30, state == 3 && (angle < 4000 || angle > 61536) || state == 100 || state == 101);
      if (Host.frame(c))
        return f;
    }
    return -1;
  }

  @Test
  public void pushingUpPlaysToResultsFasterThanTheRival() {
    GamesCanvas c = Host.start(2, 0, 0, 0);
    BaseCanvas g = c.game;
    Session s = g.session;
    int rivalStart = ((Vec) Host.get(g.opponent, "ballPos")).y;
    assertTrue(pushUp(c, 3000) > 0);
    assertTrue(((Vec) Host.get(g.opponent, "ballPos")).y < rivalStart);
    // Lower is better here: the run must beat the rival's score, and the stored best is at most
    // this run's.
    assertTrue(s.score > 0 && s.score < s.ghostScore);
    assertEquals(PinballScreen.getLevelData()[0][0][0][1], s.ghostScore);
    assertTrue(s.bestScore > 0 && s.bestScore <= s.score);
  }

  @Test
  public void leavingForTheMenuMidRunSavesNoBest() {
    GamesCanvas c = Host.start(2, 4, 0, 0);
    Session s = c.game.session;
    int best = s.bestScore;
    assertEquals(-1, pushUp(c, 200));
    c.commandAction(new javax.microedition.lcdui.Command("Menu", javax.microedition.lcdui.Command.BACK, 1), c);
    assertNull(c.game);
    assertEquals(best, s.bestScore);
  }

  @Test
  public void aBallRunningIntoADiagonalTileBouncesOffItsSolidHalf() throws Exception {
    BaseCanvas g = Host.start(2, 0, 0, 0).game;
    TileLayer map = ((Layer) Host.get(g, "map")).layers[0].asTiles();
    // Replaces the cell at row 9, column 5 of the row-major tiles[row * width + column] grid.
    map.tiles[9 * map.width + 5] = new Tile(65715);
    ((Vec) Host.get(g, "ballPos")).set(MathUtil.toFixed(240), MathUtil.toFixed(440));
    Vec v = ((Vec) Host.get(g, "ballVel")).set(MathUtil.toFixed(100), MathUtil.toFixed(100));
    java.lang.reflect.Method physics = PinballScreen.class.getDeclaredMethod("updatePhysics", int.class);
    physics.setAccessible(true);
    physics.invoke(g, 33);
    // Both components start at +100 and must come out negative.
    assertTrue(v.x < 0 && v.y < 0);
  }
}
