/*
 * With Purchase-Url and Purchase-Code empty, the buy item shows text 36 instead of the offer, and
 * closing that leaves the game running on the main menu.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class BuyUnavailableTest {
  @Test
  public void withoutPurchaseSettingsBuyIsNotAvailable() throws Exception {
    startToMenu("Purchase-Url:", "Purchase-Code:");
    choose(4);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.texts[36], dialogText());
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    assertTrue(SlotMachineCanvas.running);
    assertEquals(0, SlotMachineCanvas.phase);
  }
}
