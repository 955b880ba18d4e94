/*
 * Runs PlatformerGame through GamesCanvas with a bot that reads the player and columns fields each
 * frame, then checks the score, coins, rival timer and saved best; a second test only pulses fire
 * on level 4 and expects a score of 0 with no best saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformerGameTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(3, 0, 0, 0);
    assertTrue(c.game instanceof PlatformerGame);
    assertTrue(Host.changesOver(c, 60) > 0);
  }

  /** Steers under the lowest untouched column above, boosts when falling fast; frames run or -1. */
  static int bounceUp(GamesCanvas c, int maxFrames) {
    BaseCanvas g = c.game;
    for (int f = 0; f < maxFrames; f++) {
      ObjectState p = (ObjectState) Host.get(g, "player");
      ObjectState[] cols = (ObjectState[]) Host.get(g, "columns");
      // lead adds a quarter of vx to x so steering aims ahead; the loop picks the state-0 column
      // with the smallest y that is still above p.y - 2048.
      int tx = p.x, ty = Integer.MAX_VALUE, lead = p.x + p.vx / 4, state = g.getState();
      for (int i = 0; i < cols.length; i++)
        if (cols[i].state == 0 && cols[i].y < ty && cols[i].y > p.y - 2048) {
          ty = cols[i].y;
          tx = cols[i].x;
        }
      g.setKey(0x33, false);
      // A dead zone of 64 around lead; fire on title and results (state 100 and up) or once vy
      // drops below -2500.
      g.setKey((tx < lead - 64 ? 1 : tx > lead + 64 ? 2 : 0) | (state >= 100 || p.vy < -2500 ? 0x30 : 0), true);
      if (Host.frame(c))
        return f;
    }
    return -1;
  }

  @Test
  public void bouncingUpTheColumnsPlaysToResultsAgainstTheRival() {
    GamesCanvas c = Host.start(3, 1, 0, 0);
    BaseCanvas rival = c.game.peer;
    Session s = c.game.session;
    assertTrue(bounceUp(c, 3000) > 0);
    assertTrue(Host.field(rival, "timer") > 0);
    assertTrue(s.score > 0 && s.coins > 0);
    // Level 1 was chosen, so the entry read is [0][1][0], whose index 1 holds the rival's score.
    assertEquals(PlatformerGame.getLevelData()[0][1][0][1], s.ghostScore);
    assertTrue(s.bestScore > 0 && s.bestScore <= s.score);
  }

  @Test
  public void missingTheColumnsLandsOnTheGroundAndSavesNoBest() {
    GamesCanvas c = Host.start(3, 4, 0, 0);
    Session s = c.game.session;
    int best = s.bestScore;
    assertTrue(Host.play(c, 0x30, 40, 4000) > 0);
    assertEquals(0, s.score);
    assertEquals(best, s.bestScore);
  }
}
