/*
 * Checks that the right soft key switches the casino from sub-state 2 to 3 with the round frozen,
 * and switches it back unfrozen.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PayTableTest {
  @Test
  public void rightSoftKeyShowsThePayTableAndReturns() throws Exception {
    startToMap();
    SlotReels round = enterCasino(0);
    press(RIGHT_SOFT);
    assertEquals(3, SlotMachineCanvas.subState);
    assertTrue(round.frozen);
    // FIRE and the left soft key must leave the screen in sub-state 3.
    press(FIRE, LEFT_SOFT);
    assertEquals(3, SlotMachineCanvas.subState);
    press(RIGHT_SOFT);
    assertEquals(2, SlotMachineCanvas.subState);
    assertFalse(round.frozen);
  }
}
