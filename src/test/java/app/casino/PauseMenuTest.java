/*
 * In a round, the left soft key opens the pause menu (subState 4) and freezes the reels, and fire
 * resumes play. Help from that menu shows the help topics, and back returns to the menu. The
 * menu's third item asks the exit question, and yes stops the game.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class PauseMenuTest {
  @Test
  public void continueHelpAndExit() throws Exception {
    startToMap();
    SlotReels round = enterCasino(0);
    press(LEFT_SOFT);
    assertEquals(4, SlotMachineCanvas.subState);
    assertTrue(round.frozen);
    press(FIRE);
    assertEquals(2, SlotMachineCanvas.subState);
    assertFalse(round.frozen);
    // Help opens the help topics; back returns to the pause menu
    press(LEFT_SOFT, DOWN, DOWN, FIRE);
    assertEquals(2, SlotMachineCanvas.screenState);
    assertEquals(5, SlotMachineCanvas.phase);
    press(RIGHT_SOFT);
    assertEquals(3, SlotMachineCanvas.screenState);
    assertEquals(4, SlotMachineCanvas.subState);
    press(DOWN, DOWN, FIRE);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.texts[37], dialogText());
    press(LEFT_SOFT);
    until(() -> !SlotMachineCanvas.running);
  }
}
