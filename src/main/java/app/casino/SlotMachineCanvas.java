package app.casino;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import casino.playw.slotmachine.Mid;

public final class SlotMachineCanvas extends Canvas {
  public static final class ScoreEntry {
    public String playerName;
    public String initials;
    public long date;
    public int score;
  }

  public Dialog overlay = null;
  public static byte screenState = 0;
  public static byte phase = 0;
  public static byte subState = 0;
  private byte selectedIndex;
  private int slideOffset;
  private final int[] panelHeights = { 54, 68, 54 };
  private final int[] casinoPositions = {
    10, 60,
    35, 39,
    109, 19
  };
  private int cursorY;
  private int cursorX;
  public static int menuCursor;
  public static int dialogState;
  public int pendingValue;
  public static Image[] images = new Image[4];
  public int countryIndex;
  public int animFrame;
  public int logoY;
  public int countryY;
  private Image splashImage;
  public static int splashX;
  public static int splashY;
  public static int splashHeight;
  public static int splashWidth = 59;
  public static int counter;
  public static long lastActionTime;
  public static int step = 0;
  public static String[] texts;
  public static KeyInput keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
  public static BitmapFont font;
  public static BitmapFont menuFont;
  public static Image backgroundImage;
  public static int musicMenu = 0;
  public static int musicTime = 1;
  public static int musicSpin = 2;
  public static int musicFail = 3;
  public static int musicWin1 = 4;
  public static int musicWin2 = 5;
  public static int musicUnlock = 6;
  private SlotReels round;
  private Image mapImage;
  private Image selectorImage;
  private Image chipImage;
  private int blinkFrame;
  private final String[] countries = {
    "LASVAGAS",
    "ATLANTIC",
    "MONTECARLO",
    "SUNCITY",
    "MACAU"
  };
  public static int loadProgress = 0;
  public static int loadMax = 0;
  public static boolean loading = false;
  public static byte buttonMask = 0;
  public static short[][] phaseMenus = {
    { 7, 39, 17, 9, 10, 11, 12, 13 },
    { 15, 14 },
    { 17, 18 },
    Mid.menu,
    { 19, 20 },
    { 23, 24 },
    { 21, 22 }
  };
  public short[] currentMenu;
  public static short[] menuItems = {
    15,
    17,
    11,
    30,
    13
  };
  // each saved menu state takes 10 bytes: phase, button mask, index, scroll position
  public byte[] saveStack = new byte[100];
  public static int saveIndex = -1;
  public int[] bounds = new int[4];
  public static byte unlockedLevel = 1;
  public long coins = 0L;
  public byte bonus;
  public static boolean saveRequested;
  public static boolean progressPending;
  public static byte percent;
  public static long lastCoins;
  public static boolean trialMode;
  public boolean assetsLoaded = false;
  public boolean mapLoaded = false;
  public Graphics graphicsContext;
  public boolean buttonPressed = false;
  public int listY = 0;
  private int padding = 8;
  private int innerPad = 2;
  private int arrowSize = padding -
    (innerPad << 1);
  private int iconSize = 12;
  private int drawMode;
  private int menuX;
  private int menuY;
  private int menuWidth;
  private int menuHeight;
  private int[] itemSizes;
  private int contentSize;
  private int itemGap;
  private short[] labelIndices;
  private int menuType;
  private int pendingCommand = -1;
  private long lastInputTime;
  private boolean highlightEnabled;
  private int currentIndex;
  private int firstVisible;
  private int lastVisible;
  private int scrollPos = -1;
  public static long gameTime = 0L;
  public int cheatPos = 0;
  public boolean cheatActivated = false;
  public char[] cheatCode = { '9', '7', '1' };
  public static boolean running = false;
  public static boolean tickedThisFrame = false;
  public static long totalElapsed = 0L;
  public static long lastFrameTime;
  public static int tickAccumulator;
  public static String[] highScores;
  public static ScoreEntry[] highScoreEntries;
  public int scrollOffset = 0;
  public boolean inputLocked = false;

  public SlotMachineCanvas() {
    setFullScreen(true);
    step = 0;
    subState = 0;
    screenState = 0;
    phase = 0;
    unlockedLevel = -1;
    coins = 0L;
  }

  private void setFullScreen(boolean full) {
    super.setFullScreenMode(full);
  }

  public final void refreshLoading() {
    if (loading) {
      frameDelta();
      repaint();
      serviceRepaints();
      loadProgress++;
    }
  }

  private void loadSplashScreen() {
    loading = true;
    loadMax = 2;
    loadProgress = 0;
    splashImage = Assets.get().loadImage("zed.png");
    refreshLoading();
    loadFont();
    splashHeight = 35;
    splashX = 64 - (splashWidth >> 1);
    splashY = 80 - (splashHeight >> 1);
    refreshLoading();
    loading = false;
  }

  private void unloadSplash() {
    splashImage = null;
    System.gc();
  }

  private static void loadFont() {
    String[] preloadFiles = {
      "f1.pifont"
    };
    Assets.get().preload(preloadFiles);
    font = BitmapFont.load(Assets.get().loadBytes("f1.pifont"));
    menuFont = font;
    Assets.get().release("f1.pifont");
  }

  public static void unloadFont() {
    font = null;
    menuFont = null;
    System.gc();
  }

  private void loadMenuAssets() {
    if (assetsLoaded) return;
    loading = true;
    loadMax = 15;
    loadProgress = 0;
    refreshLoading();
    String[] sounds = {
      "menu.mid",
      "time.mid",
      "spin.mid",
      "fail.mid",
      "win2.mid",
      "win1.mid",
      "unlock.mid"
    };
    images[0] = Assets.get().loadImage("splash.png");
    images[1] = Assets.get().loadImage("logo.png");
    loadProgress = 4;
    refreshLoading();
    countryIndex = (new Random().nextInt() >>> 1) % 3;
    images[3] = Assets.get().loadImage(new StringBuffer().append(countries[countryIndex]).append(".png").toString());
    Assets.get().preload(sounds);
    refreshLoading();
    backgroundImage = images[0];
    refreshLoading();
    SoundManager.load("menu.mid", musicMenu);
    SoundManager.load("time.mid", musicTime);
    SoundManager.load("spin.mid", musicSpin);
    SoundManager.load("fail.mid", musicFail);
    SoundManager.load("win1.mid", musicWin1);
    SoundManager.load("win2.mid", musicWin2);
    SoundManager.load("unlock.mid", musicUnlock);
    loadProgress = 7;
    refreshLoading();
    Assets.get().release("menu.mid");
    Assets.get().release("time.mid");
    Assets.get().release("spin.mid");
    Assets.get().release("fail.mid");
    loadProgress = 9;
    refreshLoading();
    Assets.get().release("win1.mid");
    Assets.get().release("win2.mid");
    Assets.get().release("unlock.mid");
    refreshLoading();
    loadProgress = loadMax;
    refreshLoading();
    assetsLoaded = true;
    loading = false;
    trialMode = false;
  }

  public final void unloadMenuAssets() {
    backgroundImage = null;
    for (int i = 0; i < images.length; i++) images[i] = null;
    SoundManager.stopAll();
    System.gc();
    assetsLoaded = false;
  }

  private void loadMapAssets() {
    if (mapLoaded) return;
    loading = true;
    loadProgress = 0;
    refreshLoading();
    mapImage = Assets.get().loadImage("wmap.png");
    loadProgress = 3;
    refreshLoading();
    selectorImage = Assets.get().loadImage("33.png");
    chipImage = Assets.get().loadImage("34.png");
    loadProgress = 7;
    refreshLoading();
    loadProgress = 9;
    refreshLoading();
    loadProgress = loadMax;
    refreshLoading();
    mapLoaded = true;
    loading = false;
  }

  public final void unloadMapAssets() {
    mapImage = null;
    selectorImage = null;
    chipImage = null;
    System.gc();
    mapLoaded = false;
  }

  private static void loadTextsAndScores() {
    texts = readLines("lang.dat");
    highScores = readLines("highscores.dat");
  }

  private static String[] readLines(String resource) {
    try {
      byte[] data = Assets.get().loadBytes(resource);
      Vector lines = new Vector();
      ByteArrayInputStream is = new ByteArrayInputStream(data);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      int currentByte;
      while ((currentByte = is.read()) != -1) {
        if (currentByte != 10) {
          buf.write(currentByte);
        }
        if (currentByte == 10) {
          lines.addElement(new String(buf.toByteArray(), "UTF-8"));
          buf.reset();
        }
      }
      if (buf.size() > 0) lines.addElement(new String(buf.toByteArray(), "UTF-8"));
      String[] result = new String[lines.size()];
      for (int i = 0; i < lines.size(); i++) {
        result[i] = (String) lines.elementAt(i);
        result[i] = replaceText(result[i], "^", "\n");
        if (result[i].endsWith("\r")) {
          result[i] = result[i].substring(0, result[i].length() - 1);
        }
      }
      return result;
    } catch (Exception e) {
      return null;
    }
  }

  private void loadSaveData() {
    DataInputStream dis = Mid.openRecord("sg");
    try {
      unlockedLevel = dis.readByte();
      coins = dis.readLong();
      bonus = dis.readByte();
    } catch (Exception e) {
      unlockedLevel = -1;
      coins = 0L;
      bonus = 0;
      writeSaveData();
    }
  }

  private void writeSaveData() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeByte(unlockedLevel);
      dos.writeLong(coins);
      dos.writeByte(bonus);
      Mid.saveRecord("sg", baos);
      dos.close();
      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateProgress(byte levelIndex) {
    if (trialMode || phase == 9) return;
    if (progressPending) {
      coins = levelIndex > unlockedLevel ? lastCoins : 0L;
      bonus = percent;
    }
    if (levelIndex > unlockedLevel) {
      if (saveRequested) {
        unlockedLevel = levelIndex;
        coins = 0L;
      }
    }
    writeSaveData();
    progressPending = false;
    saveRequested = false;
  }

  public final void paint(Graphics g) {
    graphicsContext = g;
    graphicsContext.setClip(0, 0, 128, 160);
    if (!running) {
      g.setColor(0xFF000000);
      g.fillRect(0, 0, 128, 160);
      return;
    }
    if (loading) {
      drawProgressBar(graphicsContext);
      return;
    }
    if (overlay != null) {
      overlay.draw(graphicsContext);
      return;
    }
    switch (screenState) {
    case 0:
      drawSplash(graphicsContext);
      break;
    case 1:
      drawTitle(graphicsContext);
      break;
    case 2:
      drawMenuScreen(graphicsContext);
      break;
    case 3:
      switch (subState) {
      case 0:
        drawWorldMap(graphicsContext);
        break;
      case 2:
        round.render(graphicsContext);
        round.drawReels(graphicsContext);
        round.drawOverlay(graphicsContext);
        round.drawDialog(graphicsContext);
        break;
      case 3:
        round.drawPayTable(graphicsContext);
        break;
      case 4:
        drawPauseMenu(graphicsContext);
        break;
      case 110:
        round.drawMessageScreen(graphicsContext);
        break;
      }
      break;
    }
    if (cheatActivated) {
      font.drawText(g, "CHEAT", 64, 0, 17);
    }
  }

  private void drawSplash(Graphics g) {
    try {
      g.setColor(0);
      g.fillRect(0, 0, 128, 160);
      if (splashImage != null) {
        g.drawImage(splashImage, splashX, splashY, 20);
      }
      if (gameTime - lastActionTime > 3000L) {
        step = 7;
      }
    } catch (Exception e) {
    }
  }

  private void drawTitle(Graphics g) {
    g.drawImage(images[0], 0, 0, 20);
    g.setColor(0xFFFFFF);
    if (animFrame > 10) {
      countryY = 160 - (animFrame - 10) * 20;
      if (countryY < 160 - panelHeights[countryIndex]) {
        countryY = 160 - panelHeights[countryIndex];
      }
      g.drawImage(images[3], 0, countryY, 20);
    }
    if (animFrame > 15) {
      logoY = -images[1].getHeight() + (animFrame - 15) * 20;
      if (logoY > 8) logoY = 8;
      g.drawImage(images[1], 4, logoY, 20);
    }
    if (animFrame % 10 < 5) {
      font.drawTextBox(g, texts[56], 0, 90, 128, 160, 17);
    }
    animFrame++;
  }

  private void drawMenuScreen(Graphics g) {
    drawBackdrop(g);
    g.setClip(0, 0, 128, 160);
    if (phase == 3) {
      font.drawTextBox(g, Mid.stringTable[Mid.stringIndex], 0, 25, 128, 70, 3);
    } else if (phase == 4) {
      font.drawText(g, texts[38], 64, 65, 17);
    }
    if (phase == 9 || phase == 7 || phase == 8) {
      drawHighScores(g);
    } else {
      drawMenuItems(g);
    }
    drawButtons(g, buttonMask);
  }

  public static void drawBackdrop(Graphics g) {
    if (phase != 3 && phase != 9 && phase != 7 && phase != 8 &&
        phase != 5 && phase != 2 && phase != 6 &&
        phase != 4) {
      if ((saveIndex >= 0 || phase == 0) && backgroundImage != null) {
        g.drawImage(backgroundImage, 0, 0, 20);
        g.drawImage(images[1], 4, 8, 20);
        return;
      }
    }
    g.setColor(0);
    g.fillRect(0, 0, 128, 160);
  }

  public static void drawButtons(Graphics g, int mask) {
    font.setStyle(0);
    if ((mask & 1) == 1) {
      font.drawText(g, texts[31], 5, 159, 36);
    }
    if ((mask & 2) == 2) {
      font.drawText(g, texts[32], 125, 159, 40);
    } else if ((mask & 4) == 4) {
      font.drawText(g, texts[33], 125, 159, 40);
    } else if ((mask & 8) == 8) {
      font.drawText(g, texts[34], 125, 159, 40);
    }
  }

  private void drawWorldMap(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 176, 200);
    if (mapImage != null) {
      g.drawImage(mapImage, 0, 0, 20);
    }
    font.drawText(g, texts[57 + selectedIndex], 5, 5, 20);
    font.drawText(g, new StringBuffer().append(percent).append("%").toString(), 98, 5, 20);
    if (dialogState == 0) {
      g.setColor(0xFFFFFF);
      g.drawLine(0, cursorY, cursorX - 15, cursorY);
      g.drawLine(cursorX + 17, cursorY, 128, cursorY);
      g.drawLine(cursorX, 0, cursorX, cursorY - 14);
      g.drawLine(cursorX, cursorY + 17, cursorX, 160);
      drawCircle(g, cursorX, cursorY + 1, 15, 0xFFFFFF);
    }
    for (int i = 0; i < 3; i++) {
      if (i > unlockedLevel + 1) {
        g.drawImage(chipImage, casinoPositions[i * 2] - 5, casinoPositions[i * 2 + 1] - 5, 20);
      }
    }
    if (blinkFrame < 2 && selectedIndex <= unlockedLevel + 1) {
      g.drawImage(selectorImage, casinoPositions[selectedIndex * 2] - 6,
          casinoPositions[selectedIndex * 2 + 1] - 6, 20);
    }
    blinkFrame++;
    if (blinkFrame > 4) blinkFrame = 0;
    drawButtons(g, 5);
  }

  private void drawPauseMenu(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 128, 160);
    if (listY == 0) {
      listY = (160 - menuItems.length * (font.lineHeight + 2)) / 2;
    }
    int y = listY;
    for (int i = 0; i < menuItems.length; i++) {
      if (highlightEnabled && i == menuCursor) {
        g.setColor(0xFF9900);
        g.fillRect(0, y - 1, 128, font.lineHeight + 2);
      }
      if (i == 1) {
        if (Mid.soundOn) {
          menuFont.drawText(g, new StringBuffer().append(texts[menuItems[i]]).append("  ").append(texts[65]).toString(), 64, y, 17);
        } else {
          menuFont.drawText(g, new StringBuffer().append(texts[menuItems[i]]).append("  ").append(texts[66]).toString(), 64, y, 17);
        }
      } else {
        menuFont.drawText(g, texts[menuItems[i]], 64, y, 17);
      }
      if (i < menuItems.length - 1) {
        y += 10 + itemGap;
      }
    }
    g.setClip(0, 0, 128, 160);
    drawButtons(g, 1);
  }

  // midpoint circle, one pixel per octant on each step
  private static void drawCircle(Graphics g, int centerX, int centerY, int radius, int color) {
    int x = 0;
    int y = radius;
    int d = 1 - radius;
    g.setColor(color);
    while (true) {
      g.drawLine(centerX + x, centerY + y, centerX + x, centerY + y);
      g.drawLine(centerX + y, centerY + x, centerX + y, centerY + x);
      g.drawLine(centerX + y, centerY - x, centerX + y, centerY - x);
      g.drawLine(centerX + x, centerY - y, centerX + x, centerY - y);
      g.drawLine(centerX - x, centerY - y, centerX - x, centerY - y);
      g.drawLine(centerX - y, centerY - x, centerX - y, centerY - x);
      g.drawLine(centerX - y, centerY + x, centerX - y, centerY + x);
      g.drawLine(centerX - x, centerY + y, centerX - x, centerY + y);
      if (x >= y) {
        return;
      }
      if (d < 0) {
        d += 2 * x + 3;
        x++;
      } else {
        d += 2 * (x - y) + 5;
        x++;
        y--;
      }
    }
  }

  private static void drawProgressBar(Graphics g) {
    g.setColor(0xFF000000);
    g.fillRect(0, 0, 128, 160);
    g.setColor(0xFFFF9900);
    g.fillRect(4, 150, 120, 8);
    g.setColor(0xFF000000);
    g.fillRect(5, 151, 118, 6);
    g.setColor(0xFFFFFF);
    g.fillRect(5, 151, loadProgress * 118 / loadMax, 6);
  }

  private void initMenuList(int dy, int[] bounds, int count, int itemHeight,
      int gap, boolean centered, int alignment, short[] pages) {
    initMenuListSized(dy, bounds, count, itemHeight, gap, centered, alignment, 0, -1, pages);
  }

  private void initMenuListSized(int dy, int[] bounds, int count, int itemHeight,
      int gap, boolean centered, int alignment, int startIndex, int initScrollPos, short[] pages) {
    int[] sizes = new int[count];
    for (int i = 0; i < sizes.length; i++) {
      sizes[i] = itemHeight;
    }
    setMenuItems(bounds, sizes, gap, centered, alignment, startIndex, initScrollPos, pages);
  }

  private void setMenuItems(int[] bounds, int[] itemSizes, int gap, boolean centered,
      int alignment, int startIndex, int initScrollPos, short[] pages) {
    menuX = bounds[0];
    menuY = bounds[1] + padding;
    menuWidth = bounds[2];
    menuHeight = bounds[3] - (padding << 1);
    labelIndices = pages;
    if (labelIndices != null) {
      menuY += iconSize;
      menuHeight -= iconSize << 1;
    }
    this.itemSizes = itemSizes;
    itemGap = gap;
    menuType = alignment;
    highlightEnabled = true;
    if (menuType == 1) {
      highlightEnabled = false;
    }
    currentIndex = startIndex;
    firstVisible = 0;
    scrollPos = initScrollPos;
    contentSize = totalHeightTo(itemSizes.length - 1, true);
    boolean uniformHeights = true;
    int prevHeight = itemSizes[0];
    for (int i = 1; i < itemSizes.length && uniformHeights; i++) {
      if (prevHeight != itemSizes[i]) {
        uniformHeights = false;
      }
    }
    if (contentSize <= menuHeight) {
      scrollPos = (menuHeight - contentSize >> 1) + menuY;
    } else {
      if (centered && uniformHeights) {
        int perPage = menuHeight / (itemSizes[0] + gap);
        int newHeight = perPage * (itemSizes[0] + gap);
        newHeight = newHeight + itemSizes[0] <= menuHeight
            ? newHeight + itemSizes[0]
            : newHeight - gap;
        menuY += menuHeight - newHeight >> 1;
        menuHeight = newHeight;
      }
      if (scrollPos == -1) {
        scrollPos = menuY - totalHeightTo(firstVisible - 1, true);
      }
    }
    updateVisibleRange();
  }

  private void updateVisibleRange() {
    firstVisible = -1;
    lastVisible = itemSizes.length - 1;
    int top = scrollPos;
    for (int i = 0; i < itemSizes.length; i++) {
      if (firstVisible == -1 && top + itemSizes[i] > menuY) {
        firstVisible = i;
      }
      if (top >= menuY + menuHeight) {
        lastVisible = i - 1;
        break;
      }
      top += itemSizes[i] + itemGap;
    }
  }

  private int totalHeightTo(int index, boolean includeGap) {
    int total = 0;
    for (int i = 0; i <= index && i < itemSizes.length; i++) {
      total += itemSizes[i];
      if (i < itemSizes.length - 1 && (i < index || includeGap)) {
        total += itemGap;
      }
    }
    return total;
  }

  private void repeatScroll() {
    if (pendingCommand == -1) return;
    if ((menuType == 0 && gameTime - lastInputTime > 400L) || menuType == 1) {
      moveSelection(pendingCommand);
    }
  }

  private void moveSelection(int key) {
    lastInputTime = gameTime;
    pendingCommand = key;
    if (menuType == 0) {
      if (pendingCommand == 0) {
        if (currentIndex < itemSizes.length - 1) currentIndex++;
        if (contentSize > menuHeight && currentIndex >= lastVisible) {
          lastVisible = currentIndex + 1;
          if (lastVisible > itemSizes.length - 1) lastVisible = itemSizes.length - 1;
        } else {
          if (currentIndex < lastVisible - 1 ||
              scrollPos + totalHeightTo(lastVisible, false) <= menuY + menuHeight)
            return;
        }
        scrollPos = (menuY + menuHeight) - totalHeightTo(lastVisible, false);
        int delta = totalHeightTo(currentIndex - 1, true);
        if (scrollPos + delta < menuY) scrollPos = menuY - delta;
        if (scrollPos > menuY) scrollPos = menuY;
      } else if (pendingCommand == 1) {
        if (currentIndex > 0) currentIndex--;
        if (contentSize > menuHeight && currentIndex <= firstVisible) {
          firstVisible = currentIndex - 1;
          if (firstVisible < 0) firstVisible = 0;
        } else {
          if (currentIndex != firstVisible + 1 ||
              scrollPos + totalHeightTo(firstVisible - 1, false) >= menuY)
            return;
        }
        scrollPos = menuY - totalHeightTo(firstVisible - 1, true);
        int delta = totalHeightTo(currentIndex, false);
        if (scrollPos + delta > menuY + menuHeight) scrollPos = (menuY + menuHeight) - delta;
        if (scrollPos + contentSize < menuY + menuHeight) scrollPos = menuY;
      }
    } else if (menuType == 1 && contentSize > menuHeight) {
      if (pendingCommand == 0) {
        scrollPos -= 2;
        if (scrollPos + contentSize < menuY + menuHeight) {
          scrollPos = menuY + menuHeight - contentSize;
        }
      } else if (pendingCommand == 1) {
        scrollPos += 2;
        if (scrollPos > menuY) scrollPos = menuY;
      }
    }
    updateVisibleRange();
  }

  private void drawMenuItems(Graphics g) {
    int top = scrollPos;
    for (int i = 0; i < firstVisible; i++) {
      top += itemSizes[i] + itemGap;
    }
    for (int i = firstVisible; i <= lastVisible; i++) {
      drawItem(g, i, top, highlightEnabled ? i == currentIndex : false);
      top += itemSizes[i] + itemGap;
    }
    g.setClip(0, 0, 128, 160);
    if (firstVisible > 0) {
      drawArrow(g, menuX + (menuWidth >> 1), menuY - padding + innerPad,
          arrowSize, true, 0xFF0000);
      if (labelIndices != null) {
        if (firstVisible > 0) {
          font.drawText(g, texts[labelIndices[firstVisible - 1]],
              menuX + (menuWidth >> 1), menuY - padding - (iconSize >> 1), 3);
        }
      }
    }
    if (lastVisible < itemSizes.length - 1) {
      drawArrow(g, menuX + (menuWidth >> 1), menuY + menuHeight + innerPad,
          arrowSize, false, 0xFF0000);
      if (labelIndices != null) {
        if (lastVisible < labelIndices.length - 1) {
          font.drawText(g, texts[labelIndices[lastVisible + 1]],
              menuX + (menuWidth >> 1), menuY + menuHeight + padding + (iconSize >> 1),
              3);
        }
      }
    }
    g.setColor(0xFF0000);
  }

  private void drawItem(Graphics g, int index, int y, boolean selected) {
    switch (drawMode) {
    case 0:
      drawItemText(g, index, y, selected);
      break;
    }
  }

  private void drawItemText(Graphics g, int index, int y, boolean selected) {
    if (selected) {
      g.setColor(0xFF9900);
      g.fillRoundRect(0, y + 2, 128, font.lineHeight, 5, 5);
    }
    font.setStyle(0);
    if (phase == 3) {
      font.drawText(g, Mid.labels[currentMenu[index]], 64, y, 17);
    } else {
      font.drawText(g, texts[currentMenu[index]], 64, y, 17);
    }
  }

  private static void drawArrow(Graphics g, int cx, int cy, int size, boolean up, int color) {
    g.setColor(color);
    int startRow = up ? 0 : size - 1;
    for (int row = 0; row < size; row++) {
      int x1 = cx - (startRow - row);
      int x2 = cx + (startRow - row);
      g.drawLine(x1, cy + row, x2, cy + row);
    }
  }

  private void updateGame() {
    gameTime += 80L;
    processKeys();
    switch (screenState) {
    case 0:
      updateSplash();
      break;
    case 1:
      if (animFrame > 55) {
        screenState = 2;
        enterPhase((byte) 0, (byte) 1);
      }
      break;
    case 2:
      updateMenuInput();
      break;
    case 3:
      switch (subState) {
      case 0:
        if (dialogState != 0) break;
        if (slideOffset != 160 - panelHeights[selectedIndex]) {
          slideOffset -= 40;
        }
        if (slideOffset < 160 - panelHeights[selectedIndex]) {
          slideOffset = 160 - panelHeights[selectedIndex];
        }
        if (cursorX != casinoPositions[selectedIndex * 2]) {
          int diff = casinoPositions[selectedIndex * 2] - cursorX;
          cursorX += diff >> 1;
          if (Math.abs(diff) < 2) cursorX = casinoPositions[selectedIndex * 2];
        }
        if (cursorY != casinoPositions[selectedIndex * 2 + 1]) {
          int diff = casinoPositions[selectedIndex * 2 + 1] - cursorY;
          cursorY += diff >> 1;
          if (Math.abs(diff) < 2) cursorY = casinoPositions[selectedIndex * 2 + 1];
        }
        break;
      case 1:
        loading = true;
        loadMax = 10;
        loadProgress = 0;
        refreshLoading();
        round = new SlotReels(selectedIndex, coins, trialMode);
        loadProgress = loadMax;
        refreshLoading();
        loading = false;
        setSubState((byte) 2, gameTime);
        break;
      case 2:
        if (saveRequested) finishRound();
        break;
      }
      break;
    }
  }

  private static void advanceStep(int delta) {
    lastActionTime = gameTime;
    step += delta;
  }

  private void updateSplash() {
    switch (step) {
    case 0: loadSplashScreen(); advanceStep(1); break;
    case 1:
      if (buttonPressed && gameTime - lastActionTime > 3000L) advanceStep(5);
      break;
    case 2:
      counter += 2621;
      if (counter >> 10 > splashX) {
        if (counter >> 10 > splashY) {
          advanceStep(1);
          counter = 0;
        }
      }
      break;
    case 3:
      if (buttonPressed && gameTime - lastActionTime > 100L && counter < 8) {
        counter++;
        lastActionTime = gameTime;
      }
      if (counter >= 8) {
        if (gameTime - lastActionTime > 1000L) advanceStep(1);
      }
      break;
    case 4:
      if (buttonPressed) {
        if (gameTime - lastActionTime > 100L) advanceStep(1);
      }
      break;
    case 5:
      if (buttonPressed) advanceStep(1);
      break;
    case 6:
      if (buttonPressed) advanceStep(1);
      break;
    case 7:
      unloadSplash();
      loadMenuAssets();
      loadTextsAndScores();
      enterPhase((byte) 4, (byte) 1);
      screenState = 2;
      break;
    }
  }

  private void updateMenuInput() {
    repeatScroll();
  }

  private static void setScreenState(byte state) {
    screenState = state;
  }

  private void setSubState(byte state, long time) {
    subState = state;
    percent = bonus;
    lastCoins = coins;
  }

  private void enterPhase(byte targetPhase, byte flags) {
    if (targetPhase == 0) saveIndex = -1;
    if (targetPhase != phase && (flags & 4) == 4) saveState();
    phase = targetPhase;
    buttonMask = flags;
    loadPhaseMenu();
    initMenuList(0, bounds, currentMenu.length, font.lineHeight, 2, true, 0, null);
    if (targetPhase == 4) currentIndex = 1;
  }

  private void restoreState() {
    int offset = saveIndex * 10;
    phase = saveStack[offset];
    offset++;
    buttonMask = saveStack[offset];
    offset++;
    currentIndex = unpackInt(saveStack, offset);
    scrollPos = unpackInt(saveStack, offset + 4);
    saveIndex--;
    loadPhaseMenu();
    initMenuListSized(0, bounds, currentMenu.length, font.lineHeight, 2, true, 0, currentIndex, scrollPos, null);
  }

  private void loadPhaseMenu() {
    if (phase == 9 || phase == 7 || phase == 8) return;
    currentMenu = phase != 3 ?
        phaseMenus[phase] :
        Mid.menu;
    bounds[0] = 0;
    bounds[1] = 70;
    bounds[2] = 128;
    bounds[3] = 80;
  }

  private void saveState() {
    if (saveIndex >= 9) return;
    saveIndex++;
    int offset = saveIndex * 10;
    saveStack[offset] = phase;
    offset++;
    saveStack[offset] = buttonMask;
    offset++;
    packInt(saveStack, offset, currentIndex);
    packInt(saveStack, offset + 4, scrollPos);
  }

  private static void packInt(byte[] buffer, int offset, int value) {
    buffer[offset] = (byte) ((value & 0xFF000000) >> 24);
    buffer[offset + 1] = (byte) ((value & 0xFF0000) >> 16);
    buffer[offset + 2] = (byte) ((value & 0xFF00) >> 8);
    buffer[offset + 3] = (byte) (value & 0xFF);
  }

  private static int unpackInt(byte[] buffer, int offset) {
    return (buffer[offset] & 0xFF) << 24 |
           (buffer[offset + 1] & 0xFF) << 16 |
           (buffer[offset + 2] & 0xFF) << 8 |
           buffer[offset + 3] & 0xFF;
  }

  private static void playSound(int index, int loops) {
    if (Mid.soundOn) {
      SoundManager.instance().play(index);
    }
  }

  public static void playSoundOrAlert(int index) {
    try {
      playSound(index, 1);
    } catch (Exception e) {
      Form alert = new Form("");
      alert.append(e.toString());
      Mid.display.setCurrent(alert);
    }
  }

  private void startGame() {
    unloadMenuAssets();
    loadMapAssets();
    NetworkSession.log(gameTime, 0, 1, 0);
    setScreenState((byte) 3);
    setSubState((byte) 0, gameTime);
  }

  public final void keyPressed(int keyCode) {
    keyInput.press(keyCode);
  }

  public final void keyReleased(int keyCode) {
    keyInput.release(keyCode);
  }

  public final void pointerPressed(int x, int y) {}
  public final void pointerReleased(int x, int y) {}

  private void processKeys() {
    if (keyInput == null) return;
    while (keyInput.hasPending) {
      char key = keyInput.nextChar();
      switch (keyInput.pendingType) {
      case 0:
        checkCheatCode(key);
        handleKeyDown(key);
        break;
      case 1:
        handleKeyUp(key);
        break;
      default:
        continue;
      }
      keyInput.pendingType = -100;
    }
  }

  private void handleKeyUp(char key) {
    switch (screenState) {
    case 2:
      clearRepeat();
      break;
    }
  }

  private void clearRepeat() {
    pendingCommand = -1;
  }

  private void handleKeyDown(char key) {
    switch (screenState) {
    case 0:
      triggerLoadStep();
      break;
    case 1:
      screenState = 2;
      enterPhase((byte) 0, (byte) 1);
      break;
    case 2:
      pendingCommand = -1;
      handleMenuKey(key);
      break;
    case 3:
      handlePlayKey(key);
      break;
    }
  }

  private static void triggerLoadStep() {
    step = 7;
  }

  private void handleMenuKey(char key) {
    switch (key) {
    case '\u0002':
    case '5':
    case '\u0000':
      if (phase != 7) {
        if (phase != 8) {
          if (phase == 9) {
            finishRound();
            screenState = 2;
            enterPhase((byte) 0, (byte) 1);
            return;
          }
          handleMenuCommand(currentMenu[currentIndex]);
        } else return;
      } else return;
      break;
    case '\u0006':
    case '8':
      moveSelection(0);
      break;
    case '\u0005':
    case '2':
      moveSelection(1);
      break;
    case '\u0004':
    case '6':
      break;
    case '\u0003':
    case '4':
      break;
    case '\u0001':
      switch (screenState) {
      case 2:
        if (phase == 5) {
          if (inputLocked) {
            inputLocked = false;
            screenState = 3;
            return;
          }
        }
        if (saveIndex >= 0) restoreState();
        break;
      }
      break;
    }
  }

  private void handleMenuCommand(int command) {
    if (phase == 3) return;
    switch (command) {
    case 18:
      enterPhase((byte) 3, (byte) 5);
      break;
    case 15:
      startGame();
      break;
    case 17:
      enterPhase((byte) 4, (byte) 5);
      break;
    case 8:
      enterPhase((byte) 2, (byte) 5);
      break;
    case 9:
      NetworkSession.log(gameTime, 0, 0, 0);
      enterPhase((byte) 6, (byte) 5);
      break;
    case 11:
      enterPhase((byte) 5, (byte) 5);
      break;
    case 23:
      Dialog.show(0, 0, texts[25].toCharArray(), null, font, this, 4);
      break;
    case 13:
      confirmExit();
      break;
    case 24:
      Dialog.show(0, 0, texts[26].toCharArray(), null, font, this, 4);
      break;
    case 7:
      loadSaveData();
      NetworkSession.log(gameTime, 1, 0, 0);
      if (unlockedLevel != -1 || coins != 0L) {
        enterPhase((byte)1, (byte)5);
      } else {
        startGame();
      }
      break;
    case 21:
      pendingValue = 0;
      if (sendRequest((byte)1)) enterPhase((byte)7, (byte)5);
      break;
    case 22:
      pendingValue = 0;
      if (sendRequest((byte)3)) enterPhase((byte)8, (byte)5);
      break;
    case 39:
      trialMode = true;
      loadSaveData();
      coins = 0L;
      startGame();
      break;
    case 30:
      unloadMapAssets();
      loadMenuAssets();
      screenState = 2;
      enterPhase((byte)0, (byte)1);
      trialMode = false;
      break;
    case 10:
      if (Mid.purchaseEnabled) {
        try {
          int choice = Dialog.show(1, 0, texts[35].toCharArray(), null, font, this, 3);
          if (choice == 1) openPurchaseUrl();
          else enterPhase((byte)0, (byte)1);
        } catch (Exception e) {
          enterPhase((byte)0, (byte)1);
        }
      } else {
        Dialog.show(0, 0, texts[36].toCharArray(), null, font, this, 4);
        enterPhase((byte)0, (byte)1);
      }
      break;
    case 29:
      break;
    case 14: {
      int confirm = Dialog.show(1, 1, texts[16].toCharArray(), null, font, this, 3);
      if (confirm == 1) {
        unlockedLevel = -1;
        coins = 0L;
        bonus = 0;
        dialogState = 0;
        writeSaveData();
        selectedIndex = 0;
        startGame();
      } else enterPhase((byte)1, (byte)5);
      break;
    }
    case 12:
      Dialog.show(0, 0, new StringBuffer().append(texts[0]).append('\n').append('\n').append("V.").append(Mid.version).append('\n').append('\n').append('\n').append(texts[28]).toString().toCharArray(), null, font, this, 4);
      break;
    case 19:
      Mid.soundOn = true;
      if (screenState != 3) {
        playSoundOrAlert(musicMenu);
      }
      if (saveIndex >= 0) restoreState();
      else {
        screenState = 1;
      }
      break;
    case 20:
      Mid.soundOn = false;
      SoundManager.stopAll();
      if (saveIndex >= 0) restoreState();
      else {
        screenState = 1;
      }
      break;
    }
  }

  private void handlePlayKey(char key) {
    if (subState == 110) {
      handleTrialKey(key);
      return;
    }
    switch (key) {
    case '\u0000':
      switch (subState) {
      case 0:
        if (dialogState == 0) {
          if (selectedIndex <= unlockedLevel + 1 && selectedIndex < 3) {
            unloadMapAssets();
            setSubState((byte)1, gameTime);
          }
        } else dialogState = 0;
        break;
      case 2:
        if (round.gameState == 4) {
          round.requestStop(true);
        } else {
          SoundManager.stopAll();
          round.frozen = true;
          menuCursor = 0;
          setSubState((byte)4, gameTime);
        }
        break;
      case 4:
        handleSelectAction();
        break;
      case 3:
        return;
      }
      break;
    case '\u0001':
      switch (subState) {
      case 0:
        if (dialogState != 0) {
          dialogState = 0;
          return;
        }
        unloadMapAssets();
        loadMenuAssets();
        screenState = 2;
        enterPhase((byte)0, (byte)1);
        playSoundOrAlert(musicMenu);
        break;
      case 2:
        if (round.gameState == 4) {
          round.requestStop(false);
        } else {
          round.frozen = true;
          setSubState((byte)3, gameTime);
        }
        return;
      case 3:
        round.frozen = false;
        setSubState((byte)2, gameTime);
        break;
      }
      break;
    case '\u0005':
    case '2':
      switch (subState) {
      case 0:
        selectedIndex--;
        if (selectedIndex < 0) selectedIndex = 2;
        slideOffset = 160;
        dialogState = 0;
        break;
      case 4:
        menuCursor--;
        if (menuCursor < 0) menuCursor = menuItems.length - 1;
        break;
      }
      break;
    case '\u0006':
    case '8':
      switch (subState) {
      case 0:
        selectedIndex++;
        if (selectedIndex >= 3) selectedIndex = 0;
        slideOffset = 160;
        dialogState = 0;
        break;
      case 4:
        menuCursor++;
        if (menuCursor >= menuItems.length) menuCursor = 0;
        break;
      }
      break;
    case '\u0002':
    case '5':
      switch (subState) {
      case 0:
        if (dialogState == 0) {
          if (selectedIndex <= unlockedLevel + 1 && selectedIndex < 3) {
            unloadMapAssets();
            setSubState((byte)1, gameTime);
          }
        } else dialogState = 0;
        break;
      case 2:
        if (round.gameState == 0 && round.mode == -1 || round.locked) {
          int maxBet = 3;
          if (selectedIndex > 2) maxBet = 5;
          switch (round.betIndex) {
          case 1:
            if (round.betLevel > 1) round.betLevel--;
            break;
          case 2:
            if (round.betLevel < maxBet) round.betLevel++;
            break;
          case 3:
            if (round.betLevel > 0) round.setState(1);
            break;
          }
        }
        break;
      case 4:
        handleSelectAction();
        break;
      }
      break;
    case '\u0003':
    case '4':
      switch (subState) {
      case 0:
        dialogState = 0;
        selectedIndex--;
        if (selectedIndex < 0) selectedIndex = 2;
        slideOffset = 160;
        break;
      case 2:
        if (round.gameState == 0) {
          if (round.mode == -1) {
            if (round.betIndex > 1) round.betIndex--;
          }
        }
        break;
      }
      break;
    case '\u0004':
    case '6':
      switch (subState) {
      case 0:
        selectedIndex++;
        if (selectedIndex >= 3) selectedIndex = 0;
        slideOffset = 160;
        dialogState = 0;
        break;
      case 2:
        if (round.gameState == 0) {
          if (round.mode == -1) {
            if (round.betIndex < 3) round.betIndex++;
          }
        }
        break;
      }
      break;
    }
  }

  private void finishRound() {
    round.recordProgress();
    updateProgress(selectedIndex);
    round = null;
    System.gc();
    loadMapAssets();
    setSubState((byte)0, gameTime);
    saveRequested = false;
  }

  private void checkCheatCode(char key) {
    if (cheatActivated) return;
    if (!Mid.cheatEnabled) return;
    if (key == cheatCode[cheatPos]) {
      cheatPos++;
      if (cheatPos == cheatCode.length) {
        cheatActivated = true;
        cheatPos = 0;
        saveRequested = true;
        updateProgress((byte)4);
      }
    } else {
      cheatPos = 0;
    }
  }

  public final void gameLoop() {
    keyInput.reset();
    lastFrameTime = System.currentTimeMillis();
    tickAccumulator = 0;
    running = true;
    while (running) {
      tickedThisFrame = false;
      // fixed 80 ms logic ticks
      for (tickAccumulator += frameDelta(); tickAccumulator >= 80 && running; tickAccumulator -= 80) {
        tickedThisFrame = true;
        updateGame();
      }
      if (tickedThisFrame) {
        repaint();
        serviceRepaints();
      }
      try {
        Thread.sleep(5L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    keyInput.reset();
  }

  public final long frameDelta() {
    long now = System.currentTimeMillis();
    long delta = now - lastFrameTime;
    lastFrameTime = now;
    totalElapsed += delta;
    if (delta > 4000L) {
      hideNotify();
      showNotify();
    }
    return delta < 160L ? delta : 160L;
  }

  private static String replaceText(String input, String find, String replace) {
    if (input.length() == 0) return input;
    int findLen = find.length();
    if (findLen == 0) return input;
    StringBuffer sb = new StringBuffer();
    int index;
    while ((index = input.indexOf(find)) != -1) {
      if (index != 0) {
        sb.append(input.substring(0, index)).append(replace);
      } else sb.append(replace);
      input = input.substring(index + findLen);
    }
    sb.append(input);
    return sb.toString();
  }

  public static String[] splitString(String input, char delimiter) {
    Vector parts = new Vector();
    int prev = 0;
    int index = input.indexOf(delimiter);
    while (index >= 0) {
      String token = input.substring(prev, index);
      if (token.equals("")) token = null;
      parts.addElement(token);
      prev = index + 1;
      index = input.indexOf(delimiter, prev);
    }
    String last = input.substring(prev, input.length());
    if (last.equals("")) last = null;
    parts.addElement(last);
    String[] result = new String[parts.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (String) parts.elementAt(i);
    }
    return result;
  }

  private void writeRequest(byte command, DataOutputStream dos) throws IOException {
    dos.writeByte(command);
    NetworkSession.clear();
    NetworkSession.writeTo(dos);
    dos.writeByte(5);
    dos.write(Mid.scramble(Mid.seed));
    dos.write(Mid.scramble(Mid.version));
    dos.writeInt(pendingValue);
  }

  private boolean readPlayerRecords(ByteArrayInputStream bais) throws IOException {
    DataInputStream dis = new DataInputStream(bais);
    byte count = dis.readByte();
    if (count == 0) highScoreEntries = new ScoreEntry[0];
    if (count != 0) {
      readInt4(dis);
      highScoreEntries = new ScoreEntry[count];
      for (int i = 0; i < highScoreEntries.length; i++) {
        highScoreEntries[i] = new ScoreEntry();
        highScoreEntries[i].score = dis.readInt();
        highScoreEntries[i].playerName = Mid.readString(bais);
        byte[] initialsBytes = new byte[3];
        dis.read(initialsBytes);
        highScoreEntries[i].initials = new String(initialsBytes);
        highScoreEntries[i].date = dis.readLong();
      }
    }
    return true;
  }

  private int askChoice(String message) {
    return Dialog.show(1, 1, message.toCharArray(), texts[9].toCharArray(), font, this, 3);
  }

  private void runNetworkTask(String message, Thread task) throws Exception {
    Dialog.run(message.toCharArray(), texts[9].toCharArray(), font, task, this);
  }

  private void showMessage(String message) {
    Dialog.show(0, 1, message.toCharArray(), texts[9].toCharArray(), font, this, 1);
  }

  private String inputText(String prompt, int minLen, int maxLen) {
    return Dialog.readInput(prompt.toCharArray(), texts[9].toCharArray(), font, this, minLen, maxLen);
  }

  private static void closeConnection(NetworkSession session) {
    if (session != null && session.input != null) {
      try { session.input.close(); } catch (IOException e) { e.printStackTrace(); }
    }
    if (session != null && session.connection != null) {
      try { session.connection.close(); } catch (IOException e) { e.printStackTrace(); }
    }
    System.gc();
  }

  private boolean verifyLicense() {
    if (!Mid.licenseKey.equals("")) return true;
    int choice = askChoice(highScores[2]);
    if (choice == 2) return false;
    boolean done = false;
    NetworkSession session = null;
    try {
      while (!done) {
        session = new NetworkSession(3, new ByteArrayOutputStream());
        Thread task = new Thread(session);
        task.start();
        runNetworkTask(highScores[8], task);
        if (session.resultCode == 0) {
          closeConnection(session);
          if (enterLicense()) return true;
          if (!Mid.licenseKey.equals("")) {
            Mid.commit();
            return true;
          }
          return false;
        }
        done = handleServerResponse(session);
        closeConnection(session);
        // a key delivered by the server ends the attempts
        if (!Mid.licenseKey.equals("")) {
          Mid.commit();
          return true;
        }
      }
    } catch (Exception e) {
      showMessage(new StringBuffer().append("-1: ").append(highScores[7]).toString());
      closeConnection(session);
      return false;
    }
    closeConnection(session);
    return false;
  }

  private boolean enterLicense() {
    Mid.pendingCode = inputText(highScores[5], 3, 14);
    if (!Mid.pendingCode.equals("")) {
      return sendLicense();
    }
    return false;
  }

  private boolean sendLicense() {
    boolean done = false;
    NetworkSession session = null;
    try {
      while (!done) {
        session = new NetworkSession(2, new ByteArrayOutputStream());
        Thread task = new Thread(session);
        session.output.write(Mid.pendingCode.getBytes());
        task.start();
        runNetworkTask(highScores[6], task);
        if (session.resultCode == 0) {
          Mid.licenseKey = Mid.pendingCode;
          Mid.commit();
          closeConnection(session);
          return true;
        }
        done = handleServerResponse(session);
        closeConnection(session);
      }
    } catch (Exception e) {
      showMessage(new StringBuffer().append("-2: ").append(highScores[7]).toString());
      closeConnection(session);
      return false;
    }
    closeConnection(session);
    return false;
  }

  private boolean sendRequest(byte command) {
    if (!verifyLicense()) return false;
    boolean done = false;
    NetworkSession session = null;
    try {
      while (!done) {
        session = new NetworkSession(0, new ByteArrayOutputStream());
        Thread task = new Thread(session);
        DataOutputStream dos = new DataOutputStream(session.output);
        writeRequest(command, dos);
        task.start();
        runNetworkTask(highScores[6], task);
        dos.close();
        if (session.resultCode != 0) {
          done = handleServerResponse(session);
          closeConnection(session);
        } else {
          boolean result = readPlayerRecords(session.input);
          closeConnection(session);
          return result;
        }
      }
    } catch (Exception e) {
      showMessage(new StringBuffer().append("-3: ").append(highScores[7]).toString());
      closeConnection(session);
      return false;
    }
    closeConnection(session);
    return false;
  }

  private boolean handleServerResponse(NetworkSession session) throws Exception {
    switch (session.resultCode) {
    case 1:
      showMessage(highScores[9]);
      return true;
    case 2:
      showMessage(highScores[10]);
      if (!enterLicense()) return true;
      break;
    case 3:
      Mid.pendingCode = Mid.readString(session.input);
      Mid.pendingCode = Mid.pendingCode.toUpperCase();
      int ans = askChoice(new StringBuffer().append(highScores[11]).append(" ").append(Mid.pendingCode).toString());
      if (ans == 2) {
        if (!enterLicense()) return true;
      }
      break;
    case 4:
      Mid.licenseKey = Mid.readString(session.input);
      Mid.licenseKey = Mid.licenseKey.toUpperCase();
      Mid.commit();
      showMessage(new StringBuffer().append(highScores[13]).append(" ").append(Mid.licenseKey).toString());
      return true;
    case 5:
      showMessage(highScores[12]);
      Mid.pendingCode = "";
      return true;
    case 6:
      int ansErr = askChoice(new StringBuffer().append(String.valueOf((byte) session.input.read())).append(": ").append(highScores[7]).append(". ").append(highScores[14]).toString());
      if (ansErr == 2) return true;
      break;
    default:
      int defAns = askChoice(new StringBuffer().append(highScores[7]).append(". ").append(highScores[14]).toString());
      if (defAns == 2) return true;
    }
    return false;
  }

  private static void openPurchaseUrl() throws Exception {
    int port = Integer.parseInt(Mid.purchaseCode.substring(0, 3));
    byte[] hexData = hexToBytes(Mid.purchaseCode.substring(3));
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    dos.writeShort(port);
    dos.write(hexData);
    dos.write(152);
    dos.write(1);
    dos.writeInt(1001);
    String encoded = Mid.encode(Mid.toHex(baos.toByteArray()), false);
    Mid.midlet.platformRequest(new StringBuffer().append(Mid.purchaseUrl).append("?dat=").append(encoded).toString());
    running = false;
  }

  private static byte[] hexToBytes(String hex) {
    byte[] buffer = new byte[hex.length() / 2];
    for (int i = 0; i < buffer.length; i++) {
      int start = i * 2;
      buffer[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
    }
    return buffer;
  }

  private static int readInt4(DataInputStream dis) {
    try {
      byte[] data = new byte[4];
      data[0] = dis.readByte();
      data[1] = dis.readByte();
      data[2] = dis.readByte();
      data[3] = dis.readByte();
      return bytesToInt(data, 0);
    } catch (Exception e) {
      return 0;
    }
  }

  private static int bytesToInt(byte[] buffer, int offset) {
    return ((buffer[offset + 0] << 24) & 0xFF000000) +
           ((buffer[offset + 1] << 16) & 0x00FF0000) +
           ((buffer[offset + 2] << 8) & 0x0000FF00) +
           ((buffer[offset + 3]) & 0x000000FF);
  }

  private void drawHighScores(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 128, 160);
    menuFont.setStyle(0);
    if (phase == 7 || subState == 110) {
      menuFont.drawText(g, texts[21], 64, 2, 17);
    } else {
      menuFont.drawText(g, texts[22], 64, 2, 17);
    }
    for (int i = scrollOffset * 2; i < highScoreEntries.length * 2; i++) {
      if (i % 2 == 0) {
        font.drawText(g, new StringBuffer().append("").append(highScoreEntries[i / 2].score).toString(), 10, 11 + (i - scrollOffset * 2) * 8, 17);
        font.drawText(g, highScoreEntries[i / 2].initials, 46, 11 + (i - scrollOffset * 2) * 8, 17);
        font.drawText(g, new StringBuffer().append("").append(highScoreEntries[i / 2].date).toString(), 92, 11 + (i - scrollOffset * 2) * 8, 17);
      } else {
        font.drawText(g, new StringBuffer().append("").append(highScoreEntries[i / 2].playerName).toString(), 64, 11 + (i - scrollOffset * 2) * 8, 17);
      }
    }
    buttonMask = (byte) (phase != 9 ? 4 : 1);
  }

  private void handleTrialKey(char key) {
    switch (key) {
    case '\u0000':
    case '5':
      if (sendRequest((byte)1)) {
        loadMenuAssets();
        saveRequested = true;
        round.recordProgress();
        setScreenState((byte)2);
        saveIndex = -1;
        phase = 9;
        buttonMask = 4;
        loadPhaseMenu();
      }
      break;
    case '\u0001':
      subState = 2;
      saveRequested = true;
      round.recordProgress();
      break;
    }
  }

  private void handleSelectAction() {
    switch (menuCursor) {
    case 0:
      round.frozen = false;
      setSubState((byte)2, gameTime);
      break;
    case 1:
      if (Mid.soundOn) {
        Mid.soundOn = false;
        SoundManager.stopAll();
      } else {
        Mid.soundOn = true;
      }
      break;
    case 2:
      screenState = 2;
      inputLocked = true;
      enterPhase((byte)5, (byte)5);
      break;
    case 3:
      if (!round.limitedMode) {
        finishRound();
        return;
      }
      subState = 110;
      pendingValue = (int) round.credits;
      break;
    case 4:
      confirmExit();
      break;
    }
  }

  private void confirmExit() {
    int choice = Dialog.show(1, 0, texts[37].toCharArray(), null, font, this, 5);
    if (choice == 1) {
      running = false;
    } else {
      enterPhase((byte)0, (byte)1);
    }
  }

  public final void showNotify() {
    if (screenState == 2 && phase == 0) {
      playSound(musicMenu, 1);
    }
  }

  public final void hideNotify() {
    keyInput.reset();
    SoundManager.stopAll();
    if (screenState == 3 && subState == 2) subState = 4;
  }
}
