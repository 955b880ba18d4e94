/** Text under the name GameScreen uses. */
final class App extends Text {
  static String getText(int id) { return get(id); }

  static void stopSound() { stopSounds(); }
}
