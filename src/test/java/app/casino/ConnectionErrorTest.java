/*
 * Points Score-Url at a port with no server, so each request fails. Checks that the error dialog,
 * built from two highScores texts, returns after a retry and that answering no leaves phase 6.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class ConnectionErrorTest {
  @Test
  public void noServerReportsTheErrorOffersARetryAndReturns() throws Exception {
    startToMenu("Score-Url: http://localhost:" + freePort() + "/");
    choose(3);
    until(() -> SlotMachineCanvas.phase == 6);
    press(DOWN, FIRE);
    until(() -> Mid.canvas.overlay != null);
    press(LEFT_SOFT);
    String error = SlotMachineCanvas.highScores[7] + ". " + SlotMachineCanvas.highScores[14];
    until(() -> Mid.canvas.overlay != null && error.equals(dialogText()));
    // yes tries again
    press(LEFT_SOFT);
    // Both dialogs show the same text, so the pause lets the retry begin before the wait for the
    // next error dialog.
    pause(300);
    until(() -> Mid.canvas.overlay != null && error.equals(dialogText()));
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    assertEquals(6, SlotMachineCanvas.phase);
  }
}
