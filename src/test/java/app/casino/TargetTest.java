/*
 * Gives the round 1900 credits and a fixed winning spin, so the round ends in mode 3. It then
 * checks the map, the saved record and a fresh round in the second casino.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class TargetTest {
  @Test
  public void reachingTheTargetOpensTheWinDialogSavesAndUnlocksTheNextCasino() throws Exception {
    startToMap();
    SlotReels round = enterCasino(0);
    round.credits = 1900;
    // Symbol 3 on every strip fixes the spin's outcome. Together with the 1900 credits, this makes
    // the round end.
    reels(round, 3, 3, 3);
    press(RIGHT, RIGHT, FIRE);
    until(() -> round.gameState == 4);
    assertEquals(3, round.mode);
    assertEquals(2195, round.credits);
    press(LEFT_SOFT);
    until(() -> SlotMachineCanvas.subState == 0);
    assertEquals(0, SlotMachineCanvas.unlockedLevel);
    DataInputStream saved = Mid.openRecord("sg");
    // Once the target is reached, the record holds the byte 0, credits 0 and percent 33.
    assertEquals(0, saved.readByte());
    assertEquals(0L, saved.readLong());
    assertEquals(33, saved.readByte());
    // The second casino can now be entered and starts its round with 100 credits.
    assertEquals(100, enterCasino(1).credits);
  }
}
