/*
 * Loads files from the jar's root as bytes or images. Names passed to preload keep their bytes in
 * a table, and later loads of those names reuse the bytes until release drops them; any other name
 * is read from the jar on every call.
 */
package app.casino;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// The game's resources: files at the root of its jar, some read into memory ahead of use.
public final class Assets {
  private static Assets instance;
  private final Hashtable loaded = new Hashtable();

  public static Assets get() {
    if (instance == null) instance = new Assets();
    return instance;
  }

  public Image loadImage(String name) {
    byte[] data = loadBytes(name);
    return Image.createImage(data, 0, data.length);
  }

  /**
   * Preloaded bytes come straight from the table. Otherwise the file is read in 1024-byte chunks
   * and nothing is stored, and any failure to open or read it gives null.
   */
  public byte[] loadBytes(String name) {
    byte[] data = (byte[]) loaded.get(name);
    if (data != null) return data;
    try {
      InputStream is = getClass().getResourceAsStream("/" + name);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      int n;
      while ((n = is.read(chunk)) > 0) buf.write(chunk, 0, n);
      is.close();
      return buf.toByteArray();
    } catch (Exception e) {
      return null;
    }
  }

  public void preload(String[] names) {
    for (int i = 0; i < names.length; i++) {
      loaded.put(names[i], loadBytes(names[i]));
    }
  }

  /**
   * After this, loads of the name read the jar again.
   */
  public void release(String name) {
    loaded.remove(name);
  }
}
