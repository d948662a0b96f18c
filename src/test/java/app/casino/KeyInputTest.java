package app.casino;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyInputTest {
  @Test
  public void phoneKeyCodesQueueAsTheCharsTheGameSwitchesOn() {
    KeyInput keys = SlotMachineCanvas.keyInput;
    int[] codes = { -6, -7, -5, -3, -4, -1, -2, '0', '9', '*', '#', -10, 'A' };
    for (int code : codes) keys.press(code);
    keys.release(-5);
    String expected = "\u0000\u0001\u0002\u0003\u0004\u0005\u000609*#";
    for (int i = 0; i < expected.length(); i++) {
      assertTrue(keys.hasPending);
      assertEquals(expected.charAt(i), keys.nextChar());
      assertEquals(0, keys.pendingType);
    }
    assertEquals('\u0002', keys.nextChar());
    assertEquals(1, keys.pendingType);
    assertFalse(keys.hasPending);
    keys.press(-6);
    keys.reset();
    assertFalse(keys.hasPending);
  }
}
