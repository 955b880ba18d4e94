import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformerGameTest {
  @Test
  public void buildsLoadsRunsFramesAndDraws() {
    GamesCanvas c = Host.start(3, 0, 0, 0);
    assertTrue(c.game instanceof PlatformerGame);
    int[] first = Host.picture(c);
    for (int f = 0; f < 60; f++)
      c.frame(50);
    assertTrue(Host.changed(first, Host.picture(c)) > 0);
  }
}
