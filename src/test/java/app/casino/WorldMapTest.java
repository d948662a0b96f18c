/*
 * Drives the world map through the canvas's selectedIndex. It checks that a locked casino carries
 * a drawn chip and that FIRE there stays on the map. It also checks that arrows and digit keys
 * move the selection and that FIRE on the first casino enters it.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class WorldMapTest {
  /**
   * Reads the canvas's private byte selectedIndex by reflection.
   */
  static int selected() {
    return (Byte) field(Mid.canvas, "selectedIndex");
  }

  @Test
  public void keysPickACasinoLockedOnesCarryAChipSelectEntersBackLeaves() throws Exception {
    startToMap();
    // The map is left for the main menu and entered again.
    press(RIGHT_SOFT);
    until(() -> SlotMachineCanvas.screenState == 2 && SlotMachineCanvas.phase == 0);
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 3);
    // The pause lets the map be drawn before its pixel is read.
    pause(300);
    // the chip over the locked second casino
    assertEquals(0x9020B0, screen().getRGB(37, 41) & 0xFFFFFF);
    press(RIGHT);
    assertEquals(1, selected());
    press(FIRE);
    assertEquals(0, SlotMachineCanvas.subState);
    // Digit keys move the selection too: '8' takes index 1 to 2, and DOWN from 2 gives 0.
    press('8');
    assertEquals(2, selected());
    press(DOWN);
    assertEquals(0, selected());
    press('2', '4', UP, '6', LEFT);
    assertEquals(0, selected());
    press(FIRE);
    until(() -> SlotMachineCanvas.subState == 2);
  }
}
