/*
 * Moves the hand over the bet controls with the arrow keys, uses FIRE on them, and finally spins
 * on fixed reels to check the stake and the payout.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class RoundTest {
  @Test
  public void theHandPicksBetDownBetUpOrSpinAndTheWinReachesTheCredits() throws Exception {
    startToMap();
    SlotReels round = enterCasino(0);
    assertEquals(1, round.betIndex);
    press(RIGHT);
    assertEquals(2, round.betIndex);
    press(FIRE, FIRE, FIRE);
    assertEquals(3, round.betLevel);
    press(LEFT);
    assertEquals(1, round.betIndex);
    press(FIRE);
    assertEquals(2, round.betLevel);
    press(LEFT, RIGHT, RIGHT, RIGHT);
    assertEquals(3, round.betIndex);
    // With every strip filled by symbol 2, the result no longer depends on where the reels stop.
    reels(round, 2, 2, 2);
    press(FIRE);
    // The stake leaves the credits as the spin starts. The win arrives only once spun sees the
    // spin end.
    assertEquals(90, round.credits);
    spun(round);
    // three 2s on the middle line pay 1200 at bet 2
    assertEquals(1290, round.credits);
  }
}
