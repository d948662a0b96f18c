package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class StartTest {
  @Test
  public void splashLoadingSoundQuestionTitleThenMenu() throws Exception {
    start();
    // Checked right after start, before the splash moves on by itself.
    assertEquals(0, SlotMachineCanvas.screenState);
    // the splash moves on by itself, through the loading bar, to the sound question
    until(() -> SlotMachineCanvas.screenState == 2 && SlotMachineCanvas.phase == 4);
    // the loading bar of the menu's 15 steps was drawn to its end
    assertEquals(15, SlotMachineCanvas.loadMax);
    // At least the maximum, since the bar may step past it.
    assertTrue(SlotMachineCanvas.loadProgress >= SlotMachineCanvas.loadMax);
    assertEquals("Sound?", SlotMachineCanvas.texts[38]);
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 1);
    // the title animation runs, then the main menu opens
    until(() -> SlotMachineCanvas.screenState == 2);
    assertEquals(0, SlotMachineCanvas.phase);
    // Arrays compare by reference here, so this must be the very same array, not a copy.
    assertEquals(SlotMachineCanvas.phaseMenus[0], Mid.canvas.currentMenu);
  }
}
