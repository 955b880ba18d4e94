import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sound through MMAPI: effects (pack 1 ids and HIT, COIN) as tones, tracks as a generated wave on one Player. */
final class Sound {
  static final int HIT = 1, COIN = 2;
  private static Player track;

  static void play(int id) {
    try {
      Manager.playTone(60 + id * 7 % 24, 150, 80);
    } catch (Throwable e) {
    }
  }

  /** Plays id count times, 0 meaning until stopped; a track replaces the one playing. */
  static void play(int id, int count) {
    if (id >> 16 != 0) {
      play(id);
      return;
    }
    stop();
    try {
      int n = 8000;
      byte[] b = new byte[44 + n];
      // WAV header: PCM, mono, 8000 Hz, 8 bit; sizes at 4 and 40.
      System.arraycopy("RIFF\0\0\0\0WAVEfmt \20\0\0\0\1\0\1\0\100\37\0\0\100\37\0\0\1\0\10\0data".getBytes(), 0, b, 0, 40);
      for (int i = 0; i < 4; i++) {
        b[4 + i] = (byte) (36 + n >> 8 * i);
        b[40 + i] = (byte) (n >> 8 * i);
      }
      // Eight square-wave notes chosen by the id.
      for (int i = 0; i < n; i++)
        b[44 + i] = (byte) ((i / (6 + (id * 5 + i / 1000 * 3) % 10) & 1) == 0 ? 0xA0 : 0x60);
      track = Manager.createPlayer(new ByteArrayInputStream(b), "audio/x-wav");
      if (count < 1)
        track.setLoopCount(-1);
      track.start();
    } catch (Throwable e) {
      track = null;
    }
  }

  static void stop() {
    try {
      if (track != null)
        track.close();
    } catch (Throwable e) {
    }
    track = null;
  }
}
