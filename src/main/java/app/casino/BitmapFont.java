/*
 * Draws text by copying each character's slice out of one strip of glyphs. load works out each
 * glyph's x position from the widths before it. drawText and drawTextBox measure text with those
 * same widths and skip characters the font lacks. drawTextBox wraps words into lines, places the
 * block in the box, and passes each line to drawText with only its horizontal anchor bits plus
 * TOP.
 */
package app.casino;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws text with the glyphs of a .pifont file: its line height, the characters it holds with
// their widths, then a PNG with their glyphs side by side in that order.
public final class BitmapFont {
  public int lineHeight;
  private String chars;
  private int[] widths;
  private int[] offsets;
  private Image glyphs;

  /**
   * Gives null on any read or image error. Offsets are running sums of widths: widths 3, 5 and 4
   * give offsets 0, 3 and 8.
   */
  public static BitmapFont load(byte[] data) {
    try {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
      BitmapFont font = new BitmapFont();
      font.lineHeight = dis.readUnsignedByte();
      int count = dis.readUnsignedShort();
      StringBuffer chars = new StringBuffer();
      font.widths = new int[count];
      font.offsets = new int[count];
      for (int i = 0; i < count; i++) {
        chars.append(dis.readChar());
        font.widths[i] = dis.readUnsignedByte();
        if (i > 0) font.offsets[i] = font.offsets[i - 1] + font.widths[i - 1];
      }
      font.chars = chars.toString();
      // The PNG starts right after the table, at the count of bytes read so far, which is the
      // total length minus what the stream still holds.
      int start = data.length - dis.available();
      font.glyphs = Image.createImage(data, start, data.length - start);
      return font;
    } catch (Exception e) {
      return null;
    }
  }

  // f1.pifont holds one style, 0
  public void setStyle(int style) {}

  /**
   * Characters the font lacks add nothing to the width.
   */
  private int textWidth(String text) {
    int width = 0;
    for (int i = 0; i < text.length(); i++) {
      int index = chars.indexOf(text.charAt(i));
      if (index >= 0) width += widths[index];
    }
    return width;
  }

  public void drawText(Graphics g, String text, int x, int y, int anchor) {
    // HCENTER moves x back by half the width, so a 21-pixel string anchored at 64 starts at 54.
    // RIGHT moves it back by the full width, and VCENTER and BOTTOM move y by half or all of the
    // line height.
    if ((anchor & Graphics.HCENTER) != 0) x -= textWidth(text) / 2;
    if ((anchor & Graphics.RIGHT) != 0) x -= textWidth(text);
    if ((anchor & Graphics.VCENTER) != 0) y -= lineHeight / 2;
    if ((anchor & Graphics.BOTTOM) != 0) y -= lineHeight;
    for (int i = 0; i < text.length(); i++) {
      int index = chars.indexOf(text.charAt(i));
      if (index >= 0) {
        g.drawRegion(glyphs, offsets[index], 0, widths[index], lineHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
        x += widths[index];
      }
    }
  }

  // wraps the text to the width, breaks it at '\n' and places it in the box by the anchor
  public void drawTextBox(Graphics g, String text, int x, int y, int width, int height, int anchor) {
    Vector lines = new Vector();
    String[] paragraphs = SlotMachineCanvas.splitString(text, '\n');
    for (int p = 0; p < paragraphs.length; p++) {
      String line = "";
      // A null paragraph from splitString counts as empty, and null words are skipped.
      String[] words = paragraphs[p] == null ? new String[0] : SlotMachineCanvas.splitString(paragraphs[p], ' ');
      for (int w = 0; w < words.length; w++) {
        if (words[w] == null) continue;
        // A word starts a new line only when the current line already holds text, so a single word
        // wider than the box still gets a line of its own.
        if (line.length() > 0 && textWidth(line + " " + words[w]) > width) {
          lines.addElement(line);
          line = words[w];
        } else {
          line = line.length() > 0 ? line + " " + words[w] : words[w];
        }
      }
      // Each paragraph adds at least one line, so an empty paragraph leaves a blank line.
      lines.addElement(line);
    }
    // The whole block is placed vertically here, which is why each line is then drawn with TOP.
    if ((anchor & Graphics.VCENTER) != 0) y += (height - lines.size() * lineHeight) / 2;
    if ((anchor & Graphics.BOTTOM) != 0) y += height - lines.size() * lineHeight;
    // x moves to the box's centre or right edge, and drawText then shifts each line back by its
    // own width.
    if ((anchor & Graphics.HCENTER) != 0) x += width / 2;
    if ((anchor & Graphics.RIGHT) != 0) x += width;
    for (int i = 0; i < lines.size(); i++) {
      drawText(g, (String) lines.elementAt(i), x, y + i * lineHeight, anchor & (Graphics.HCENTER | Graphics.RIGHT) | Graphics.TOP);
    }
  }
}
