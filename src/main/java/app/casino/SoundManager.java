package app.casino;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game's MIDI tunes, one player each.
public final class SoundManager {
  private static SoundManager instance;
  private static Player[] players = new Player[7];

  public static SoundManager instance() {
    if (instance == null) instance = new SoundManager();
    return instance;
  }

  public static void load(String name, int index) {
    try {
      if (players[index] != null) players[index].close();
      players[index] = Manager.createPlayer(new ByteArrayInputStream(Assets.get().loadBytes(name)), "audio/midi");
      players[index].prefetch();
    } catch (Exception e) {
      players[index] = null;
    }
  }

  // a phone or machine that can't play leaves the game silent
  public void play(int index) {
    try {
      players[index].setMediaTime(0L);
      players[index].start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void stopAll() {
    for (int i = 0; i < players.length; i++) {
      try {
        if (players[i] != null) players[i].stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
