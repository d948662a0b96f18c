/*
 * Plays one spin, leaves the round through the pause menu's Map, and reads record sg back as a
 * byte, the credits and a percent byte. It then checks that the progress menu's first entry
 * restores that percent and that re-entering the casino restores those credits.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class ProgressTest {
  @Test
  public void creditsAndPercentKeptByTheMapAndResumedByContinue() throws Exception {
    startToMap();
    SlotReels round = enterCasino(0);
    // The hand starts on index 1, so two RIGHTs reach index 3, where FIRE spins.
    press(RIGHT, RIGHT, FIRE);
    spun(round);
    long credits = round.credits;
    // Integer arithmetic: 1290 credits give 1290 * 33 / 2000 = 21.
    int percent = (int) (credits * 33 / 2000);
    press(LEFT_SOFT, UP, UP, FIRE);
    until(() -> SlotMachineCanvas.subState == 0);
    DataInputStream saved = Mid.openRecord("sg");
    assertEquals(-1, saved.readByte());
    assertEquals(credits, saved.readLong());
    assertEquals(percent, saved.readByte());
    press(RIGHT_SOFT);
    until(() -> SlotMachineCanvas.screenState == 2);
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 1);
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 3);
    assertEquals(percent, SlotMachineCanvas.percent);
    assertEquals(credits, enterCasino(0).credits);
  }
}
