/*
 * Checks that answering yes to the buy offer ends the MIDlet and opens the purchase URL, with the
 * port, the data and three numbers encoded into its query.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import casino.playw.slotmachine.Mid;

public class BuyTest {
  @Test
  public void yesOpensThePurchaseUrlAndEndsTheGame() throws Exception {
    List<String> messages = new ArrayList<>();
    // Collects the emulator's messages, where the URL the game asks the platform to open is
    // expected to show up.
    Message.addListener((level, title, text, error) -> messages.add(title + text));
    startToMenu();
    choose(4);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.texts[35], dialogText());
    press(LEFT_SOFT);
    until(() -> MIDletBridge.getCurrentMIDlet() != Mid.midlet);
    // port 080, data 0A0B0C0D, then 152, 1 and 1001
    until(() -> messages.stream().anyMatch(m -> m.contains("http://localhost:8765/buy?dat=00500A0B0C0D9801000003E9")));
  }
}
