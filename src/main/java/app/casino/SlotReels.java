/*
 * Runs one three-reel slot machine for a chosen layout: it loads that layout's art, keeps the
 * credits, spins and stops the reels, scores the visible symbols and draws the board, win
 * animations, pay table and dialog screens. Each drawReels call advances updateState one tick
 * through gameState 0 (idle), 1 (reels moving), 2 (win lights), 3 (settle) and 4 (dialog) unless
 * frozen, then draws the symbols while recording which ones sit in each row. setState(1) starts a
 * spin: it takes the stake, picks stop indices and turns them into per-reel step counts that
 * updateState spends. When no reel moves any more, calculatePayout scores the recorded symbols,
 * and the win reaches credits only through the popup drawn by drawOverlay. The mode field queues
 * dialogs that state 4 shows and requestStop closes, and recordProgress turns credits into a
 * shared percentage.
 */
package app.casino;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import casino.playw.slotmachine.Mid;

/**
 * Reels, offsets and step counters are indexed by reel 0 to 2 from left to right; some values are
 * read from and written to static fields of SlotMachineCanvas.
 */
public final class SlotReels {

    private AnimatedSprite lightSprite;
    private AnimatedSprite interfaceSprite;
    private AnimatedSprite handSprite;
    /**
     * The constructor builds file names from entries 0, 3, 8 and 9 of this list.
     */
    private final String[] resourceNames = new String[]{"light", "sidelight", "effect", "wheel", "bar", "led", "coinA", "power", "interface", "hand", "button", "cross"};
    /**
     * Indexed [layout][betLevel - 1][row], where row matches the same index in paySymbols; layouts
     * 0 to 2 have three bet columns, layouts 3 and 4 have five, and every amount taken from here
     * is multiplied by multiplier + 1.
     */
    private final int[][][] payTable;
    /**
     * Symbol paid by each pay-table row per layout; layout 0 rows 5 and 6 are the pair-of-5 and
     * single-4 rows, and row 7 of layouts 1 and 2 is the pair row.
     */
    private final int[][] paySymbols;
    /**
     * Per-reel light value, multiplied by 110 in the light sprite's draw call in render; states 1
     * to 3 rewrite it every tick.
     */
    private int[] reelHits = new int[3];
    /**
     * Countdowns for the left, middle and right reels, set by calculatePayout on a win; state 2
     * decrements them and uses their parity to blink reelHits.
     */
    private int holdLeft;
    private int holdMiddle;
    private int holdRight;
    /**
     * Ticks that state 2 lasts before moving to state 3; calculatePayout sets it to 15, 10 or 5
     * for layout 0 and to 10 for the other layouts.
     */
    private int stopDelay;
    /**
     * Countdown for state 3, chosen in state 2 from the size of the win: 30, 20 or 10 ticks.
     */
    private int settleTicks;
    /**
     * Symbol matched on each pay line, or 0; indices 0 to 2 are the top, middle and bottom rows, 3
     * and 4 the diagonals.
     */
    private int[] lineHits = new int[5];
    /**
     * Position of the middle reel within a cycle of three symbols, 0 to 2, written by drawReels;
     * state 1 lights the reel with this index, so the light steps from reel to reel as symbols
     * pass.
     */
    private int stopIndex;
    private Image girlImage;
    private Image talkImage;
    private Image coinImage;
    private Image bonusImage;
    /**
     * Horizontal position of the dialog girl image; it starts off the left edge and slides to
     * slideLimit in state 4.
     */
    private int girlX;
    private int talkX;
    private int winTextX;
    private int winTextY;
    /**
     * Stays 0 while the win text is flying; after it arrives it counts frames up to 11, and
     * drawOverlay blinks the credit display meanwhile.
     */
    private int popupFrame;
    private boolean showWinPopup;
    private int slideSpeed;
    private int slideLimit;
    private int talkTargetX;
    private int girlTargetY;
    private int talkTargetY;
    private boolean dialogDone;
    public int betLevel;
    public int betIndex;
    public int multiplier;
    public boolean bonusReady;
    /**
     * Pending dialog, or -1 when none, used as an index into modeTexts: 0 at start, 5 when a stake
     * empties the credits (6 if that spin wins and settles), 3 or 4 when the target is reached.
     * Any value other than -1 moves idle state 0 into dialog state 4.
     */
    public int mode;
    private int bonusOffset;
    /**
     * Index into SlotMachineCanvas.texts for each mode value from 0 to 8.
     */
    private final int[] modeTexts;
    private Image backgroundImage;
    private Image reelImage;
    private Image addImage;
    /**
     * Lines that paid on the last spin, flashed in state 2 by drawOverlay and cleared by clearWin.
     */
    private boolean[] lineWon;
    private Image[] symbolImages;
    /**
     * Base symbol sequence per layout, 12 entries for layout 0 and 18 for the others; shuffle
     * rearranges the layout's strip in place, so its order carries over from spin to spin.
     */
    private final int[][] reelStrips;
    /**
     * One strip per reel, each as long as the layout's strip; symbols run from 1 to 7 and are
     * drawn with symbolImages[symbol - 1].
     */
    private int[][] reels;
    private int symbolCount;
    /**
     * 0 idle, 1 reels moving, 2 win lights, 3 settle, 4 dialog; updateState advances it and every
     * change goes through setState.
     */
    public int gameState;
    private boolean[] reelStopped;
    /**
     * Strip index at which each reel will stop with that symbol in the middle row, since the
     * target offset is index * symbolHeight.
     */
    private int[] stopPositions;
    /**
     * Indexed [reel][row], with row 0 drawn above the middle row and row 2 below it; filled by
     * drawReels and read by calculatePayout.
     */
    private int[][] visibleSymbols;
    private int[][] symbolRows;
    /**
     * Pixel scroll of each reel, kept from 0 to reelLength - 1 by advanceReel.
     */
    private int[] reelOffsets;
    /**
     * Stop plan from setReelStop for this field and the next two: extraSteps move at full speed,
     * remainingSteps one pixel slower, then slipSteps ease the reel to rest.
     */
    private int[] extraSteps;
    private int[] remainingSteps;
    private int[] slipSteps;
    /**
     * Pixels per tick for each reel at full speed; the differing speeds also give each reel a
     * different slow-down distance.
     */
    private static final int[] reelSpeeds = new int[]{20, 21, 22};
    private int symbolWidth;
    private int symbolHeight;
    private int reelViewWidth;
    /**
     * Pixels in one full turn of a reel, symbolCount * symbolHeight.
     */
    private int reelLength;
    /**
     * While set, updateState does not run and the hand sprite's animation time is pinned to 0.
     */
    public boolean frozen;
    public boolean limitedMode;
    public boolean locked;
    private int layoutIndex;
    /**
     * Starts at 100 or at the restored amount; setState removes the stake and drawWinPopup adds
     * the win.
     */
    public long credits;
    /**
     * Credits that complete a layout in normal mode: 2000 for layout 0 rising by 1000 per layout
     * to 6000 for layout 4.
     */
    private long targetCredits;
    private int lastWin;
    private int spinCount;
    private Random random;
    private int offset;
    private final int[] reelX;
    private final int[][] reelRowY;
    private final int[][] handPositions;
    private final int[][] labelPositions;
    private int[] lineCoords;
    private final int reelLeft;
    public int[] columnX;
    public int panelWidth;
    public int gridTop;
    public int panelY;
    public int cellHeight;
    public int headerHeight;
    public int cellGap;
    public int panelX;

    /**
     * layout selects one of five boards, 0 to 4, and indexes every per-layout table. Loading
     * reports progress through Mid.canvas.refreshLoading between groups of assets. Sizes are
     * worked out last because symbolCount, symbolWidth and symbolHeight come from the filled reels
     * and the loaded symbol images.
     */
    public SlotReels(int layout, long savedCredits, boolean limited) {
        this.payTable = new int[][][]{{{600, 300, 150, 75, 50, 25, 5}, {1200, 600, 300, 150, 100, 50, 10}, {1800, 900, 450, 225, 150, 75, 15}}, {{250, 150, 100, 50, 25, 25, 20, 0}, {450, 250, 200, 150, 75, 75, 40, 60}, {750, 500, 400, 350, 300, 300, 80, 250}}, {{250, 150, 100, 50, 40, 30, 20, 0}, {450, 250, 200, 150, 125, 100, 85, 60}, {750, 500, 400, 350, 300, 250, 200, 120}}, {{100, 80, 70, 50, 40, 20, 10}, {150, 125, 100, 75, 50, 40, 20}, {200, 175, 150, 125, 100, 80, 40}, {350, 300, 250, 200, 150, 125, 100}, {600, 500, 450, 350, 300, 250, 200}}, {{100, 80, 70, 50, 40, 20, 10}, {150, 125, 100, 75, 50, 40, 20}, {200, 175, 150, 125, 100, 80, 40}, {350, 300, 250, 200, 150, 125, 100}, {600, 500, 450, 350, 300, 250, 200}}};
        this.paySymbols = new int[][]{{2, 3, 4, 5, 6, 5, 4}, {4, 3, 2, 1, 7, 6, 5, 6}, {1, 2, 6, 5, 3, 4, 7, 3}, {7, 2, 3, 4, 5, 6, 1}, {6, 7, 2, 1, 3, 5, 4}};
        this.talkX = 129;
        this.slideSpeed = 20;
        this.slideLimit = 0;
        this.betLevel = 1;
        this.betIndex = 1;
        this.mode = 0;
        this.modeTexts = new int[]{40, 41, 42, 51, 52, 50, 44, 53, 54};
        this.lineWon = new boolean[]{false, false, false, false, false};
        this.symbolImages = new Image[7];
        this.reelStrips = new int[][]{{2, 3, 4, 3, 4, 5, 5, 6, 6, 5, 5, 2}, {4, 4, 6, 7, 3, 2, 6, 5, 7, 1, 1, 7, 2, 5, 5, 6, 1, 3}, {1, 1, 2, 2, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 7, 7, 7}, {7, 7, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 1, 1, 1}, {6, 6, 7, 7, 2, 2, 1, 1, 1, 3, 3, 3, 5, 5, 5, 4, 4, 4}};
        this.reels = new int[3][];
        this.reelStopped = new boolean[3];
        this.stopPositions = new int[3];
        this.visibleSymbols = new int[3][3];
        this.symbolRows = new int[3][3];
        this.reelOffsets = new int[3];
        this.extraSteps = new int[3];
        this.remainingSteps = new int[3];
        this.slipSteps = new int[3];
        this.reelViewWidth = 120;
        this.credits = 100L;
        this.reelX = new int[]{27 + this.offset, 53 + this.offset, 79 + this.offset, 37};
        this.reelRowY = new int[][]{{42, 56, 72, 18 + this.offset, 101 + this.offset}, {42, 56, 72, 18 + this.offset, 101 + this.offset}, {42, 56, 72, 18 + this.offset, 101 + this.offset}};
        this.handPositions = new int[][]{{16 + this.offset, 33 + this.offset, 50 + this.offset, 104}, {32 + this.offset, 49 + this.offset, 66 + this.offset, 104}, {21 + this.offset, 38 + this.offset, 55 + this.offset, 104}};
        this.labelPositions = new int[][]{{24, 54, 88, 93}, {24, 54, 88, 93}, {24, 54, 88, 93}};
        this.lineCoords = new int[]{45, 59, 75, 25 + this.offset, 100 + this.offset};
        this.reelLeft = 29 + this.offset;
        this.columnX = new int[]{8, 90, 130, 180};
        this.panelWidth = 230;
        this.gridTop = 10;
        this.panelY = 15;
        this.cellHeight = 15;
        this.headerHeight = 15;
        this.cellGap = 2;
        // (128 - 230) / 2 = -51, so the 230-pixel pay-table panel is centred on the 128-pixel
        // screen and overhangs both edges.
        this.panelX = (128 - this.panelWidth) / 2;
        this.layoutIndex = layout;
        // Saved credits are used only when SlotMachineCanvas.unlockedLevel equals layout - 1 and the saved value is
        // not zero. Otherwise play starts at 100 credits.
        if (SlotMachineCanvas.unlockedLevel == layout - 1 && savedCredits != 0L) {
            this.credits = savedCredits;
        }

        this.limitedMode = limited;
        this.random = new Random();
        this.gameState = 0;

        // Reels start stopped, so state 1 has nothing to move until setState(1) clears these
        // flags.
        for (int reel = 0; reel < 3; ++reel) {
            this.reelStopped[reel] = true;
        }

        this.backgroundImage = Assets.get().loadImage("m" + (this.layoutIndex + 1) + ".png");
        this.reelImage = Assets.get().loadImage(this.resourceNames[3] + ".png");
        Mid.canvas.refreshLoading();
        this.interfaceSprite = new AnimatedSprite(Assets.get().loadBytes(this.resourceNames[8] + ".aej"), -1, true);
        this.handSprite = new AnimatedSprite(Assets.get().loadBytes(this.resourceNames[9] + ".aej"), -1, true);
        this.lightSprite = new AnimatedSprite(Assets.get().loadBytes(this.resourceNames[0] + ".aej"), -1, true);
        // Files are named by layout number followed by a symbol digit; slot k holds the image
        // drawn for symbol k + 1.
        this.symbolImages[1] = Assets.get().loadImage(this.layoutIndex + 1 + "1.png");
        this.symbolImages[2] = Assets.get().loadImage(this.layoutIndex + 1 + "2.png");
        this.symbolImages[3] = Assets.get().loadImage(this.layoutIndex + 1 + "3.png");
        this.symbolImages[4] = Assets.get().loadImage(this.layoutIndex + 1 + "4.png");
        this.symbolImages[5] = Assets.get().loadImage(this.layoutIndex + 1 + "5.png");
        // Layout 0's strip holds only symbols 2 to 6, so slots 0 and 6 reuse the image in slot 5
        // instead of loading files.
        if (this.layoutIndex != 0) {
            this.symbolImages[0] = Assets.get().loadImage(this.layoutIndex + 1 + "0.png");
            this.symbolImages[6] = Assets.get().loadImage(this.layoutIndex + 1 + "6.png");
        } else {
            this.symbolImages[0] = this.symbolImages[5];
            this.symbolImages[6] = this.symbolImages[0];
        }

        Mid.canvas.refreshLoading();
        this.coinImage = Assets.get().loadImage("coin.png");
        this.girlImage = Assets.get().loadImage("girl.png");
        this.talkImage = Assets.get().loadImage("talk.png");
        // The image height serves as the off-screen start, so the girl slides in from the left in
        // state 4; the targets put the girl and the bubble at the bottom of the 160-pixel screen
        // and the bubble against the right edge.
        this.girlX = -this.girlImage.getHeight();
        this.girlTargetY = 160 - this.girlImage.getHeight();
        this.talkTargetY = 160 - this.talkImage.getHeight();
        this.talkTargetX = 128 - this.talkImage.getWidth();

        // Every reel has the length of the layout strip, which fillReels relies on when copying
        // into it.
        for (int reel = 0; reel < this.reels.length; ++reel) {
            this.reels[reel] = new int[this.reelStrips[this.layoutIndex].length];
        }

        // The first fill happens here, so setState skips refilling on the first spin, while
        // spinCount is 0.
        this.fillReels(this.reelStrips[this.layoutIndex]);
        Mid.canvas.refreshLoading();
        switch (this.layoutIndex) {
            case 0:
                this.targetCredits = 2000L;
                break;
            case 1:
                this.targetCredits = 3000L;
                break;
            case 2:
                this.targetCredits = 4000L;
                break;
            case 3:
                this.targetCredits = 5000L;
                break;
            case 4:
                this.targetCredits = 6000L;
        }

        this.addImage = Assets.get().loadImage("add.png");
        Mid.canvas.refreshLoading();
        // Symbol and cell sizes come from slot 1's image, so all symbol images are taken to share
        // its size.
        this.symbolWidth = this.symbolImages[1].getWidth();
        this.symbolHeight = this.symbolImages[1].getHeight();
        this.symbolCount = this.reels[0].length;
        // Example: 18 symbols 14 pixels tall make a turn of 252 pixels.
        this.reelLength = this.symbolCount * this.symbolHeight;
    }

    /**
     * Draws the static board: the background, the image below it at y 128, the three reel frames,
     * two light sprites per reel and the bet hand.
     */
    public final void render(Graphics graphics) {
        long now = System.currentTimeMillis();
        // Pinning the time to 0 while frozen holds the hand sprite on one frame.
        if (this.frozen) {
            now = 0L;
        }

        graphics.drawImage(this.backgroundImage, 0, 0, 20);
        graphics.drawImage(this.addImage, 0, 128, 20);

        for (int reel = 0; reel < 3; ++reel) {
            // Reel frames take x from reelX entries 0 to 2 and share reelX[3] as y.
            graphics.drawImage(this.reelImage, this.reelX[reel], this.reelX[3], 20);
        }

        for (int reel = 0; reel < 3; ++reel) {
            // Frame index is the reel number; the light is drawn at the two x values in entries 3
            // and 4 of the layout row, at the y in this reel's entry.
            this.lightSprite.draw(graphics, reel, this.reelHits[reel] * 110, this.reelRowY[this.layoutIndex][3], this.reelRowY[this.layoutIndex][reel], true);
            this.lightSprite.draw(graphics, reel, this.reelHits[reel] * 110, this.reelRowY[this.layoutIndex][4], this.reelRowY[this.layoutIndex][reel], true);
        }

        // The hand marks the bet column chosen by betIndex and is hidden while reels spin or a
        // dialog is open.
        if (this.gameState != 1) {
            if (this.gameState != 4) {
                this.handSprite.draw(graphics, 1, now, this.handPositions[this.layoutIndex][this.betIndex - 1], this.handPositions[this.layoutIndex][3], true);
            }

        }
    }

    /**
     * Advances the game one tick, then draws the bet, win and credit labels and the three visible
     * symbols of each reel. updateState runs only from here, and the visibleSymbols recorded here
     * are what calculatePayout scores, so this must be called every frame.
     */
    public final void drawReels(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 128, 160);
            if (!this.frozen) {
                this.updateState();
            }

            graphics.setColor(16777215);
            if (!this.locked) {
                SlotMachineCanvas.menuFont.drawTextBox(graphics, SlotMachineCanvas.texts[62], this.labelPositions[this.layoutIndex][0], this.labelPositions[this.layoutIndex][3] - 10, 18, 18, 20);
                SlotMachineCanvas.menuFont.drawTextBox(graphics, SlotMachineCanvas.texts[63], this.labelPositions[this.layoutIndex][1], this.labelPositions[this.layoutIndex][3] - 10, 18, 18, 20);
                SlotMachineCanvas.menuFont.drawTextBox(graphics, SlotMachineCanvas.texts[64], this.labelPositions[this.layoutIndex][2], this.labelPositions[this.layoutIndex][3] - 10, 18, 18, 20);
                // The shown stake uses the same formula and cap as setState; for example betLevel
                // 2 with multiplier 0 shows 10.
                int bet = this.betLevel * 5 * (this.multiplier + 1);
                if (bet > this.credits) {
                    bet = (int) this.credits;
                }

                SlotMachineCanvas.font.drawTextBox(graphics, bet + "", this.labelPositions[this.layoutIndex][0], this.labelPositions[this.layoutIndex][3], 18, 55, 20);
                SlotMachineCanvas.font.drawTextBox(graphics, this.lastWin + "", this.labelPositions[this.layoutIndex][1], this.labelPositions[this.layoutIndex][3], 18, 55, 20);
                SlotMachineCanvas.font.drawTextBox(graphics, this.credits + "", this.labelPositions[this.layoutIndex][2], this.labelPositions[this.layoutIndex][3], 18, 55, 20);
            }

            // Clipping to the reel window cuts off symbols scrolled above and below the three
            // rows.
            graphics.setClip(this.reelLeft, 38, this.reelViewWidth, 46);

            for (int reel = 0; reel < 3; ++reel) {
                // Adding half a symbol height rounds the offset to the nearest symbol. Example
                // with 14-pixel symbols and offset 30: position 37, middle row 37 / 14 = 2, drawn
                // at y 48 + 9 = 57, so the symbol slides down as the offset grows.
                int position = this.reelOffsets[reel] + this.symbolHeight / 2;
                int x = this.reelLeft + reel * (this.symbolWidth + 12);
                int middleRow = position / this.symbolHeight % this.symbolCount;
                int middleY = 48 + position % this.symbolHeight;
                this.visibleSymbols[reel][1] = this.reels[reel][middleRow];
                graphics.drawImage(this.symbolImages[this.visibleSymbols[reel][1] - 1], x, middleY, 20);
                // The next strip index is drawn above the middle one, so rising offsets bring
                // higher indices down into the middle row.
                int topRow = (middleRow + 1) % this.symbolCount;
                int topY = middleY - this.symbolHeight - 2;
                this.visibleSymbols[reel][0] = this.reels[reel][topRow];
                this.symbolRows[reel][0] = topRow;
                graphics.drawImage(this.symbolImages[this.visibleSymbols[reel][0] - 1], x, topY, 20);
                // Adding length - 1 instead of subtracting 1 keeps the index from going negative
                // when the middle row is 0.
                int bottomRow = (middleRow + this.reels[reel].length - 1) % this.symbolCount;
                int bottomY = middleY + this.symbolHeight + 1;
                this.visibleSymbols[reel][2] = this.reels[reel][bottomRow];
                graphics.drawImage(this.symbolImages[this.visibleSymbols[reel][2] - 1], x, bottomY, 20);
                // Follows the middle reel, giving 0, 1, 2, 0 and so on as each of its symbols
                // passes.
                if (reel == 1) {
                    this.stopIndex = (this.reelOffsets[1] + this.symbolHeight / 2) / this.symbolHeight % 3;
                }
            }
        } catch (Exception ignored) {
            // Any exception while drawing ends this frame's drawing without being reported.
            return;
        }
    }

    /**
     * Draws the state-4 dialog: girl and speech bubble at the positions updateState slides them
     * to, with the mode's text and the buttons only once the bubble has landed.
     */
    public final void drawDialog(Graphics graphics) {
        if (this.gameState == 4) {
            graphics.setClip(0, 0, 128, 160);
            // Four copies of bonusImage fill the four 64 by 80 quarters of the screen.
            if (this.mode == 7 && this.bonusReady) {
                graphics.drawImage(this.bonusImage, 64, 80, 20);
                graphics.drawImage(this.bonusImage, 64, 0, 20);
                graphics.drawImage(this.bonusImage, 0, 80, 20);
                graphics.drawImage(this.bonusImage, 0, 0, 20);
            }

            graphics.drawImage(this.girlImage, this.girlX, this.girlTargetY, 20);
            graphics.drawImage(this.talkImage, this.talkX, this.talkTargetY, 20);
            // talkX moves 40 pixels a tick and is clamped to talkTargetX, so it does become equal
            // and the text then appears.
            if (this.talkX == this.talkTargetX) {
                if (this.mode == 6) {
                    SlotMachineCanvas.menuFont.drawTextBox(graphics, SlotMachineCanvas.texts[this.modeTexts[this.mode] + this.bonusOffset], 7, this.talkTargetY + 3, 124, this.talkImage.getHeight(), 20);
                } else {
                    SlotMachineCanvas.menuFont.drawTextBox(graphics, SlotMachineCanvas.texts[this.modeTexts[this.mode]], 7, this.talkTargetY + 3, 124, this.talkImage.getHeight(), 20);
                }

                SlotMachineCanvas.drawButtons(graphics, 1);
            }
        }

    }

    /**
     * Draws everything above the reels: the credit counter, the two corner buttons, idle pay
     * lines, flashing winning lines and the flying win amount.
     */
    public final void drawOverlay(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        // While popupFrame counts, the credit text appears only on frames 3, 6 and 9, so it blinks
        // right after the win is added.
        if (this.popupFrame == 0 || this.popupFrame % 3 == 0) {
            // Limited mode has no target, so only the credits are shown.
            if (!this.limitedMode) {
                SlotMachineCanvas.menuFont.drawText(graphics, "$" + this.credits + "/" + this.targetCredits, 76, 1, 20);
            } else {
                SlotMachineCanvas.menuFont.drawText(graphics, "$" + this.credits, 86, 1, 20);
            }
        }

        if (this.gameState != 4 && !this.locked) {
            this.interfaceSprite.draw(graphics, 0, System.currentTimeMillis(), 5, 145, true);
            this.interfaceSprite.draw(graphics, 1, System.currentTimeMillis(), 111, 145, true);
        }

        // Possible pay lines are shown only when idle with no dialog pending.
        if (this.gameState == 0 && this.mode == -1) {
            this.drawActiveLines(graphics);
        }

        if (this.gameState == 2) {
            for (int line = 0; line < this.lineWon.length; ++line) {
                if (this.lineWon[line]) {
                    this.drawPayLine(graphics, line + 1, true);
                }
            }
        }

        if (this.showWinPopup) {
            this.drawWinPopup(graphics);
        }

    }

    /**
     * Draws the lines that can pay on this layout, matching the bet-level check calculatePayout
     * applies to three-of-a-kind wins: layout 0 the middle row, layout 1 all three rows, layout 3
     * all five lines, layouts 2 and 4 the first betLevel lines.
     */
    private void drawActiveLines(Graphics graphics) {
        int lineCount;
        switch (this.layoutIndex) {
            case 0:
                this.drawPayLine(graphics, 2, false);
                return;
            case 1:
                for (int line = 1; line < 4; ++line) {
                    this.drawPayLine(graphics, line, false);
                }

                return;
            case 2:
            case 3:
            case 4:
                if (this.layoutIndex == 3) {
                    lineCount = 5;
                } else {
                    lineCount = this.betLevel;
                }

                for (int line = 1; line <= lineCount; ++line) {
                    this.drawPayLine(graphics, line, false);
                }

                return;
            default:
        }
    }

    private void drawPayLine(Graphics graphics, int line, boolean flashing) {
        if (!flashing) {
            graphics.setColor(117, 159, 242);
        } else {
            // Flashing lines take a new random grey from 0 to 254 every frame.
            int level = this.nextRandom(255);
            graphics.setColor(level, level, level);
        }

        switch (line) {
            case 1:
                graphics.drawLine(this.lineCoords[3], this.lineCoords[0], this.lineCoords[4], this.lineCoords[0]);
                return;
            case 2:
                graphics.drawLine(this.lineCoords[3], this.lineCoords[1], this.lineCoords[4], this.lineCoords[1]);
                return;
            case 3:
                graphics.drawLine(this.lineCoords[3], this.lineCoords[2], this.lineCoords[4], this.lineCoords[2]);
                return;
            case 4:
                graphics.drawLine(this.lineCoords[3], this.lineCoords[0], this.lineCoords[4], this.lineCoords[2]);
                return;
            case 5:
                graphics.drawLine(this.lineCoords[3], this.lineCoords[2], this.lineCoords[4], this.lineCoords[0]);
            default:
        }
    }

    /**
     * Draws a full-screen pay table for the current layout: one row per paySymbols entry with up
     * to three symbol images, coin stacks heading the three bet columns and the payTable amounts
     * for bets 1 to 3.
     */
    public final void drawPayTable(Graphics graphics) {
        // When rows are shorter than a symbol, cellHeight is raised to symbolHeight + 2 and keeps
        // that value for later calls.
        if (this.cellHeight < this.symbolHeight) {
            this.cellHeight = this.symbolHeight + 2;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(4539718);
        graphics.fillRect(this.panelX, this.panelY, this.panelWidth, this.headerHeight);
        graphics.fillRect(this.panelX, this.panelY + this.headerHeight + 2, this.panelWidth, 1);

        int rows = this.paySymbols[this.layoutIndex].length;
        for (int row = 0; row < rows; ++row) {
            graphics.fillRect(this.panelX, this.gridTop + row * (this.cellHeight + this.cellGap), this.panelWidth, this.cellHeight);
            graphics.fillRect(this.panelX, this.gridTop + row * (this.cellHeight + this.cellGap) - 3, this.panelWidth, 1);
            graphics.fillRect(this.panelX, this.gridTop + row * (this.cellHeight + this.cellGap) + this.cellHeight + 2, this.panelWidth, 1);

            for (int column = 0; column < 3; ++column) {
                // Layout 0 row 5 (pair of 5s) shows two symbols and row 6 (single 4) shows one,
                // matching how calculatePayout pays them.
                if (this.layoutIndex == 0) {
                    if (column == 2 && row == 5) {
                        break;
                    }

                    if (column > 0 && row == 6) {
                        break;
                    }

                    graphics.drawImage(this.symbolImages[this.paySymbols[this.layoutIndex][row] - 1], this.columnX[0] + column * this.symbolWidth, this.gridTop + 1 + row * (this.cellHeight + this.cellGap), 20);
                }

                // Row 7 of layouts 1 and 2 is the pair row, so only two symbols are drawn in it.
                if (this.layoutIndex == 1 || this.layoutIndex == 2) {
                    if (row == 7 && column == 2) {
                        break;
                    }

                    graphics.drawImage(this.symbolImages[this.paySymbols[this.layoutIndex][row] - 1], this.columnX[0] + column * this.symbolWidth, this.gridTop + 1 + row * (this.cellHeight + this.cellGap), 20);
                }

                if (this.layoutIndex == 3 || this.layoutIndex == 4) {
                    graphics.drawImage(this.symbolImages[this.paySymbols[this.layoutIndex][row] - 1], this.columnX[0] + column * this.symbolWidth, this.gridTop + 1 + row * (this.cellHeight + this.cellGap), 20);
                }
            }
        }

        // Draws one, two and three coins as column headings; the third column's coins land at x
        // 103, 111 and 119, above amounts printed at x 64, 85 and 106.
        for (int coin = 0; coin < 3; ++coin) {
            for (int stack = 3; stack > 0; --stack) {
                if (stack - coin <= 1) {
                    graphics.drawImage(this.coinImage, 51 + coin * 22 + 8 * stack, 5, 20);
                }
            }
        }

        int payCount = this.payTable[this.layoutIndex][0].length;

        for (int bet = 1; bet < 4; ++bet) {
            for (int row = 0; row < payCount; ++row) {
                int rowHeight = this.symbolHeight;
                // Layout 1 spaces its amount rows 16 pixels apart regardless of symbol height.
                if (this.layoutIndex == 1) {
                    rowHeight = 14;
                }

                SlotMachineCanvas.font.drawText(graphics, "" + this.payTable[this.layoutIndex][bet - 1][row], 43 + bet * 21, this.gridTop + 7 + row * (rowHeight + 2), 20);
            }
        }

        this.interfaceSprite.draw(graphics, 0, System.currentTimeMillis(), 111, 150, true);
    }

    /**
     * Moves the win amount from the win label to the credit counter at (76, 1) in about ten steps
     * and adds lastWin to credits once on arrival. Example with the label at (54, 93): steps of 2
     * and 9, so after 11 frames x reaches 76 and y is clamped from -6 to 1.
     */
    private void drawWinPopup(Graphics graphics) {
        int stepX = (76 - this.labelPositions[this.layoutIndex][1]) / 10;
        int stepY = (this.labelPositions[this.layoutIndex][3] - 1) / 10;
        // The amount is drawn only while popupFrame is 0, so it vanishes once the frame count
        // starts.
        if (this.popupFrame == 0) {
            SlotMachineCanvas.font.drawText(graphics, "$" + this.lastWin, this.winTextX, this.winTextY, 20);
        }

        if (this.winTextX != 76) {
            this.winTextX += stepX;
        }

        if (this.winTextX > 76) {
            this.winTextX = 76;
        }

        if (this.winTextY != 76) {
            this.winTextY -= stepY;
        }

        if (this.winTextY < 1) {
            this.winTextY = 1;
        }

        // Credits grow only on the first arrival frame; popupFrame then counts on and the popup
        // ends when it passes 10.
        if (this.winTextX == 76 && this.winTextY == 1) {
            if (this.popupFrame == 0) {
                this.credits += this.lastWin;
            }

            ++this.popupFrame;
        }

        if (this.popupFrame > 10) {
            this.showWinPopup = false;
            this.popupFrame = 0;
        }

    }

    /**
     * Always sets gameState; a request for state 1 when not locked also starts a spin, which
     * relies on the reels and symbolCount prepared by the constructor.
     */
    public final void setState(int state) {
        if (!this.locked && state == 1) {
            for (int reel = 0; reel < 3; ++reel) {
                this.reelStopped[reel] = false;
            }

            // Every spin after the first reshuffles the reels; the constructor already filled them
            // for the first.
            if (this.spinCount != 0) {
                this.fillReels(this.reelStrips[this.layoutIndex]);
            }

            // nextRandom(10) < 2 gives a 2 in 10 chance of lining up one symbol from 2 to 6
            // through pickStops; otherwise each reel gets an independent stop index.
            if (this.nextRandom(10) < 2) {
                this.stopPositions = this.pickStops(this.nextRandom(5) + 2);
            } else {
                for (int reel = 0; reel < this.stopPositions.length; ++reel) {
                    this.stopPositions[reel] = this.nextRandom(this.symbolCount);
                }
            }

            // The stop indices become per-reel step counts now, which updateState spends in state
            // 1.
            this.setReelTargets(this.stopPositions[0], this.stopPositions[1], this.stopPositions[2], reelSpeeds);
            ++this.spinCount;
            // The stake of betLevel * 5 * (multiplier + 1) is capped at the current credits, as
            // the bet label shows it. With betLevel 3, multiplier 1 and 20 credits, 20 is taken.
            long stake = Math.min(this.betLevel * 5 * (this.multiplier + 1), this.credits);
            this.credits -= stake;
            // An empty balance queues mode 5, whose dialog opens when a losing spin returns to
            // idle; a winning spin turns it into mode 6 during settle.
            if (this.credits <= 0L) {
                this.mode = 5;
            }

            this.clearWin();
        }

        this.gameState = state;
    }

    /**
     * Closes the current dialog: dialogDone makes state 4 slide the girl and bubble out. With
     * applyChoice in mode 1 it also sets multiplier to 1, which doubles both the stake and every
     * payout.
     */
    public final void requestStop(boolean applyChoice) {
        this.dialogDone = true;
        if (applyChoice) {
            switch (this.mode) {
                case 0:
                    return;
                case 1:
                    this.multiplier = 1;
                default:
            }
        }

    }

    /**
     * Wraps at reelLength so the offset stays within one turn; for example 240 plus 20 in a
     * 252-pixel turn gives 8.
     */
    private void advanceReel(int reel, int distance) {
        this.reelOffsets[reel] = (this.reelOffsets[reel] + distance) % this.reelLength;
    }

    /**
     * One tick of the state machine, run from drawReels; each case reads counters that the
     * previous state or calculatePayout prepared and changes state through setState.
     */
    private void updateState() {
        switch (this.gameState) {
            // Idle resets the lights and counters, and a pending mode opens its dialog
            // immediately.
            case 0:
                this.reelHits[0] = 0;
                this.reelHits[1] = 0;
                this.reelHits[2] = 0;
                this.settleTicks = 0;
                this.stopDelay = 0;
                this.holdLeft = 0;
                this.holdMiddle = 0;
                this.holdRight = 0;
                if (this.mode != -1) {
                    this.setState(4);
                    return;
                }
                break;
            case 1:
                // Lights only the reel chosen by stopIndex; the hold counters copy this, becoming
                // 1 for that reel and 0 for the others.
                switch (this.stopIndex) {
                    case 0:
                        this.reelHits[0] = 1;
                        this.reelHits[1] = 0;
                        this.reelHits[2] = 0;
                        break;
                    case 1:
                        this.reelHits[0] = 0;
                        this.reelHits[1] = 1;
                        this.reelHits[2] = 0;
                        break;
                    case 2:
                        this.reelHits[0] = 0;
                        this.reelHits[1] = 0;
                        this.reelHits[2] = 1;
                }

                this.holdLeft = this.reelHits[0];
                this.holdMiddle = this.reelHits[1];
                this.holdRight = this.reelHits[2];
                boolean allStopped = true;

                // Each moving reel spends its plan in order: full-speed steps, then steps one
                // pixel slower, then the slow-down. A reel is marked stopped on the first tick
                // with nothing left, so allStopped is true only on a tick in which no reel moved.
                for (int reel = 0; reel < 3; ++reel) {
                    if (!this.reelStopped[reel]) {
                        int step = reelSpeeds[reel];
                        if (this.extraSteps[reel] > 0) {
                            allStopped = false;
                            this.advanceReel(reel, step);
                            --this.extraSteps[reel];
                        } else if (this.remainingSteps[reel] > 0) {
                            allStopped = false;
                            this.advanceReel(reel, step - 1);
                            --this.remainingSteps[reel];
                        } else if (this.slipSteps[reel] > 0) {
                            allStopped = false;
                            // Rounded-up quarter of the remaining slip count, so speed drops by
                            // one every four ticks. For speed 20 the count starts at 76: 19 pixels
                            // for four ticks, 18 for four, down to 1, covering 4 * (19 + ... + 1)
                            // = 760, the distance setReelStop reserved.
                            int slip = (this.slipSteps[reel] + 4 - 1) / 4;
                            this.advanceReel(reel, slip);
                            --this.slipSteps[reel];
                        } else {
                            this.reelStopped[reel] = true;
                        }
                    }
                }

                // calculatePayout reads the symbols recorded by the previous draw, which show the
                // final positions because no reel moved on this tick.
                if (allStopped) {
                    this.lastWin = this.calculatePayout(this.layoutIndex);
                    if (this.lastWin != 0) {
                        // Only the popup adds lastWin to credits, so this check decides whether
                        // the win is credited: at 99990 or more it is scored and labelled but not
                        // added.
                        if (this.credits < 99990L) {
                            this.showWinPopup = true;
                        }

                        this.setState(2);
                    } else {
                        // A losing spin goes straight back to idle, where a pending mode opens its dialog.
                        if (this.gameState != 0) {
                            this.setState(0);
                        }

                        if (this.mode != -1) {
                            SlotMachineCanvas.playSoundOrAlert(SlotMachineCanvas.musicFail);
                        }
                    }
                }
                break;
            // Counting the hold counters down and taking their parity makes the lights of winning
            // reels blink.
            case 2:
                --this.holdLeft;
                this.reelHits[0] = this.holdLeft % 2;
                --this.holdMiddle;
                this.reelHits[1] = this.holdMiddle % 2;
                --this.holdRight;
                this.reelHits[2] = this.holdRight % 2;
                // The win size picks the sound and the settle length: above 225 gives 30 ticks, 6
                // to 225 gives 20, and 5 or less gives 10.
                if (this.lastWin > 225) {
                    SlotMachineCanvas.playSoundOrAlert(SlotMachineCanvas.musicWin2);
                    this.settleTicks = 30;
                } else if (this.lastWin > 5) {
                    SlotMachineCanvas.playSoundOrAlert(SlotMachineCanvas.musicWin1);
                    this.settleTicks = 20;
                } else {
                    this.settleTicks = 10;
                }

                // stopDelay comes from calculatePayout, so larger layout-0 wins blink longer.
                --this.stopDelay;
                if (this.stopDelay <= 0) {
                    this.setState(3);
                }
                break;
            // Settle feeds the countdown into the lights; when it reaches 0 it checks the target
            // and returns to idle.
            case 3:
                this.reelHits[0] = this.settleTicks;
                this.reelHits[1] = this.settleTicks;
                this.reelHits[2] = this.settleTicks;
                --this.settleTicks;
                if (this.settleTicks <= 0) {
                    // Reaching targetCredits in normal mode queues mode 3, or mode 4 on layout 2;
                    // limited mode has no target and caps credits at 99990 instead.
                    if (!this.limitedMode) {
                        if (this.credits >= this.targetCredits) {
                            if (this.layoutIndex == 2) {
                                this.mode = 4;
                            } else {
                                this.mode = 3;
                            }
                        }
                    } else if (this.credits >= 99990L) {
                        this.credits = 99990L;
                    }

                    // A mode 5 set by this spin's stake becomes mode 6 because the spin won.
                    if (this.mode == 5) {
                        this.mode = 6;
                    }

                    this.setState(0);
                }
                break;
            // Until dialogDone, the girl moves right by 20 and the bubble left by 40 each tick,
            // clamped at their targets; after dialogDone both move back out.
            case 4:
                if (!this.dialogDone) {
                    if (this.girlX != this.slideLimit) {
                        this.girlX += this.slideSpeed;
                    }

                    if (this.girlX > this.slideLimit) {
                        this.girlX = this.slideLimit;
                    }

                    if (this.talkX != this.talkTargetX) {
                        this.talkX -= this.slideSpeed * 2;
                    }

                    if (this.talkX < this.talkTargetX) {
                        this.talkX = this.talkTargetX;
                    }
                } else {
                    if (this.girlX >= -this.girlImage.getHeight()) {
                        this.girlX -= this.slideSpeed;
                    }

                    if (this.talkX <= 129) {
                        this.talkX += this.slideSpeed * 2;
                    }

                    // Once the bubble passes the right edge, ordinary dialogs clear the mode and
                    // return to idle, while modes 3, 4 and 5 stay in state 4 and set
                    // SlotMachineCanvas.saveRequested.
                    if (this.talkX > 129) {
                        if (this.mode != 4 && this.mode != 3 && this.mode != 5) {
                            this.mode = -1;
                            this.setState(0);
                        } else {
                            SlotMachineCanvas.saveRequested = true;
                        }
                    }
                }
        }

    }

    /**
     * Converts strip indices to pixel targets; index i stops with strip symbol i in the middle
     * row, and indices just outside the strip still land correctly because setReelStop wraps.
     */
    private void setReelTargets(int firstStop, int secondStop, int thirdStop, int[] speeds) {
        this.setReelStop(0, firstStop * this.symbolHeight, speeds);
        this.setReelStop(1, secondStop * this.symbolHeight, speeds);
        this.setReelStop(2, thirdStop * this.symbolHeight, speeds);
    }

    // Splits the distance to the target into full-speed steps and steps one pixel slower,
    // leaving room for the final slow-down.
    private void setReelStop(int reel, int target, int[] speeds) {
        // Distance covered by the slip phase, 4 * (s - 1) * s / 2 for speed s; for speed 20 that
        // is 760.
        int slowDown = 0;
        if (speeds[reel] - 1 > 0) {
            slowDown = 4 * (speeds[reel] - 1) * (speeds[reel] - 1 + 1) / 2;
        }

        // Four slip ticks per speed step, from speed - 1 down to 1.
        this.slipSteps[reel] = (speeds[reel] - 1) * 4;

        while (true) {
            int distance;
            // distance is what the full-speed and slower steps must cover; steps is distance /
            // speed rounded up, and covering exactly distance needs steps * speed - distance of
            // them to be one pixel short.
            if ((distance = target - this.reelOffsets[reel] - slowDown) >= 0) {
                int steps = (distance + speeds[reel] - 1) / speeds[reel];
                this.remainingSteps[reel] = steps * speeds[reel] - distance;
                // A negative count means distance is too short to split this way, so the loop adds
                // a whole turn and retries. Example: speed 20, offset 0, target 70, 252-pixel
                // turn: 826 gives distance 66, 4 steps, 14 slow, -10 full and fails; 1078 gives
                // 318, 16 steps, 2 slow, 14 full, and 14 * 20 + 2 * 19 + 760 = 1078, which wraps
                // to 70.
                this.extraSteps[reel] = steps - this.remainingSteps[reel];
                if (this.extraSteps[reel] >= 0) {
                    return;
                }
            }

            target += this.reelLength;
        }
    }

    /**
     * Resets the win record before a spin, clears dialogDone so the next dialog can slide in, and
     * parks the popup text at the win label for drawWinPopup to move.
     */
    private void clearWin() {
        this.lastWin = 0;
        this.bonusReady = false;
        this.dialogDone = false;

        for (int line = 0; line < this.lineWon.length; ++line) {
            this.lineWon[line] = false;
            if (line < this.lineHits.length) {
                this.lineHits[line] = 0;
            }
        }

        this.winTextX = this.labelPositions[this.layoutIndex][1];
        this.winTextY = this.labelPositions[this.layoutIndex][3];
    }

    public final void recordProgress() {
        // An emptied balance cancels any pending save request instead of recording progress.
        if (this.mode == 5) {
            SlotMachineCanvas.saveRequested = false;
        } else {
            int percent;
            // Each layout is worth 33 points; reaching the target caps its share at 33 and
            // requests a save. Example: layout 1 with 1500 of 3000 credits gives 1500 * 33 / 3000
            // = 16, plus 33 below, so 49.
            if ((percent = (int) (this.credits * 33L / this.targetCredits)) >= 33) {
                percent = 33;
                SlotMachineCanvas.saveRequested = true;
            }

            percent += this.layoutIndex * 33;
            // Only layout 2 can total 99, from 33 + 66, which becomes 100 once its target is
            // reached.
            if (this.credits >= this.targetCredits && percent == 99) {
                percent = 100;
            }

            if (percent > SlotMachineCanvas.percent) {
                // SlotMachineCanvas.percent only ever rises; the credits are stored under the same
                // level condition the constructor uses to restore them.
                if (SlotMachineCanvas.unlockedLevel == this.layoutIndex - 1 && SlotMachineCanvas.subState == 4) {
                    SlotMachineCanvas.lastCoins = this.credits;
                }

                SlotMachineCanvas.percent = (byte) percent;
                SlotMachineCanvas.progressPending = true;
            }
        }

    }

    /**
     * Scores the stopped reels from visibleSymbols and returns the total payout, also setting
     * lineHits, lineWon, reelHits, the hold counters and stopDelay for state 2; every amount is
     * multiplied by multiplier + 1.
     */
    private int calculatePayout(int layout) {
        int payout = 0;
        switch (layout) {
            // Layout 0 pays only the middle row: three of a kind from the first five pay rows,
            // else a pair of 4s or 5s, else a single 4. Example: 3, 3, 4 is a pair of 3s, so it
            // falls through to the single-4 rule and pays 5 * betLevel.
            case 0:
                this.lineHits[1] = allEqual(this.visibleSymbols[0][1], this.visibleSymbols[1][1], this.visibleSymbols[2][1]);
                if (this.lineHits[1] > 0) {
                    // Example: three 2s at bet 1 with multiplier 0 pay 600.
                    payout = this.payForSymbol(0, 5, this.lineHits[1]);
                    this.holdMiddle = 15;
                    this.stopDelay = 15;
                    this.lineWon[1] = true;
                } else {
                    this.lineHits[1] = pairMatch(this.visibleSymbols[0][1], this.visibleSymbols[1][1], this.visibleSymbols[2][1]);
                    int basePay;
                    // A pair of 4s pays 5 * betLevel and a pair of 5s pays 25 * betLevel, or 75 at
                    // bet 3, equal to pay rows 6 and 5.
                    if (this.lineHits[1] > 0 && (this.lineHits[1] == 4 || this.lineHits[1] == 5)) {
                        switch (this.lineHits[1]) {
                            case 4:
                                basePay = 5 * this.betLevel;
                                payout = basePay * (this.multiplier + 1);
                                break;
                            case 5:
                                if (this.betLevel != 3) {
                                    basePay = 25 * this.betLevel;
                                } else {
                                    basePay = 75;
                                }

                                payout = basePay * (this.multiplier + 1);
                            default:
                        }

                        this.holdMiddle = 10;
                        this.stopDelay = 10;
                        this.lineWon[1] = true;
                    } else {
                        this.lineHits[1] = oddOne(4, this.visibleSymbols[0][1], this.visibleSymbols[1][1], this.visibleSymbols[2][1]);
                        if (this.lineHits[1] > 0) {
                            basePay = 5 * this.betLevel;
                            payout = basePay * (this.multiplier + 1);
                            this.holdMiddle = 5;
                            this.stopDelay = 5;
                            this.lineWon[1] = true;
                        }
                    }
                }
                break;
            // Layouts 1 and 2 score three rows: three of a kind from the first eight pay rows,
            // where layout 2 pays only rows below betLevel, then a pair of the symbol in pay row 7
            // on any row not already paid.
            case 1:
            case 2:
                for (int line = 0; line < 3; ++line) {
                    this.lineHits[line] = allEqual(this.visibleSymbols[0][line], this.visibleSymbols[1][line], this.visibleSymbols[2][line]);
                    if (this.lineHits[line] > 0) {
                        if (layout == 2 && line < this.betLevel || layout == 1) {
                            payout += this.payForSymbol(layout, 8, this.lineHits[line]);
                        } else {
                            this.lineHits[line] = 0;
                        }
                    }
                }

                for (int line = 0; line < 3; ++line) {
                    if (this.lineHits[line] == 0) {
                        this.lineHits[line] = pairMatch(this.visibleSymbols[0][line], this.visibleSymbols[1][line], this.visibleSymbols[2][line]);
                        if (this.lineHits[line] == this.paySymbols[layout][7]) {
                            payout += this.payTable[layout][this.betLevel - 1][7] * (this.multiplier + 1);
                        } else {
                            this.lineHits[line] = 0;
                        }
                    }
                }

                // The row index doubles as the light index, so a top-row win lights reel 0.
                if (this.lineHits[0] > 0) {
                    this.holdLeft = 10;
                    this.lineWon[0] = true;
                    this.reelHits[0] = 1;
                }

                if (this.lineHits[1] > 0) {
                    this.holdMiddle = 10;
                    this.lineWon[1] = true;
                    this.reelHits[1] = 1;
                }

                if (this.lineHits[2] > 0) {
                    this.holdRight = 10;
                    this.lineWon[2] = true;
                    this.reelHits[2] = 1;
                }

                this.stopDelay = 10;
                break;
            case 3:
            case 4:
                // Layouts 3 and 4 score three rows and two diagonals from the first seven pay
                // rows, and layout 4 pays only lines below betLevel; diagonal 3 runs from reel 0's
                // top to reel 2's bottom, diagonal 4 the other way.
                for (int line = 0; line < 5; ++line) {
                    if (line < 3) {
                        this.lineHits[line] = allEqual(this.visibleSymbols[0][line], this.visibleSymbols[1][line], this.visibleSymbols[2][line]);
                    } else {
                        // diagonal lines
                        this.lineHits[3] = allEqual(this.visibleSymbols[0][0], this.visibleSymbols[1][1], this.visibleSymbols[2][2]);
                        this.lineHits[4] = allEqual(this.visibleSymbols[0][2], this.visibleSymbols[1][1], this.visibleSymbols[2][0]);
                    }

                    if (this.lineHits[line] > 0) {
                        if (layout == 4 && line < this.betLevel || layout == 3) {
                            payout += this.payForSymbol(layout, 7, this.lineHits[line]);
                        } else {
                            this.lineHits[line] = 0;
                        }
                    }
                }

                if (this.lineHits[0] > 0) {
                    this.holdLeft = 10;
                    this.lineWon[0] = true;
                    this.reelHits[0] = 1;
                }

                if (this.lineHits[1] > 0) {
                    this.holdMiddle = 10;
                    this.lineWon[1] = true;
                    this.reelHits[1] = 1;
                }

                if (this.lineHits[2] > 0) {
                    this.holdRight = 10;
                    this.lineWon[2] = true;
                    this.reelHits[2] = 1;
                }

                // Diagonal wins set only holdRight, so only the right reel blinks for them.
                if (this.lineHits[3] > 0) {
                    this.holdRight = 10;
                    this.lineWon[3] = true;
                }

                if (this.lineHits[4] > 0) {
                    this.holdRight = 10;
                    this.lineWon[4] = true;
                }

                this.stopDelay = 10;
        }

        return payout;
    }

    /**
     * Finds the symbol among the first count pay rows and pays the first matching row at the
     * current bet. Example: layout 1, symbol 7, bet 2, multiplier 1 gives row 4 and 75 * 2 = 150.
     * Returns 0 when the symbol is not in those rows.
     */
    private int payForSymbol(int layout, int count, int symbol) {
        for (int index = 0; index < count; ++index) {
            if (symbol == this.paySymbols[layout][index]) {
                return this.payTable[layout][this.betLevel - 1][index] * (this.multiplier + 1);
            }
        }

        return 0;
    }

    /**
     * Returns the shared symbol, or 0 when any differ; symbols start at 1, so 0 never matches a
     * real symbol.
     */
    private static int allEqual(int first, int second, int third) {
        if (first == second && first == third) {
            return first;
        } else {
            return 0;
        }
    }

    /**
     * Returns the symbol that appears exactly twice, or 0 for three of a kind or three different
     * symbols; for example 5, 2, 5 gives 5.
     */
    private static int pairMatch(int first, int second, int third) {
        if (first == second && first != third) {
            return first;
        } else if (first == third && first != second) {
            return first;
        } else {
            return second == third && first != second ? second : 0;
        }
    }

    /**
     * Returns target when exactly one of the three values equals it, otherwise 0.
     */
    private static int oddOne(int target, int first, int second, int third) {
        if (first == target && second != target && third != target) {
            return first;
        }
        if (second == target && first != target && third != target) {
            return second;
        }
        if (third == target && second != target && first != target) {
            return third;
        }
        return 0;
    }

    // Shuffles the strip in place and returns it.
    private int[] shuffle(int[] strip) {
        // 51 passes each swap two entries placed around a random centre. The centre is at most
        // nine tenths of half the length and the spread at most nine tenths of centre + 1, so both
        // indices stay in range. Example with 18 entries and draws 5 and 5: centre 4, spread 2,
        // swapping indices 2 and 7.
        for (int pass = 0; pass <= 50; ++pass) {
            int center = strip.length / 2 * this.nextRandom(10) / 10;
            int spread = (center + 1) * this.nextRandom(10) / 10;
            int swap = strip[center - spread];
            strip[center - spread] = strip[center + spread + 1];
            strip[center + spread + 1] = swap;
        }

        int target;
        int value;
        // Finally the first two and last two entries are exchanged, straight or crossed by a coin
        // flip; this needs a strip of at least two entries.
        if (this.nextRandom(2) != 0) {
            int first = strip[0];
            strip[0] = strip[strip.length - 2];
            strip[strip.length - 2] = first;
            value = strip[1];
            strip[1] = strip[strip.length - 1];
            target = strip.length - 1;
        } else {
            int first = strip[0];
            strip[0] = strip[strip.length - 1];
            strip[strip.length - 1] = first;
            value = strip[1];
            strip[1] = strip[strip.length - 2];
            target = strip.length - 2;
        }

        strip[target] = value;
        return strip;
    }

    /**
     * Dropping the sign bit makes the result 0 to bound - 1; bound must be positive.
     */
    private int nextRandom(int bound) {
        return (this.random.nextInt() >>> 1) % bound;
    }

    /**
     * Returns the first or, by a coin flip, the last index of symbol, so repeated symbols can line
     * up from either end; returns 0 when the symbol is absent.
     */
    private int indexOf(int symbol, int[] strip) {
        int found = 0;
        if (this.nextRandom(2) != 0) {
            for (int index = 0; index < strip.length; ++index) {
                if (strip[index] == symbol) {
                    return index;
                }
            }

            return found;
        }

        for (int index = strip.length - 1; index >= 0; --index) {
            if (strip[index] == symbol) {
                found = index;
                break;
            }
        }

        return found;
    }

    /**
     * Draws a standalone message: black screen, girl and bubble at the left edge, the first
     * high-score text in the bubble and button set 5.
     */
    public final void drawMessageScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.drawImage(this.girlImage, 0, this.girlTargetY, 0);
        graphics.drawImage(this.talkImage, 0, this.talkTargetY, 0);
        SlotMachineCanvas.menuFont.drawTextBox(graphics, SlotMachineCanvas.highScores[0], 7, this.talkTargetY + 3, 124, this.talkImage.getHeight(), 20);
        SlotMachineCanvas.drawButtons(graphics, 5);
    }

    /**
     * Builds stop indices that place symbol on one pay line; with no shift every reel stops with
     * that symbol in the middle row.
     */
    private int[] pickStops(int symbol) {
        int[] stops = new int[3];
        int shift = 0;
        int roll = this.nextRandom(5);
        // Layouts above 0 may shift all three stops: +1 leaves the symbol one row below the
        // middle, -1 one row above.
        if (this.layoutIndex > 0) {
            if (roll == 0) {
                shift = 1;
            } else if (roll == 1) {
                shift = -1;
            }
        }

        for (int reel = 0; reel < stops.length; ++reel) {
            stops[reel] = this.indexOf(symbol, this.reels[reel]) + shift;
        }

        // On layouts 3 and 4, when no shift was chosen, rolls 2 and 3 bend the line into a
        // diagonal; roll 2 puts the symbol on reel 0's top and reel 2's bottom, roll 3 the
        // reverse.
        if (this.layoutIndex > 2) {
            if (roll == 2) {
                stops[0]--;
                stops[2]++;
            } else if (roll == 3) {
                stops[2]--;
                stops[0]++;
            }
        }

        return stops;
    }

    /**
     * Each reel copies the strip after another shuffle of the same shared array, so the three
     * reels differ and the strip's order carries into the next fill.
     */
    private void fillReels(int[] strip) {
        for (int reel = 0; reel < this.reels.length; ++reel) {
            int[] shuffled = this.shuffle(strip);

            for (int index = 0; index < shuffled.length; ++index) {
                this.reels[reel][index] = shuffled[index];
            }
        }

    }
}
