/**
 * Records and plays back a run's keys, one call per play tick. A recording is an int[] laid out
 * as the games' rival tables: [0] the used length, [1..4] the header (score, characters, kills
 * or coins) that the session fills in, then from [5] one entry tick << 8 | keys for each tick
 * where the keys changed, starting at tick 0.
 */
final class Replay {
  private static final int HEADER = 5;

  private int[] data;
  private boolean recording;
  private int tick;
  private int pos;
  private int keys;

  /** Plays back the given recording from its start; null plays no keys. */
  public void startPlayback(int[] recording) {
    data = recording;
    this.recording = false;
    tick = 0;
    pos = HEADER;
    keys = 0;
  }

  /** Starts writing a new recording into the given buffer from its start. */
  public void startRecording(int[] buffer) {
    data = buffer;
    recording = true;
    tick = 0;
    pos = HEADER;
    keys = -1;
    if (data != null && data.length >= HEADER)
      data[0] = HEADER;
  }

  /** Returns the recorded keys for the next play tick; past the end the last keys stay held. */
  public int readInput() {
    if (data != null && !recording && data.length > 0) {
      int end = Math.min(data[0], data.length);
      while (pos < end && (data[pos] >> 8) <= tick)
        keys = data[pos++] & 0xFF;
    }
    tick++;
    return keys;
  }

  /** Stores the keys of the next play tick; an entry is added only when they change. */
  public void recordInput(int input) {
    input &= 0xFF;
    if (data != null && recording && input != keys && pos < data.length) {
      data[pos++] = tick << 8 | input;
      data[0] = pos;
      keys = input;
    }
    tick++;
  }
}
