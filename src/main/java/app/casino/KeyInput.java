package app.casino;

import java.util.Vector;

// Queues the phone's key events, from its event thread, for the game thread.
public final class KeyInput {
  // what the soft keys, fire, left, right, up and down give, by -keyCode - 1
  private static final String ACTION_KEYS = "\u0005\u0006\u0003\u0004\u0002\u0000\u0001";
  // what each key 0-9, * and # types
  public final String[] keypad;
  public volatile boolean hasPending;
  public int pendingType;
  private final Vector events = new Vector();

  public KeyInput(String keypadMap) {
    keypad = SlotMachineCanvas.splitString(keypadMap, '^');
  }

  public void press(int keyCode) {
    queue(keyCode, 0);
  }

  public void release(int keyCode) {
    queue(keyCode, 1);
  }

  private synchronized void queue(int keyCode, int type) {
    char key;
    if (keyCode < 0 && keyCode >= -ACTION_KEYS.length()) {
      key = ACTION_KEYS.charAt(-keyCode - 1);
    } else if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
      key = (char) keyCode;
    } else {
      return;
    }
    events.addElement(new Integer(type << 16 | key));
    hasPending = true;
  }

  public synchronized char nextChar() {
    int event = ((Integer) events.elementAt(0)).intValue();
    events.removeElementAt(0);
    hasPending = !events.isEmpty();
    pendingType = event >> 16;
    return (char) (event & 0xFFFF);
  }

  public synchronized void reset() {
    events.removeAllElements();
    hasPending = false;
  }
}
