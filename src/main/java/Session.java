/*
 * The session record the player and the rival (the ghost) share: characters, scores, kills,
 * coins or hits, the player's recording and the ghost's, and the best run per game and level,
 * kept in a RecordStore. A ghost score of -1 means there is no rival.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class Session {
  /** The player's character. */
  public int character;
  /** The rival's character. */
  public int ghostCharacter;
  /** The rival's score, -1 with no rival. */
  public int ghostScore = -1;
  /** The player's score (-1 for a run that did not finish) and kills, coins or hits. */
  public int score, kills, coins, hits;
  /** The best score and its kills, coins or hits for this game and level. */
  public int bestScore, bestCount;

  private int[] ghostRecording;
  private final int[] recording = new int[2048];
  private String store;

  /**
   * Sets up a run of game on level with the player's character and the rival entry rivalIndex of
   * the game's table (-1 for none), and reads the best run saved for the game, level and mode
   * (variant), which is scored differently in mode 1.
   */
  void select(int[][][][] table, int game, int level, int rivalIndex, int playerCharacter, int variant) {
    character = playerCharacter;
    int[][] rivals = table[0][level];
    ghostRecording = rivalIndex >= 0 && rivalIndex < rivals.length ? rivals[rivalIndex] : null;
    ghostScore = ghostRecording == null ? -1 : ghostRecording[1];
    ghostCharacter = ghostRecording == null ? -1 : ghostRecording[2];
    store = "best" + game + "_" + level + (variant == 1 ? "_2" : "");
    setBest(-1, -1);
    try {
      RecordStore rs = RecordStore.openRecordStore(store, true);
      if (rs.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        setBest(in.readInt(), in.readInt());
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      // no record store: no best run yet
    }
  }

  private void setBest(int s, int k) {
    bestScore = s;
    bestCount = k;
  }

  /**
   * Ends the run with the player's score and kills or coins: fills the recording's header and,
   * when the run finished and beats the best (lower wins where lowerWins), saves it as the best.
   */
  boolean finish(int runScore, int runKills, boolean lowerWins) {
    recording[1] = runScore;
    recording[2] = character;
    recording[3] = ghostCharacter;
    recording[4] = runKills;
    if (runScore < 0 || store == null
        || bestScore >= 0 && (lowerWins ? runScore >= bestScore : runScore <= bestScore))
      return false;
    setBest(runScore, runKills);
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(runScore);
      out.writeInt(runKills);
      for (int i = 0; i < recording[0]; i++)
        out.writeInt(recording[i]);
      byte[] b = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(store, true);
      if (rs.getNumRecords() > 0)
        rs.setRecord(1, b, 0, b.length);
      else
        rs.addRecord(b, 0, b.length);
      rs.closeRecordStore();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** The rival's recording: the table entry picked by select, or null. */
  int[] getGhostRecording() { return ghostRecording; }

  /** The buffer the player's run is recorded into. */
  int[] getRecording() { return recording; }

  /** Empties the player's recording for a new run. */
  void resetRecording() {
    for (int i = 0; i < recording.length; i++)
      recording[i] = 0;
  }
}
