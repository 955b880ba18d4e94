/*
 * Drives LevelScreen through GamesCanvas: one test steers the player to the level's centre with
 * fire pulses and checks the score, saved best, rival's climb and its table score; another holds
 * keys every frame on level 4 and expects no best saved and no rival.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelScreenTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(1, 0, 0, 0);
    assertTrue(c.game instanceof LevelScreen);
    assertTrue(Host.changesOver(c, 60) > 0);
  }

  /** Steers to the centre of the level and pulses fire; the frames run until the game ends, or -1. */
  static int steerToCentre(GamesCanvas c, int maxFrames) {
    LevelScreen g = (LevelScreen) c.game;
    for (int f = 0; f < maxFrames; f++) {
      // >> 8 drops the 8 fraction bits; the target sits 10 left of half the level width, with 4 of
      // slack either side.
      int x = Host.field(g, "playerX") >> 8, mid = g.levelWidth / 2 - 10;
      // 0x33 is 0x30 | 3, so this releases fire and both steering bits before this frame's bits
      // are set.
      g.setKey(0x33, false);
      g.setKey((x < mid - 4 ? 2 : x > mid + 4 ? 1 : 0) | (f % 40 < 5 ? 0x30 : 0), true);
      if (Host.frame(c))
        return f;
    }
    return -1;
  }

  @Test
  public void aCentreLandingPlaysToResultsAgainstTheRival() {
    GamesCanvas c = Host.start(1, 0, 0, 0);
    BaseCanvas rival = c.game.parent;
    Session s = c.game.session;
    int rivalStart = Host.field(rival, "playerY");
    assertTrue(steerToCentre(c, 4000) > 0);
    assertTrue(Host.field(rival, "playerY") > rivalStart);
    assertTrue(s.score > 0);
    assertEquals(s.score, s.bestScore);
    assertEquals(LevelScreen.createFrameTable()[0][0][0][1], s.ghostScore);
  }

  @Test
  public void landingAwayFromTheCentreCrashesAndSavesNoBest() {
    GamesCanvas c = Host.start(1, 4, 0, -1);
    Session s = c.game.session;
    int best = s.bestScore;
    // With a period of 1, f % 1 is always 0 and never 5, so 0x31 stays pressed every frame.
    assertTrue(Host.play(c, 0x31, 1, 4000) > 0);
    assertEquals(best, s.bestScore);
    assertEquals(-1, s.ghostScore);
  }
}
