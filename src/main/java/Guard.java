/** The program's own lock check: it reads only the paused state that the MIDlet and Canvas set. */
final class Guard {
  private static boolean paused;

  /** pauseApp and hideNotify pass true, startApp and showNotify false. */
  static void setPaused(boolean p) { paused = p; }

  static boolean isLocked() { return paused; }

  static boolean isExpired() { return isLocked(); }

  static boolean locked() { return isLocked(); }

  static boolean tampered() { return isLocked(); }

  static boolean guardA() { return isLocked(); }

  static boolean guardB() { return isLocked(); }

  static boolean isSuspended() { return isLocked(); }

  static boolean skipPaint() { return isLocked(); }

  static boolean skipWork() { return isLocked(); }
}
