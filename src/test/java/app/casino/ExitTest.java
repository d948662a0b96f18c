/*
 * Checks the exit question: no closes it with the game still running, and yes ends the MIDlet and
 * stops the game loop.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import casino.playw.slotmachine.Mid;

public class ExitTest {
  @Test
  public void noStaysYesEndsTheMidlet() throws Exception {
    startToMenu();
    choose(7);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.texts[37], dialogText());
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    assertTrue(SlotMachineCanvas.running);
    choose(7);
    until(() -> Mid.canvas.overlay != null);
    press(LEFT_SOFT);
    until(() -> MIDletBridge.getCurrentMIDlet() != Mid.midlet);
    assertFalse(SlotMachineCanvas.running);
  }
}
