/*
 * Walks Play with no progress straight to the map, then leaves a round through the pause menu's
 * Map. It then checks that Play now opens a menu whose second item brings up dialog text 16, and
 * that confirming it returns to the map with record sg rewritten.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class PlayTest {
  @Test
  public void withoutProgressTheMapWithProgressContinueOrNewGame() throws Exception {
    startToMenu();
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 3 && SlotMachineCanvas.subState == 0);
    enterCasino(0);
    // the pause menu's Map keeps the round's progress
    press(LEFT_SOFT, UP, UP, FIRE);
    until(() -> SlotMachineCanvas.subState == 0);
    press(RIGHT_SOFT);
    until(() -> SlotMachineCanvas.screenState == 2);
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 1);
    // With progress kept, Play opens a menu whose first entry is 15 instead of going to the map.
    assertEquals(15, Mid.canvas.currentMenu[0]);
    press(DOWN, FIRE);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.texts[16], dialogText());
    press(LEFT_SOFT);
    until(() -> SlotMachineCanvas.screenState == 3);
    // After the confirmed new game, sg reads back as a byte, a long and a byte: -1, 0 and 0.
    DataInputStream saved = Mid.openRecord("sg");
    assertEquals(-1, saved.readByte());
    assertEquals(0L, saved.readLong());
    assertEquals(0, saved.readByte());
  }
}
