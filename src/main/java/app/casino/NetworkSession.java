package app.casino;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import casino.playw.slotmachine.Mid;

// One request to the score and registration server, an HTTP POST to the descriptor's Score-Url:
// the kind, then the bytes of output. The answer's first byte is resultCode, input the rest.
public final class NetworkSession implements Runnable {
  // the usage events: time, then three values
  private static Vector events = new Vector();
  /**
   * The first byte sent, ahead of output.
   */
  private final int kind;
  public ByteArrayOutputStream output;
  public int resultCode = -1;
  public ByteArrayInputStream input;
  public HttpConnection connection;

  public NetworkSession(int kind, ByteArrayOutputStream output) {
    this.kind = kind;
    this.output = output;
  }

  public static void log(long time, int a, int b, int c) {
    events.addElement(new long[] { time, a, b, c });
  }

  public static void clear() {
    events.removeAllElements();
  }

  public static void writeTo(DataOutputStream dos) throws IOException {
    // The count goes out as a short, then 11 bytes per event: an 8-byte time and three values.
    dos.writeShort(events.size());
    for (int i = 0; i < events.size(); i++) {
      long[] event = (long[]) events.elementAt(i);
      dos.writeLong(event[0]);
      // writeByte keeps only the low 8 bits of each value.
      dos.writeByte((int) event[1]);
      dos.writeByte((int) event[2]);
      dos.writeByte((int) event[3]);
    }
  }

  /**
   * This blocks on the network, so it runs on a thread of its own; resultCode is -1 until the
   * answer arrives.
   */
  public void run() {
    try {
      connection = (HttpConnection) Connector.open(Mid.midlet.getAppProperty("Score-Url"));
      connection.setRequestMethod(HttpConnection.POST);
      OutputStream os = connection.openOutputStream();
      // write(int) sends only the low byte of kind.
      os.write(kind);
      os.write(output.toByteArray());
      os.close();
      InputStream is = connection.openInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      int b;
      while ((b = is.read()) != -1) answer.write(b);
      is.close();
      input = new ByteArrayInputStream(answer.toByteArray());
      // An empty answer reads as -1, the same result as a failed connection; input is left just
      // after this byte.
      resultCode = input.read();
    } catch (Exception e) {
      // resultCode stays -1, which handleServerResponse reports as a connection error
    }
  }
}
