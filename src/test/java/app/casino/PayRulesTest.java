/*
 * Tests calculatePayout directly. Each case builds an unplayed round with a given layout and bet,
 * writes the three visible rows into visibleSymbols by reflection, and reads the payout. NONE is a
 * row with no two symbols alike and no 4, so it pays nothing.
 */
package app.casino;

import static app.casino.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class PayRulesTest {
  @BeforeClass
  public static void startThePhone() throws Exception {
    // The phone starts once for all the cases in the class.
    startToMenu();
  }

  // what a spin that stops on these rows (top, middle, bottom) pays
  static int pay(int layout, int bet, int[] top, int[] middle, int[] bottom) throws Exception {
    SlotReels round = new SlotReels(layout, 0L, false);
    round.betLevel = bet;
    int[][] visible = (int[][]) field(round, "visibleSymbols");
    // visibleSymbols is indexed by reel, then by row: 0 is the top row, 1 the middle and 2 the
    // bottom.
    for (int reel = 0; reel < 3; reel++) {
      visible[reel][0] = top[reel];
      visible[reel][1] = middle[reel];
      visible[reel][2] = bottom[reel];
    }
    // calculatePayout is private, hence the lookup by reflection and setAccessible.
    Method payout = SlotReels.class.getDeclaredMethod("calculatePayout", int.class);
    payout.setAccessible(true);
    return (Integer) payout.invoke(round, layout);
  }

  static final int[] NONE = { 2, 3, 5 };

  @Test
  public void layoutZeroPaysTheMiddleLineThreeOfAKindPairsOfFourAndFiveASingleFour() throws Exception {
    // In layout 0 only the middle row counts: three 2s there pay 600 at bet 1, while the same
    // three on the top row pay nothing.
    assertEquals(600, pay(0, 1, NONE, new int[] { 2, 2, 2 }, NONE));
    assertEquals(150, pay(0, 3, NONE, new int[] { 6, 6, 6 }, NONE));
    assertEquals(0, pay(0, 1, new int[] { 2, 2, 2 }, NONE, NONE));
    // Pairs of 4s and of 5s pay wherever they sit in the row, and a lone 4 pays 15 at bet 3, while
    // a pair of 3s pays nothing.
    assertEquals(10, pay(0, 2, NONE, new int[] { 4, 4, 2 }, NONE));
    assertEquals(50, pay(0, 2, NONE, new int[] { 5, 2, 5 }, NONE));
    assertEquals(75, pay(0, 3, NONE, new int[] { 2, 5, 5 }, NONE));
    assertEquals(15, pay(0, 3, NONE, new int[] { 2, 2, 4 }, NONE));
    assertEquals(0, pay(0, 3, NONE, new int[] { 3, 3, 2 }, NONE));
  }

  @Test
  public void layoutsOneAndTwoPayLinesAndTheirPairOnlyAboveBetOne() throws Exception {
    // At bet 1, layout 1 pays three 4s on the bottom row but not the pair of 6s in the middle. At
    // bet 2, the top row's pair of 6s and the middle row's pair of 6s pay 120 between them.
    assertEquals(250, pay(1, 1, NONE, NONE, new int[] { 4, 4, 4 }));
    assertEquals(0, pay(1, 1, NONE, new int[] { 6, 3, 6 }, NONE));
    assertEquals(120, pay(1, 2, new int[] { 6, 6, 1 }, new int[] { 2, 6, 6 }, NONE));
    // layout 2 pays only the lines below the bet
    assertEquals(250, pay(2, 1, new int[] { 1, 1, 1 }, NONE, NONE));
    assertEquals(0, pay(2, 1, NONE, new int[] { 1, 1, 1 }, NONE));
    // At bet 2, layout 2 adds the middle line, so three 1s there pay 450 where they paid nothing
    // at bet 1.
    assertEquals(450, pay(2, 2, NONE, new int[] { 1, 1, 1 }, NONE));
    assertEquals(120, pay(2, 3, NONE, NONE, new int[] { 3, 7, 3 }));
  }
}
