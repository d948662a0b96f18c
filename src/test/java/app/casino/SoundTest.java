package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class SoundTest {
  @Test
  public void onAndOffFromTheQuestionTheMenuAndThePauseMenu() throws Exception {
    start();
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 4);
    press(UP, FIRE);
    assertTrue(Mid.soundOn);
    // One started player means the tune is running.
    until(() -> playing() == 1);
    // with no sound device here the game plays on, with no error Form
    assertSame(Mid.canvas, Mid.display.getCurrent());
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 0);
    // the main menu's Sound item asks again; Off stops the tune
    choose(2);
    until(() -> SlotMachineCanvas.phase == 4);
    // Fire alone answers Off.
    press(FIRE);
    assertFalse(Mid.soundOn);
    assertEquals(0, playing());
    // the pause menu's Sound item turns it on and off
    press(UP, UP, FIRE);
    until(() -> SlotMachineCanvas.screenState == 3);
    enterCasino(0);
    press(LEFT_SOFT, DOWN, FIRE);
    assertTrue(Mid.soundOn);
    // A second Fire on the same item turns sound off again.
    press(FIRE);
    assertFalse(Mid.soundOn);
  }
}
