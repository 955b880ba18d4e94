/*
 * Plays RunnerScene through GamesCanvas with a bot that reads obstacles, energy and the player
 * each frame, then checks the rival in g.child, the score and the stored best. Other tests check
 * that falling to the ground scores -1 and that level 1's finishX lies beyond level 0's.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RunnerSceneTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(4, 0, 0, 0);
    assertTrue(c.game instanceof RunnerScene);
    assertTrue(Host.changesOver(c, 60) > 0);
  }

  /**
   * Flies above the next platform while energy lasts, lands on one to recharge and takes off
   * full; fire on the title and results. The frames run, or -1.
   */
  static int fly(GamesCanvas c, int maxFrames) {
    RunnerScene g = (RunnerScene) c.game;
    for (int f = 0; f < maxFrames; f++) {
      ObjectState p = (ObjectState) Host.get(g, "player");
      int top = 0, state = g.getState(), bottom = (p.y >> 8) + p.height;
      // obstacles packs 7 ints per obstacle; the first whose offset 2 (>> 8) plus offset 4 exceeds
      // the player's x gives top from offset 3.
      for (int n = 0; n < g.obstacleCount * 7; n += 7)
        if ((g.obstacles[n + 2] >> 8) + g.obstacles[n + 4] > p.x >> 8) {
          top = g.obstacles[n + 3] >> 8;
          break;
        }
      // In state 3 fire waits for energy 10000. Otherwise with top 200, fire holds while bottom is
      // past 160 if energy is above 4000, but only past 206 when lower, so the player sinks onto
      // the platform.
      g.setKey(0x30, state >= 100 || (state == 3 ? g.energy >= 10000 : bottom > top - (g.energy > 4000 ? 40 : -6)));
      if (Host.frame(c))
        return f;
    }
    return -1;
  }

  @Test
  public void flyingAndRechargingOnPlatformsPlaysToResultsAgainstTheRival() {
    GamesCanvas c = Host.start(4, 1, 0, 0);
    RunnerScene g = (RunnerScene) c.game;
    Session s = g.session;
    assertTrue(fly(c, 3000) > 0);
    int rivalState = g.child.getState();
    assertTrue(rivalState == 5 || rivalState == 101);
    assertTrue(s.score > 0);
    assertEquals(RunnerScene.getTrackData()[0][1][0][1], s.ghostScore);
    assertTrue(s.bestScore > 0 && s.bestScore <= s.score);
  }

  @Test
  public void fallingToTheGroundScoresMinusOneAndSavesNoBest() {
    GamesCanvas c = Host.start(4, 4, 0, 0);
    Session s = c.game.session;
    int best = s.bestScore;
    assertTrue(Host.play(c, 0x30, 40, 4000) > 0);
    assertEquals(-1, s.score);
    assertEquals(best, s.bestScore);
  }

  @Test
  public void eachLevelHasItsOwnTrackAndFinishLine() {
    BaseCanvas first = Host.start(4, 0, 0, -1).game, second = Host.start(4, 1, 0, -1).game;
    assertTrue(Host.field(second, "finishX") > Host.field(first, "finishX"));
  }
}
