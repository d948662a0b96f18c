package app.casino;

import javax.microedition.lcdui.Graphics;

// A modal dialog. Its calls are made on the game thread and return only when the player has
// answered, so while one is open it reads the keys itself and repaints the canvas, which draws
// it through overlay.
public final class Dialog {
  // 0: the box stands over the menu's backdrop; 1: over a black screen
  private final int style;
  private final String text;
  private final String title;
  private final BitmapFont font;
  private final SlotMachineCanvas canvas;
  private final int buttons;
  // what readInput has typed so far
  private StringBuffer typed;

  private Dialog(int style, char[] text, char[] title, BitmapFont font, SlotMachineCanvas canvas, int buttons) {
    this.style = style;
    this.text = new String(text);
    this.title = title == null ? null : new String(title);
    this.font = font;
    this.canvas = canvas;
    this.buttons = buttons;
    canvas.overlay = this;
  }

  // kind 0: a message, kind 1: a question; a soft key that buttons shows answers it:
  // the left one 1, the right one 2
  public static int show(int kind, int style, char[] text, char[] title, BitmapFont font,
      SlotMachineCanvas canvas, int buttons) {
    Dialog dialog = new Dialog(style, text, title, font, canvas, buttons);
    int answer = 0;
    while (answer == 0) {
      char key = dialog.nextKey();
      if (key == '\u0000' && (buttons & 1) != 0) answer = 1;
      if (key == '\u0001' && (buttons & 14) != 0) answer = 2;
    }
    canvas.overlay = null;
    return answer;
  }

  // shows the text while the task runs
  public static void run(char[] text, char[] title, BitmapFont font, Thread task,
      SlotMachineCanvas canvas) throws InterruptedException {
    new Dialog(1, text, title, font, canvas, 0);
    canvas.repaint();
    canvas.serviceRepaints();
    task.join();
    canvas.overlay = null;
  }

  // the keypad types with the letters of its keys, pressing a key again within a second
  // gives its next letter; "" when the player backs out
  public static String readInput(char[] prompt, char[] title, BitmapFont font,
      SlotMachineCanvas canvas, int minLength, int maxLength) {
    Dialog dialog = new Dialog(1, prompt, title, font, canvas, 5);
    StringBuffer typed = new StringBuffer();
    dialog.typed = typed;
    char lastKey = '\u0000';
    long lastTime = 0L;
    int tap = 0;
    while (true) {
      char key = dialog.nextKey();
      if (key == '\u0000' && typed.length() >= minLength) break;
      if (key == '\u0001') {
        typed.setLength(0);
        break;
      }
      int index = "0123456789*#".indexOf(key);
      if (index < 0) continue;
      String letters = SlotMachineCanvas.keyInput.keypad[index];
      long now = System.currentTimeMillis();
      if (key == lastKey && now - lastTime < 1000L) {
        tap = (tap + 1) % letters.length();
        typed.setCharAt(typed.length() - 1, letters.charAt(tap));
      } else if (typed.length() < maxLength) {
        tap = 0;
        typed.append(letters.charAt(0));
        lastKey = key;
      } else {
        continue;
      }
      lastTime = now;
    }
    canvas.overlay = null;
    return typed.toString();
  }

  private char nextKey() {
    KeyInput keys = SlotMachineCanvas.keyInput;
    while (true) {
      canvas.repaint();
      canvas.serviceRepaints();
      while (keys.hasPending) {
        char key = keys.nextChar();
        if (keys.pendingType == 0) return key;
      }
      try {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void draw(Graphics g) {
    if (style == 0) {
      SlotMachineCanvas.drawBackdrop(g);
    } else {
      g.setColor(0);
      g.fillRect(0, 0, 128, 160);
    }
    g.setColor(0);
    g.fillRect(4, 16, 120, 128);
    g.setColor(0xFF9900);
    g.drawRect(4, 16, 119, 127);
    int top = 18;
    if (title != null) {
      font.drawText(g, title, 64, top, 17);
      top += font.lineHeight + 2;
    }
    font.drawTextBox(g, typed == null ? text : text + "\n\n" + typed, 8, top, 112, 142 - top, 3);
    SlotMachineCanvas.drawButtons(g, buttons);
  }
}
