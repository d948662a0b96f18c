/*
 * Plays a free round in limited mode from 99980 credits with the reels set to 2, 2, 2, and checks
 * that the credits rise by 10 and the mode stays -1. It then opens the submit prompt (subState
 * 110) from the pause menu. Declining registration returns to that prompt, and backing out of it
 * reaches the map, with "sg" holding a -1 byte and a zero long.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class FreePlayTest {
  @Test
  public void noTargetCreditsHeldNothingSavedMapOpensTheSubmitPrompt() throws Exception {
    startToMenu();
    choose(1);
    until(() -> SlotMachineCanvas.screenState == 3);
    SlotReels round = enterCasino(0);
    assertTrue(round.limitedMode);
    round.credits = 99980;
    reels(round, 2, 2, 2);
    press(RIGHT, RIGHT, FIRE);
    spun(round);
    assertEquals(99990, round.credits);
    assertEquals(-1, round.mode);
    press(LEFT_SOFT, UP, UP, FIRE);
    assertEquals(110, SlotMachineCanvas.subState);
    // select submits online, behind the registration check
    press(LEFT_SOFT);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.highScores[2], dialogText());
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    assertEquals(110, SlotMachineCanvas.subState);
    press(RIGHT_SOFT);
    until(() -> SlotMachineCanvas.subState == 0);
    DataInputStream saved = Mid.openRecord("sg");
    assertEquals(-1, saved.readByte());
    assertEquals(0L, saved.readLong());
  }
}
