package app.casino;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Animations read from an .aej file: the name of an image, then for each animation its frames,
// each a region of that image (x, y, width, height; an empty one draws nothing) and how many
// milliseconds it shows.
public final class AnimatedSprite {
  /**
   * Every frame is drawn as a region of this single image.
   */
  private Image image;
  // per animation: x, y, width, height and time of each frame
  private int[][] frames;
  private boolean loop;

  // frameTime: when not -1, every frame shows that long; loop: an animation starts over
  // after its last frame instead of staying on it
  public AnimatedSprite(byte[] data, int frameTime, boolean loop) {
    this.loop = loop;
    try {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
      image = Assets.get().loadImage(dis.readUTF());
      frames = new int[dis.readByte()][];
      for (int a = 0; a < frames.length; a++) {
        frames[a] = new int[dis.readByte() * 5];
        for (int i = 0; i < frames[a].length; i++) {
          frames[a][i] = dis.readShort();
          // The fifth value of each frame is its time, so a fixed frameTime replaces each one that
          // was read.
          if (i % 5 == 4 && frameTime != -1) frames[a][i] = frameTime;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // draws the frame of the animation that shows at the time; topLeft: (x, y) is the frame's
  // top-left corner, else its centre
  public void draw(Graphics g, int animation, long time, int x, int y, boolean topLeft) {
    int[] frame = frames[animation];
    if (loop) {
      int total = 0;
      for (int i = 4; i < frame.length; i += 5) total += frame[i];
      // % keeps the sign of time, so a negative time is moved up into 0..total-1.
      time %= total;
      if (time < 0) time += total;
    }
    int i = 0;
    // The last frame is never stepped past, so without loop a time beyond the end stays on it.
    while (i + 5 < frame.length && time >= frame[i + 4]) {
      time -= frame[i + 4];
      i += 5;
    }
    // A frame with width 0 draws nothing.
    if (frame[i + 2] == 0) return;
    if (!topLeft) {
      // For example, a frame 20 wide centred at x 64 is drawn from x 54.
      x -= frame[i + 2] / 2;
      y -= frame[i + 3] / 2;
    }
    g.drawRegion(image, frame[i], frame[i + 1], frame[i + 2], frame[i + 3], 0, x, y, Graphics.TOP | Graphics.LEFT);
  }
}
