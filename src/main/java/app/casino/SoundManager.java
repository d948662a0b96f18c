package app.casino;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game's MIDI tunes: each plays on a player of its own.
public final class SoundManager {
  private static SoundManager instance;
  /**
   * Seven slots, index 0 to 6, shared by load, play and stopAll.
   */
  private static byte[][] tunes = new byte[7][];
  private static Player[] players = new Player[7];

  public static SoundManager instance() {
    if (instance == null) instance = new SoundManager();
    return instance;
  }

  public static void load(String name, int index) {
    tunes[index] = Assets.get().loadBytes(name);
  }

  // a phone or machine that can't play leaves the game silent
  public void play(int index) {
    try {
      // Closing the earlier player of this index restarts the tune instead of playing it twice at
      // once.
      if (players[index] != null) players[index].close();
      players[index] = Manager.createPlayer(new ByteArrayInputStream(tunes[index]), "audio/midi");
      players[index].start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void stopAll() {
    for (int i = 0; i < players.length; i++) {
      if (players[i] != null) players[i].close();
      // The tune bytes are kept, so play can start them again.
      players[i] = null;
    }
  }
}
