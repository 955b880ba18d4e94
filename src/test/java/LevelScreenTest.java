import static org.junit.Assert.*;

import org.junit.Test;

public class LevelScreenTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(1, 0, 0, 0);
    assertTrue(c.game instanceof LevelScreen);
    int[] first = Host.picture(c);
    for (int f = 0; f < 60; f++)
      c.frame(50);
    assertTrue(Host.changed(first, Host.picture(c)) > 0);
  }
}
