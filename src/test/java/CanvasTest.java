/*
 * Drives GamesCanvas with no display, through the Host helpers: key presses move the menu's choice
 * array and Fire starts a game, frame(50) steps it, and pictures painted off screen are compared
 * pixel by pixel. Two tests run the canvas's own loop on a thread instead, one through hideNotify
 * and showNotify and one through the Games MIDlet's pauseApp and startApp, and stop it by clearing
 * running. Those two sleep for fixed times, so they rely on the loop advancing within them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CanvasTest {
  @Test
  public void menuStartsAGameByKeysRunsFramesAndComesBack() {
    Host.boot();
    GamesCanvas c = new GamesCanvas(null);
    int[] menu = Host.picture(c);
    c.keyPressed(c.getKeyCode(Canvas.RIGHT));
    assertEquals(1, c.choice[0]);
    c.keyPressed(c.getKeyCode(Canvas.LEFT));
    c.keyPressed(c.getKeyCode(Canvas.FIRE));
    assertTrue(c.game instanceof GameScreen);
    for (int f = 0; f < 40; f++)
      c.frame(50);
    assertTrue(Host.changed(menu, Host.picture(c)) > 0);
    c.commandAction(new Command("Menu", Command.BACK, 1), c);
    assertNull(c.game);
    // Zero changed pixels against the first menu picture: nothing the game drew may remain once it
    // is left.
    assertEquals(0, Host.changed(menu, Host.picture(c)));
  }

  @Test
  public void menuRowsWrapAndKeepTheLevelAndRivalInRange() {
    Host.boot();
    GamesCanvas c = new GamesCanvas(null);
    // LEFT from the first entry wraps choice[0] to the last; UP from the top row lands on the row
    // held in choice[4].
    c.keyPressed(c.getKeyCode(Canvas.LEFT));
    assertEquals(GamesCanvas.NAMES.length - 1, c.choice[0]);
    c.keyPressed(c.getKeyCode(Canvas.UP));
    c.keyPressed(c.getKeyCode(Canvas.LEFT));
    assertEquals(1, c.choice[4]);
    c.keyPressed(c.getKeyCode(Canvas.UP));
    c.keyPressed(c.getKeyCode(Canvas.LEFT));
    // LEFT on the rival row takes choice[3] from 0 to -1, and RIGHT brings it back to 0.
    assertEquals(-1, c.choice[3]);
    c.keyPressed(c.getKeyCode(Canvas.RIGHT));
    assertEquals(0, c.choice[3]);
  }

  @Test
  public void aHiddenCanvasRunsNoFramesUntilShownAgain() throws Exception {
    GamesCanvas c = Host.start(2, 0, 0, 0);
    BaseCanvas game = c.game;
    int state = game.getState();
    // Fire is held before the loop starts, so the state can only change if frames actually run.
    game.setKey(0x30, true);
    c.hideNotify();
    Thread loop = new Thread(c);
    loop.start();
    Thread.sleep(300);
    assertSame(game, c.game);
    assertEquals(state, game.getState());
    c.showNotify();
    Thread.sleep(300);
    c.running = false;
    loop.join();
    assertSame(game, c.game);
    assertNotEquals(state, game.getState());
  }

  @Test
  public void aGamePausedAndResumedByTheProgramRunsAgain() throws Exception {
    Host.boot();
    Games m = new Games();
    m.startApp();
    GamesCanvas c = (GamesCanvas) Host.get(m, "canvas");
    // The MIDlet's loop may already be running, so the choice and start happen while holding the
    // canvas's monitor.
    synchronized (c) {
      c.choice[0] = 2;
      c.startGame();
    }
    BaseCanvas game = c.game;
    Thread.sleep(300);
    m.pauseApp();
    // The 100 ms wait lets a frame already under way finish before the paused clock is read.
    Thread.sleep(100);
    int paused = game.now();
    Thread.sleep(300);
    assertEquals(paused, game.now());
    m.startApp();
    Thread.sleep(300);
    c.running = false;
    assertTrue(game.now() > paused);
  }

  @Test
  public void eachTitleCoversTheMenuBeforeIt() {
    Host.boot();
    Image im = Image.createImage(Host.W, Host.H);
    int[] px = new int[Host.W * Host.H];
    for (int g = 0; g < GamesCanvas.NAMES.length; g++) {
      GamesCanvas c = Host.start(g, 0, 0, 0);
      BaseCanvas game = c.game;
      for (int f = 0; f < 100 && game.getState() != 100; f++)
        c.frame(50);
      assertEquals(100, game.getState());
      // With game null the menu is painted, then the game's title is painted over it into the same
      // image.
      c.game = null;
      c.paint(im.getGraphics());
      c.game = game;
      c.paint(im.getGraphics());
      im.getRGB(px, 0, Host.W, 0, 0, Host.W, Host.H);
      // Masking with 0xFFFFFF drops alpha so only the RGB value is compared.
      for (int i = 0; i < px.length; i++)
        assertNotEquals(0x000040, px[i] & 0xFFFFFF);
    }
  }
}
