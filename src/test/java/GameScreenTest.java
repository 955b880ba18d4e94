import static org.junit.Assert.*;

import org.junit.Test;

public class GameScreenTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(0, 0, 0, 0);
    assertTrue(c.game instanceof GameScreen);
    assertTrue(Host.changesOver(c, 60) > 0);
  }

  @Test
  public void launchingPlaysToResultsAgainstTheRival() {
    GamesCanvas c = Host.start(0, 0, 0, 0);
    Session s = c.game.session;
    assertTrue(Host.play(c, 0x30, 40, 4000) > 0);
    assertTrue(s.score > 0);
    assertEquals(GameScreen.levelTable()[0][0][0][1], s.ghostScore);
    assertTrue(s.bestScore >= s.score);
  }
}
