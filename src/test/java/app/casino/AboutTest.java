/*
 * Checks that the About item shows the descriptor's MIDlet-Version, ignores the left soft key and
 * fire, and closes on the right soft key back to phase 0.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class AboutTest {
  @Test
  public void aDialogWithTheDescriptorsVersionThatTheSoftKeyItShowsCloses() throws Exception {
    startToMenu("MIDlet-Version: 2.3.4");
    choose(6);
    until(() -> Mid.canvas.overlay != null);
    assertTrue(dialogText().contains("V.2.3.4"));
    // it shows only the right soft key
    press(LEFT_SOFT, FIRE);
    assertNotNull(Mid.canvas.overlay);
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    assertEquals(0, SlotMachineCanvas.phase);
  }
}
