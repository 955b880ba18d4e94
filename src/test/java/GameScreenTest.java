import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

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

  @Test
  public void leavingForTheMenuBeforeTheResultsSavesNoBest() {
    Host.boot();
    try {
      RecordStore.deleteRecordStore("best0_1");
    } catch (Exception e) {
      // none yet
    }
    GamesCanvas c = Host.start(0, 1, 0, -1);
    assertEquals(-1, Host.play(c, 0x30, 40, 60));
    c.commandAction(null, c);
    assertNull(c.game);
    assertEquals(-1, Host.start(0, 1, 0, -1).game.session.bestScore);
  }

  @Test
  public void aClickStartsTheRunAndTheResultsStayUntilTheNextClick() {
    GamesCanvas c = Host.start(0, 2, 0, 0);
    BaseCanvas g = c.game;
    c.pointerPressed(10, 10);
    Host.frame(c);
    Host.frame(c);
    c.pointerReleased(10, 10);
    assertEquals(1, g.getState());
    for (int f = 0; f < 4000 && g.getState() != 101; f++) {
      g.setKey(0x30, g.getState() == 2 && f % 40 < 5);
      assertFalse(Host.frame(c));
    }
    for (int f = 0; f < 20; f++)
      assertFalse(Host.frame(c));
    c.pointerPressed(10, 10);
    assertTrue(Host.frame(c));
  }
}
