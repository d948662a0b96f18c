/*
 * Goes from the first screen to a round and forces a winning spin. Once the win's tune plays, it
 * puts another screen on the display, which pauses the round (subState 4) and stops all sound.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class HideTest {
  @Test
  public void hidingTheGameInARoundStopsTheSoundAndPauses() throws Exception {
    start();
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 4);
    press(UP, FIRE, FIRE);
    until(() -> SlotMachineCanvas.phase == 0);
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 3);
    SlotReels round = enterCasino(0);
    reels(round, 2, 2, 2);
    press(RIGHT, RIGHT, FIRE);
    // the win's tune
    until(() -> playing() == 1);
    Mid.display.setCurrent(new Form("call"));
    until(() -> SlotMachineCanvas.subState == 4);
    assertEquals(0, playing());
  }
}
