/*
 * Opens Help and checks that the first topic shows text 25 and the second shows four lines with no
 * '^' left in them. Then checks that back returns to the main menu with item 5 still selected.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import casino.playw.slotmachine.Mid;

public class HelpTest {
  @Test
  public void twoTopicsEachATextDialogThenBackToTheMenuItem() throws Exception {
    startToMenu();
    choose(5);
    until(() -> SlotMachineCanvas.phase == 5);
    press(FIRE);
    until(() -> Mid.canvas.overlay != null);
    assertEquals(SlotMachineCanvas.texts[25], dialogText());
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    press(DOWN, FIRE);
    until(() -> Mid.canvas.overlay != null);
    // lang.dat's ^ are line breaks
    assertEquals(4, dialogText().split("\n").length);
    assertFalse(dialogText().contains("^"));
    press(RIGHT_SOFT);
    until(() -> Mid.canvas.overlay == null);
    // back returns to the main menu on Help
    press(RIGHT_SOFT);
    assertEquals(0, SlotMachineCanvas.phase);
    assertEquals(5, field(Mid.canvas, "currentIndex"));
  }
}
