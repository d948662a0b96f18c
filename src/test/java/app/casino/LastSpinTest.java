/*
 * Spends a round's last 7 credits on losing spins. Checks that the round ends with gameState 4 and
 * mode 5, and that leaving it returns to the map without unlocking a level.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LastSpinTest {
  @Test
  public void aLosingSpinOfTheLastCreditsEndsTheRoundOnTheMap() throws Exception {
    startToMap();
    SlotReels round = enterCasino(0);
    round.credits = 7;
    reels(round, 2, 3, 5);
    press(RIGHT, FIRE, FIRE, RIGHT, FIRE);
    // the stake of bet 3 is capped at the credits left
    assertEquals(0, round.credits);
    until(() -> round.gameState == 4);
    assertEquals(5, round.mode);
    press(LEFT_SOFT);
    until(() -> SlotMachineCanvas.subState == 0);
    assertEquals(-1, SlotMachineCanvas.unlockedLevel);
  }
}
