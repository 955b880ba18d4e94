/*
 * Plays GameScreen through GamesCanvas with scripted fire pulses and clicks, then checks what the
 * Session holds: the score, the rival's score from levelTable, the saved best per level and mode,
 * and the kill count. A run ends either after the results, which stay until the next fire or
 * click, or by leaving for the menu, which must save nothing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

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
    // Fire held for 5 frames of every 40; a positive return means the game ended within 4000
    // frames.
    assertTrue(Host.play(c, 0x30, 40, 4000) > 0);
    assertTrue(s.score > 0);
    // Index 1 of a table entry is read as the rival's score, as SessionTest also checks.
    assertEquals(GameScreen.levelTable()[0][0][0][1], s.ghostScore);
    assertTrue(s.bestScore >= s.score);
  }

  @Test
  public void leavingForTheMenuBeforeTheResultsSavesNoBest() {
    Host.deleteStore("best0_1");
    GamesCanvas c = Host.start(0, 1, 0, -1);
    // -1 means 60 frames ended nothing, so the run is still going when the null command takes the
    // canvas back to the menu.
    assertEquals(-1, Host.play(c, 0x30, 40, 60));
    c.commandAction(null, c);
    assertNull(c.game);
    assertEquals(-1, Host.start(0, 1, 0, -1).game.session.bestScore);
  }

  /** Pulses fire on the title (100) and in play (2) until the results show; no frame may end it. */
  private static void playToResults(GamesCanvas c) {
    BaseCanvas g = c.game;
    for (int f = 0; f < 4000 && g.getState() != 101; f++) {
      // getState() % 98 is 2 for both 2 and 100 but 3 for 101, so fire pulses on the title and in
      // play and never on the results.
      g.setKey(0x30, g.getState() % 98 == 2 && f % 40 < 5);
      assertFalse(Host.frame(c));
    }
  }

  @Test
  public void aClickStartsTheRunAndTheResultsStayUntilTheNextClick() {
    GamesCanvas c = Host.start(0, 2, 0, 0);
    BaseCanvas g = c.game;
    c.pointerPressed(10, 10);
    c.pointerReleased(10, 10);
    Host.frame(c);
    Host.frame(c);
    assertEquals(1, g.getState());
    playToResults(c);
    // Twenty frames on the results must not end the game; only the click below does.
    for (int f = 0; f < 20; f++)
      assertFalse(Host.frame(c));
    c.pointerPressed(10, 10);
    c.pointerReleased(10, 10);
    assertTrue(Host.frame(c));
  }

  @Test
  public void modeTwoFromTheMenuTakesTheKillsOffTheScoreAndKeepsItsOwnBest() {
    Host.deleteStore("best0_3");
    Host.deleteStore("best0_3_2");
    GamesCanvas c = new GamesCanvas(null);
    // UP wraps to the row in choice[4], and RIGHT there gives the mode GameScreen reads as 1.
    c.keyPressed(c.getKeyCode(Canvas.UP));
    c.keyPressed(c.getKeyCode(Canvas.RIGHT));
    c.choice[1] = 3;
    c.keyPressed(c.getKeyCode(Canvas.FIRE));
    BaseCanvas g = c.game;
    Session s = g.session;
    assertEquals(1, g.mode);
    playToResults(c);
    assertTrue(s.kills > 0);
    // In mode 1 the score is the distance field minus 100 per kill.
    assertEquals(Host.field(g, "distance") - s.kills * 100, s.score);
    g.setKey(0x30, true);
    assertTrue(Host.frame(c));
    // Sessions selected with last argument 0 and 1 read separate bests: none for the first, this
    // run's score for the second.
    Session mode1 = new Session(), mode2 = new Session();
    mode1.select(GameScreen.levelTable(), 0, 3, 0, 0, 0);
    mode2.select(GameScreen.levelTable(), 0, 3, 0, 0, 1);
    assertEquals(-1, mode1.bestScore);
    assertEquals(s.score, mode2.bestScore);
  }

  @Test
  public void aSecondAttemptAfterTheResultsScoresOnlyItsOwnRunAndMeetsFormations() {
    GamesCanvas c = Host.start(0, 0, 0, 0);
    Session s = c.game.session;
    playToResults(c);
    int first = s.score;
    ((GameScreen) c.game).resetLevel();
    playToResults(c);
    // Staying within half of the first score shows resetLevel did not add the first run onto the
    // second.
    assertTrue(Math.abs(s.score - first) < first / 2);
    assertTrue(s.kills > 0);
  }
}
