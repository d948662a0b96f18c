/*
 * Runs a score server on a free port, opens high scores, and accepts registration, which asks for
 * a code. It types "BA0" by multi-tap and closes the server's refusal (text 12). Checks that this
 * leaves phase 6 with no key in memory or in the "key" store.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class HighScoresTest {
  @Test
  public void registrationAsksForACodeTheServerRefusesItBackInTheMenu() throws Exception {
    int port = freePort();
    Process server = scoreServer(port);
    try {
      startToMenu("Score-Url: http://localhost:" + port + "/");
      choose(3);
      until(() -> SlotMachineCanvas.phase == 6);
      press(FIRE);
      until(() -> Mid.canvas.overlay != null);
      assertEquals(SlotMachineCanvas.highScores[2], dialogText());
      press(LEFT_SOFT);
      until(() -> Mid.canvas.overlay != null && SlotMachineCanvas.highScores[5].equals(dialogText()));
      // multi-tap: 2 twice is B, 2 after a pause is A; 0 types 0
      press('2', '2');
      pause(1100);
      press('2', '0');
      // typed is the Dialog's private buffer, read by reflection while the prompt is still open.
      assertEquals("BA0", field(Mid.canvas.overlay, "typed").toString());
      press(LEFT_SOFT);
      until(() -> Mid.canvas.overlay != null && SlotMachineCanvas.highScores[12].equals(dialogText()));
      press(LEFT_SOFT);
      until(() -> Mid.canvas.overlay == null);
      assertEquals(6, SlotMachineCanvas.phase);
      assertEquals("", Mid.licenseKey);
      assertEquals(0, Mid.openRecord("key").available());
    } finally {
      // Stops the server even when an assertion fails, so it does not outlive the test.
      server.destroy();
    }
  }
}
