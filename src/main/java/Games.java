/*
 * The start: a MIDlet with one Canvas that shows a menu of the five games, loads the chosen one,
 * runs its frame loop and returns to the menu when it ends. Its pause state is what Guard reads.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Games extends MIDlet {
  private GamesCanvas canvas;

  protected void startApp() {
    Guard.setPaused(false);
    if (canvas == null) {
      Text.display = Display.getDisplay(this);
      canvas = new GamesCanvas(this);
      new Thread(canvas).start();
      Text.display.setCurrent(canvas);
    }
  }

  protected void pauseApp() {
    Guard.setPaused(true);
  }

  protected void destroyApp(boolean unconditional) {
    if (canvas != null)
      canvas.running = false;
    Sound.stop();
  }

  void exit() {
    destroyApp(true);
    notifyDestroyed();
  }
}
