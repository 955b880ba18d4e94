/*
 * Checks Session against a one-entry table: what select takes from the rival entry, how finish
 * keeps a best score in the record store across fresh Sessions, and how a Replay recording becomes
 * a table entry that plays the same keys back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SessionTest {
  private static final int[][][][] TABLE = { { { { 6, 500, 2, 7, 0x105, 0x200 } } } };

  /**
   * A new Session each call, so every best read comes from the record store and not from memory.
   */
  private static Session restart(int game) {
    Session s = new Session();
    s.select(TABLE, game, 0, 0, 1, 0);
    return s;
  }

  @Test
  public void theRivalEntryGivesItsScoreAndCharacterAndNoneGivesMinusOne() {
    Session s = restart(8);
    assertEquals(500, s.ghostScore);
    assertEquals(2, s.ghostCharacter);
    assertSame(TABLE[0][0][0], s.getGhostRecording());
    s.select(TABLE, 8, 0, -1, 1, 0);
    assertEquals(-1, s.ghostScore);
    assertNull(s.getGhostRecording());
  }

  @Test
  public void aBestScoreIsReadBackAfterARestartAndOnlyABetterRunReplacesIt() throws Exception {
    Host.deleteStore("best9_0");
    assertEquals(-1, restart(9).bestScore);
    // With true a lower score wins: 400 is refused, -1 is refused, 200 replaces 300 and its count
    // 2 is kept.
    assertTrue(restart(9).finish(300, 4, true));
    assertEquals(300, restart(9).bestScore);
    assertFalse(restart(9).finish(400, 1, true));
    assertFalse(restart(9).finish(-1, 1, true));
    assertTrue(restart(9).finish(200, 2, true));
    Session s = restart(9);
    assertEquals(200, s.bestScore);
    assertEquals(2, s.bestCount);
    RecordStore.deleteRecordStore("best9_0");
    // With false a higher score wins: on an empty store 300 is saved, 200 refused, 400 kept.
    assertTrue(restart(9).finish(300, 4, false));
    assertFalse(restart(9).finish(200, 1, false));
    assertTrue(restart(9).finish(400, 1, false));
    assertEquals(400, restart(9).bestScore);
  }

  @Test
  public void aRecordedRunIsATableEntryThatPlaysBackTheSameKeys() {
    Session s = restart(8);
    int[] keys = { 0, 0, 0x10, 0x10, 2, 0, 0, 1, 1, 1, 0x30 };
    Replay recorder = new Replay();
    recorder.startRecording(s.getRecording());
    for (int i = 0; i < keys.length; i++)
      recorder.recordInput(keys[i]);
    // finish writes the score and count into the recording at indexes 1 and 4.
    s.finish(-1, 3, true);
    int[] entry = s.getRecording();
    assertEquals(-1, entry[1]);
    assertEquals(3, entry[4]);
    Replay rival = new Replay();
    rival.startPlayback(entry);
    for (int i = 0; i < keys.length; i++)
      assertEquals(keys[i], rival.readInput());
    // Reading past the recorded keys gives the last one, 0x30, again.
    assertEquals(0x30, rival.readInput());
  }
}
