/*
 * With Cheat set to true in the descriptor, typing 9, 7, 1 on the menu unlocks level 4 and saves
 * it as the first byte of the "sg" store, after which the third casino can be entered.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class CheatTest {
  @Test
  public void keys971UnlockEveryCasinoWhenTheDescriptorAllows() throws Exception {
    startToMenu("Cheat: true");
    press('9', '7', '1');
    assertTrue(Mid.canvas.cheatActivated);
    assertEquals(4, SlotMachineCanvas.unlockedLevel);
    assertEquals(4, Mid.openRecord("sg").readByte());
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 1);
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 3);
    enterCasino(2);
    assertEquals((byte) 2, field(Mid.canvas, "selectedIndex"));
  }
}
