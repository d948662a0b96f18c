/*
 * Starts the game once. It reads the descriptor's properties and the saved registration key into
 * static fields that the rest of the game reads, shows the canvas, and runs the canvas's game loop
 * on a new thread; when that loop returns, the MIDlet ends. It also holds helpers that keep each
 * record store as its first record, and helpers for the strings sent to and read from the server.
 */
package casino.playw.slotmachine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.casino.SlotMachineCanvas;

// The MIDlet that the phone starts: it runs the canvas's game loop on a thread of its own
// and ends when that loop returns.
public final class Mid extends MIDlet implements Runnable {
  public static MIDlet midlet;
  public static Display display;
  public static SlotMachineCanvas canvas;
  public static String version;
  public static String seed;
  public static boolean purchaseEnabled;
  public static String purchaseUrl;
  public static String purchaseCode;
  public static boolean cheatEnabled;
  public static boolean soundOn;
  public static String licenseKey = "";
  public static String pendingCode = "";
  public static short[] menu;
  public static String[] labels;
  public static String[] stringTable;
  public static int stringIndex;

  protected void startApp() {
    // The phone can call startApp again after a pause, and returning here keeps a second canvas
    // and game thread from starting.
    if (midlet == this) return;
    midlet = this;
    display = Display.getDisplay(this);
    version = getAppProperty("MIDlet-Version");
    seed = getAppProperty("Seed");
    purchaseUrl = getAppProperty("Purchase-Url");
    purchaseCode = getAppProperty("Purchase-Code");
    // Buying is offered only when the descriptor holds both Purchase-Url and Purchase-Code.
    purchaseEnabled = purchaseUrl != null && purchaseCode != null;
    cheatEnabled = "true".equals(getAppProperty("Cheat"));
    try {
      // A missing store reads as no bytes, so readUTF throws EOFException, which is an
      // IOException, and the key stays empty.
      licenseKey = openRecord("key").readUTF();
    } catch (IOException e) {
      licenseKey = "";
    }
    canvas = new SlotMachineCanvas();
    display.setCurrent(canvas);
    new Thread(this).start();
  }

  protected void pauseApp() {}

  protected void destroyApp(boolean unconditional) {}

  public void run() {
    canvas.gameLoop();
    notifyDestroyed();
  }

  // keeps the registration key for the next start
  public static void commit() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    new DataOutputStream(baos).writeUTF(licenseKey);
    saveRecord("key", baos);
  }

  /**
   * Never throws. Opening creates the store if it is absent, and a store that is empty or cannot
   * be read gives an empty stream.
   */
  public static DataInputStream openRecord(String name) {
    byte[] data = new byte[0];
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() > 0) data = store.getRecord(1);
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new DataInputStream(new ByteArrayInputStream(data));
  }

  /**
   * Keeps one record per store: record 1 is overwritten when it exists, and otherwise it is added.
   */
  public static void saveRecord(String name, ByteArrayOutputStream baos) throws Exception {
    byte[] data = baos.toByteArray();
    RecordStore store = RecordStore.openRecordStore(name, true);
    if (store.getNumRecords() > 0) {
      store.setRecord(1, data, 0, data.length);
    } else {
      store.addRecord(data, 0, data.length);
    }
    store.closeRecordStore();
  }

  // a string from the server: UTF-8 bytes up to a 0 byte or the end
  public static String readString(InputStream is) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int b;
    while ((b = is.read()) > 0) buf.write(b);
    return new String(buf.toByteArray(), "UTF-8");
  }

  // a string in a request: each UTF-8 byte XOR 0xA5, then a 0 byte
  public static byte[] scramble(String s) throws IOException {
    byte[] data = s.getBytes("UTF-8");
    // The extra last byte stays 0 and ends the string: "ab" becomes 0xC4, 0xC7, 0x00.
    byte[] result = new byte[data.length + 1];
    for (int i = 0; i < data.length; i++) {
      result[i] = (byte) (data[i] ^ 0xA5);
    }
    return result;
  }

  public static String toHex(byte[] data) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < data.length; i++) {
      // The mask keeps a negative byte's sign bits out, so the byte 0xF3 gives "F3".
      sb.append("0123456789ABCDEF".charAt((data[i] >> 4) & 15));
      sb.append("0123456789ABCDEF".charAt(data[i] & 15));
    }
    return sb.toString();
  }

  // URL-encodes a query value; letters, digits and "-_.~" stay as they are unless all is set
  public static String encode(String s, boolean all) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // With all set, every character is escaped, so "a" becomes "%61".
      if (!all && (Character.isDigit(c) || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || "-_.~".indexOf(c) >= 0)) {
        sb.append(c);
      } else {
        // The character's low 8 bits become two hex digits, so a space becomes "%20".
        sb.append('%').append(toHex(new byte[] { (byte) c }));
      }
    }
    return sb.toString();
  }
}
