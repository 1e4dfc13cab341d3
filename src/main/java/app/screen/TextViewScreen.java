/*
 * Shows a full-screen modal panel of text, a title band or ranking lists, and returns a result
 * once a key ends it. Each static entry point builds a TextViewScreen, stores it in the canvas's
 * textScreen field so the canvas can paint it, and runs the blocking loop(). Each pass of the loop
 * runs fixed 40 ms ticks, repaints and then drains key events. The constructor fixes the layout
 * from the screen type. paint() reads that layout plus scrollOffset, and tick() and handleInput()
 * change scrollOffset, slideOffset, keyMask and running. The screen type and the animation clocks
 * are static, so they persist between screens and belong to the newest screen.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

public final class TextViewScreen {

  public MainCanvas canvas;

  /**
   * Cleared by tick(), handleInput() or deleteChar() to end loop(). A tick already under way still
   * finishes, but no further tick runs.
   */
  private boolean running;

  public TextRenderer textRenderer;

  /**
   * Selects how content is drawn and which keys close the screen. Mode 0 closes on key bits, mode
   * 1 returns 1 or 2, mode 2 is paint-only and hides the soft keys, and mode 3 is text entry.
   */
  public int mode;

  public char[] contentChars;

  /**
   * Static and overwritten by every constructor, so paint, tick and input all act on the type of
   * the most recently built screen.
   */
  public static int screenType = 0;

  public char[] titleChars;

  public int offsetX;

  public int offsetY;

  public int width;

  public int height;

  public int contentTop;

  public int contentBottom;

  public int arrowWidth;

  public int arrowSize;

  public int clipX;

  public int clipTop;

  public int clipWidth;

  public int clipHeight;

  public int buttonY;

  /**
   * Set to 1 or 2 while a scroll key is active, so each tick repeats scrollUp or scrollDown. It is
   * reset before every event, and any type-1 event cancels it.
   */
  public int pendingKey;

  public boolean scrollable;

  /**
   * Pixels the content has been scrolled down. It is kept between 0 and a per-type maximum by
   * scrollUp and scrollDown.
   */
  public int scrollOffset;

  public int maxVisibleLines;

  /**
   * Line ranges from renderer.wrap for plain-text types. It stays null for types 6 to 9 and for
   * types that return early.
   */
  public short[][] wrappedLines;

  /**
   * Soft-key bit mask, stored after a byte cast. Bit 0 allows confirm to close, and bit 2 allows
   * key code 1 to close in mode 0.
   */
  public int keyMask;

  /**
   * Returned by runScreen. It stays 0 unless a key assigns 1, 2, 3 or 4.
   */
  public int resultCode;

  /**
   * Shared horizontal animation offset. Types 8 and 9 shift the value column by it, and type 10
   * shifts the slide image by it. The value -1 marks a finished or idle animation.
   */
  public static int slideOffset;

  /**
   * Frame timer passed to arrowSprite. Type 3 advances it by 40 whenever drawFrame returns a value
   * other than -1.
   */
  public static long cursorX;

  /**
   * Rotation angle for the 3D models. It starts at 4096 and grows by 10 each tick.
   */
  public static int animClock;

  public static int transitionClock;

  /**
   * Fills every geometry field from the 240x320 screen size and the screen type. The fields are
   * reset to defaults first, so types 10 and 12, which return early, keep zero geometry, no
   * scrolling and a null wrappedLines.
   */
  private TextViewScreen(final int screenMode, final int type, final char[] content, final char[] title, final TextRenderer renderer, final MainCanvas gameCanvas, final int keys) {
    this.resultCode = 0;
    this.mode = 0;
    this.contentChars = new char[0];
    this.titleChars = new char[0];
    this.offsetX = 0;
    this.offsetY = 0;
    this.width = 0;
    this.height = 0;
    this.contentTop = 0;
    this.contentBottom = 0;
    this.arrowWidth = 0;
    this.arrowSize = 0;
    this.clipX = 0;
    this.clipTop = 0;
    this.clipWidth = 0;
    this.clipHeight = 0;
    this.buttonY = 0;
    this.pendingKey = -1;
    this.scrollable = false;
    this.scrollOffset = 0;
    this.maxVisibleLines = 0;
    this.mode = screenMode;
    TextViewScreen.screenType = type;
    this.contentChars = content;
    this.titleChars = title;
    // The byte cast keeps only the low 8 bits, so -1 stays -1 with every bit set, and values above
    // 127 wrap to negatives.
    this.keyMask = (byte)keys;
    this.textRenderer = renderer;
    this.canvas = gameCanvas;
    // Each case sets the panel origin and size. The height subtracts whatever the type draws
    // above, namely a header, portrait or band, and below, namely the bottom bar.
    switch (TextViewScreen.screenType) {
      case 1:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9: {
        this.offsetX = 0;
        this.offsetY = 26;
        this.width = 240 - this.offsetX * 2;
        // For example, a 30 px bottom bar gives a height of 320 - 26 - 3 - 30 = 261.
        this.height = 320 - this.offsetY - 3 - MainCanvas.bottomBarImage.getHeight();
        break;
      }
      case 0: {
        this.offsetX = 0;
        this.offsetY = 0;
        this.width = 240 - this.offsetX * 2;
        this.height = 320 - this.offsetY - 20;
        break;
      }
      case 2: {
        this.offsetX = 0;
        // The panel starts below a portrait drawn at y 26, a 3 px gap and a band of lineHeight + 6
        // where paint writes the label.
        this.offsetY = 26 + MainCanvas.portraitImages[MainCanvas.portraitIndex].getHeight() + 3 + MainCanvas.defaultRenderer.lineHeight + 6;
        this.width = 240 - this.offsetX * 2;
        this.height = 320 - this.offsetY - MainCanvas.bottomBarImage.getHeight();
        break;
      }
      case 3: {
        this.offsetX = 0;
        this.offsetY = 154 + MainCanvas.defaultRenderer.lineHeight + 6;
        this.width = 240 - this.offsetX * 2;
        this.height = 320 - this.offsetY - MainCanvas.bottomBarImage.getHeight();
        break;
      }
      case 5: {
        this.offsetX = 0;
        this.offsetY = 26 + MainCanvas.selectionImages[0].getHeight() + 3 + MainCanvas.defaultRenderer.lineHeight + 6;
        this.width = 240 - this.offsetX * 2;
        this.height = 320 - this.offsetY - MainCanvas.bottomBarImage.getHeight();
        break;
      }
      case 11: {
        this.offsetX = 0;
        this.offsetY = 23 + MainCanvas.headerImage.getHeight() + MainCanvas.defaultRenderer.lineHeight + 6;
        this.width = 240 - this.offsetX * 2;
        this.height = 320 - this.offsetY - MainCanvas.bottomBarImage.getHeight();
        break;
      }
      // These types draw only a background, slide or model. slideOffset is not reset here, so it
      // keeps the value left by the previous screen.
      case 10:
      case 12: {
        return;
      }
    }
    // Type 8 waits at -1 until confirm starts its slide. Every other type starts at 75, which
    // types 9 and 10 count down.
    if (TextViewScreen.screenType == 8) {
      TextViewScreen.slideOffset = -1;
    }
    else {
      TextViewScreen.slideOffset = 75;
    }
    // With type 0 the height is 300, so contentTop is 2, contentBottom is 298, clipTop is 2 + 5 +
    // 2 = 9, clipWidth is 236 and clipHeight is 300 - 4 - 10 - 4 = 282. This leaves arrowSize rows
    // plus margins for the scroll arrows above and below the text.
    this.contentTop = this.offsetY + 2;
    this.contentBottom = this.offsetY + this.height - 2;
    this.arrowSize = 5;
    this.arrowWidth = this.arrowSize * 2;
    this.clipX = this.offsetX + 2;
    this.clipTop = this.contentTop + this.arrowSize + 2;
    this.clipWidth = this.width - 4;
    this.clipHeight = this.height - 4 - this.arrowSize * 2 - 4;
    // contentHeight must match the row spacing paint uses for each type, or the scroll and
    // centering math goes wrong.
    int contentHeight = 0;
    switch (TextViewScreen.screenType) {
      case 6: {
        // Each score entry takes a separator, two text lines and 8 px of spacing, matching the
        // steps in the type 6 paint loop.
        contentHeight = ((renderer.lineHeight << 1) + 2 + 3 + 3 + MainCanvas.separatorImage.getHeight()) * MainCanvas.scoreEntries.length;
        break;
      }
      case 7: {
        // Six rows of two lines plus 11 px each, minus the trailing 7 px gap. For example,
        // lineHeight 12 and gap 2 give (24 + 2 + 11) * 6 - 7 = 215.
        contentHeight = ((renderer.lineHeight << 1) + renderer.lineGap + 4 + 7) * 6 - 7;
        break;
      }
      case 8:
      case 9: {
        // Six one-line rows of lineHeight + 11, without the gap after the last row.
        contentHeight = (renderer.lineHeight + 4 + 7) * 6 - 7;
        break;
      }
      default: {
        this.wrappedLines = renderer.wrap(content, this.clipWidth);
        // For example, 10 wrapped lines with lineHeight 12 and lineGap 2 give 10 * 14 - 2 = 138
        // px.
        contentHeight = this.wrappedLines.length * (renderer.lineHeight + renderer.lineGap) - renderer.lineGap;
        break;
      }
    }
    this.pendingKey = -1;
    // Scroll arrows and key scrolling are enabled only when the content is taller than the clip
    // area.
    if (contentHeight > this.clipHeight) {
      this.scrollable = true;
    }
    // For example, 282 / (12 + 2) = 20 whole lines fit.
    this.maxVisibleLines = this.clipHeight / (renderer.lineHeight + renderer.lineGap);
    switch (TextViewScreen.screenType) {
      case 6:
      case 7:
      case 8:
      case 9: {
        // Center lists that fit without scrolling
        if (!this.scrollable) {
          // The shift binds looser than the minus, so this adds (clipHeight - contentHeight) / 2.
          // For example, (282 - 215) >> 1 adds 33.
          this.clipTop += this.clipHeight - contentHeight >> 1;
          break;
        }
        break;
      }
      case 4: {
        // Leave room below the text for the input field
        this.clipTop += this.clipHeight - contentHeight - 16 - 8 >> 1;
        // The input box is drawn 16 px tall at buttonY, which sits 8 px below the text. That is
        // why 24 px is reserved in the centering above.
        this.buttonY = this.clipTop + contentHeight + 8;
        break;
      }
    }
  }
  
  private static int mapIndex(final int index) {
    // Returns the entry shown at display position index, read from MainCanvas.rankOrder.
    return MainCanvas.rankOrder[index];
  }
  
  // Swaps the selected index with index 0
  private static int swapZeroIndex(final int index) {
    // For example, with selectedIndex 3, index 3 gives 0, index 0 gives 3 and index 2 stays 2. A
    // text offset of 78 + result therefore names entry 0 with text 81.
    if (index == MainCanvas.selectedIndex) {
      return 0;
    }
    if (index == 0) {
      return MainCanvas.selectedIndex;
    }
    return index;
  }
  
  /**
   * Linear search that returns the first position holding value, or -1 when it is absent.
   */
  private static int indexOf(final int[] values, final int value) {
    for (int i = 0; i < values.length; ++i) {
      if (values[i] == value) {
        return i;
      }
    }
    return -1;
  }
  
  public final void paint(final Graphics g) {
    // Resets the clip to the full screen, draws the background and the type's decoration, then the
    // clipped content, the input box, the arrows and the soft keys, in that order.
    g.setClip(0, 0, 240, 320);
    if (TextViewScreen.screenType == 0) {
      g.setColor(-16777216);
      g.fillRect(0, 0, 240, 320);
    }
    else if (TextViewScreen.screenType == 2 || TextViewScreen.screenType == 3 || TextViewScreen.screenType == 5 || TextViewScreen.screenType == 1 || TextViewScreen.screenType == 7 || TextViewScreen.screenType == 8 || TextViewScreen.screenType == 9 || TextViewScreen.screenType == 10 || TextViewScreen.screenType == 11 || TextViewScreen.screenType == 12 || TextViewScreen.screenType == 6 || TextViewScreen.screenType == 4) {
      MainCanvas.drawBackground(g);
    }
    if (TextViewScreen.screenType == 10) {
      g.drawImage(MainCanvas.slideImage, TextViewScreen.slideOffset + 120, 160, 3);
    }
    if (TextViewScreen.screenType == 12) {
      playEnding(g);
      g.drawImage(MainCanvas.footerImage, 0, 320 - MainCanvas.bottomBarImage.getHeight(), 36);
    }
    if (this.titleChars != null && !this.titleChars.equals("")) {
      if (TextViewScreen.screenType == 2 || TextViewScreen.screenType == 3 || TextViewScreen.screenType == 5) {
        g.setClip(0, 0, 240, 320);
        // Band top. The band is lineHeight + 6 tall and ends exactly at offsetY, with separators
        // at its top and bottom edges and the label 3 px inside.
        int cY = this.offsetY - MainCanvas.defaultRenderer.lineHeight - 6;
        this.textRenderer.setStyle(0);
        g.drawImage(MainCanvas.separatorImage, 0, cY, 6);
        g.drawRGB(MainCanvas.bandPixels, 0, 240, 0, cY, 240, this.textRenderer.lineHeight + 6, true);
        cY += 3;
        if (TextViewScreen.screenType == 2) {
          this.textRenderer.drawText(g, MainCanvas.texts[40], 120, cY, 17);
        }
        else if (TextViewScreen.screenType == 3) {
          this.textRenderer.drawText(g, MainCanvas.texts[40], 120, cY, 17);
        }
        else if (TextViewScreen.screenType == 5) {
          this.textRenderer.drawText(g, MainCanvas.texts[(MainCanvas.selectedIndex + 72)], 120, cY, 17);
        }
        cY += 3 + this.textRenderer.lineHeight;
        g.drawImage(MainCanvas.separatorImage, 0, cY, 6);
        if (TextViewScreen.screenType == 3) {
          playStage(g, false);
          g.setClip(0, 0, 240, 240);
          // Frame 1 is drawn at x 15 only when modelIndex > 0, and frame 0 at x 225 only when
          // modelIndex < 2. The clip was first narrowed to the top 240 px after the model render.
          if (MainCanvas.modelIndex > 0 && -1 != MainCanvas.arrowSprite.drawFrame(g, 1, TextViewScreen.cursorX, 15, 75, (byte)0, false)) {
            TextViewScreen.cursorX += 40L;
          }
          if (MainCanvas.modelIndex < 2 && -1 != MainCanvas.arrowSprite.drawFrame(g, 0, TextViewScreen.cursorX, 225, 75, (byte)0, false)) {
            TextViewScreen.cursorX += 40L;
          }
        }
        else if (TextViewScreen.screenType == 5) {
          playStage(g, true);
          if (MainCanvas.selectedIndex > 0) {
            MainCanvas.arrowSprite.draw(g, 1, TextViewScreen.cursorX, 15, 26 + MainCanvas.selectionImages[MainCanvas.selectedIndex].getHeight() >> 1, (byte)0);
          }
          if (MainCanvas.selectedIndex < 5) {
            MainCanvas.arrowSprite.draw(g, 0, TextViewScreen.cursorX, 225, 26 + MainCanvas.selectionImages[MainCanvas.selectedIndex].getHeight() >> 1, (byte)0);
          }
          g.drawImage(MainCanvas.selectionImages[MainCanvas.selectedIndex], 30, 26, 20);
        }
        else {
          if (TextViewScreen.screenType == 2) {
            g.drawImage(MainCanvas.portraitImages[MainCanvas.portraitIndex], 120, 26, 17);
          }
          else {
            g.drawImage(MainCanvas.headerImage, 120, 26, 17);
          }
        }
        MainCanvas.portraitImages[0].getHeight();
        // The title text box is drawn last, over the band and images.
        this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
      }
      else if (TextViewScreen.screenType == 3 || TextViewScreen.screenType == 5) {
        this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
      }
      else if (TextViewScreen.screenType == 11) {
        g.setClip(0, 0, 240, 320);
        this.textRenderer.drawText(g, this.titleChars, 120, 0, 17);
        int cY = this.offsetY - MainCanvas.defaultRenderer.lineHeight - 6;
        this.textRenderer.setStyle(0);
        g.drawImage(MainCanvas.separatorImage, 0, cY, 6);
        g.drawImage(MainCanvas.headerImage, 120, 23, 17);
        g.drawRGB(MainCanvas.bandPixels, 0, 240, 0, cY, 240, this.textRenderer.lineHeight + 6, true);
        cY += 3;
        this.textRenderer.drawText(g, MainCanvas.texts[(MainCanvas.selectedIndex + 72)], 120, cY, 17);
        cY += 3 + this.textRenderer.lineHeight;
        g.drawImage(MainCanvas.separatorImage, 0, cY, 6);
      }
      else if (TextViewScreen.screenType == 7) {
        this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
        g.setClip(this.clipX, this.clipTop, this.clipWidth, this.clipHeight);
        // Rows start at clipTop and move up by scrollOffset. The clip set just before hides rows
        // that scroll outside the panel.
        int cY = this.clipTop - this.scrollOffset;
        // Total of the entry whose finishOrder is 0. Each row's delta is measured against it, so
        // the first-placed row shows no delta.
        final int currentValue = MainCanvas.totals[indexOf(MainCanvas.finishOrder, 0)];
        for (int i = 0; i < MainCanvas.finishOrder.length; ++i) {
          // Position i is filled by the entry whose finishOrder equals i. Entry 0 gets a filled,
          // outlined highlight two lines tall.
          final int entry = indexOf(MainCanvas.finishOrder, i);
          if (entry == 0) {
            g.setColor(10066329);
            g.fillRect(0, cY, 240, 4 + (this.textRenderer.lineHeight << 1) + this.textRenderer.lineGap);
            g.setColor(16777215);
            g.drawRect(0, cY, 239, 4 + (this.textRenderer.lineHeight << 1) + this.textRenderer.lineGap - 1);
          }
          cY += 2;
          this.textRenderer.drawText(g, new StringBuffer().append(i + 1).append("").toString(), 5, cY, 20);
          this.textRenderer.drawText(g, MainCanvas.texts[(78 + swapZeroIndex(entry))], 25, cY, 20);
          cY += this.textRenderer.lineHeight + this.textRenderer.lineGap;
          this.textRenderer.setStyle(1);
          this.textRenderer.drawText(g, MainCanvas.formatAmount(MainCanvas.totals[entry]), 5, cY, 20);
          this.textRenderer.setStyle(0);
          // For example, totals of 500 for first place and 650 for this row give delta 150, drawn
          // right-aligned at x 235 after "+ ".
          final int delta = MainCanvas.totals[entry] - currentValue;
          if (delta != 0) {
            this.textRenderer.drawText(g, new StringBuffer().append("+ ").append(MainCanvas.formatNumber(delta)).toString(), 235, cY, 24);
          }
          cY += this.textRenderer.lineHeight + 2 + 7;
          this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
        }
      }
      else if (TextViewScreen.screenType == 8) {
        // Types 8 and 9 do not apply scrollOffset. Rows start at clipTop, which the constructor
        // centers when they fit.
        int cY = this.clipTop;
        this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
        for (int j = 0; j < MainCanvas.rankValues.length; ++j) {
          final int mapped = mapIndex(j);
          if (mapped == 0) {
            g.setColor(10066329);
            g.fillRect(0, cY, 240, 4 + this.textRenderer.lineHeight);
            g.setColor(16777215);
            g.drawRect(0, cY, 239, 4 + this.textRenderer.lineHeight);
          }
          cY += 2;
          this.textRenderer.drawText(g, new StringBuffer().append(j + 1).append("\u00ba").toString(), 0, cY, 20);
          this.textRenderer.drawText(g, MainCanvas.texts[(78 + swapZeroIndex(mapped))], 25, cY, 20);
          this.textRenderer.setStyle(1);
          // The value column sits at x 180 + slideOffset. A slideOffset of -1 puts it at 179, and
          // 75 moves it to 255, past the 240 px screen edge.
          this.textRenderer.drawText(g, new StringBuffer().append("+").append(MainCanvas.pointValues[MainCanvas.finishOrder[mapped]]).toString(), 180 + TextViewScreen.slideOffset, cY, 20);
          this.textRenderer.setStyle(0);
          cY += this.textRenderer.lineHeight + 2 + 7;
        }
      }
      else if (TextViewScreen.screenType == 9) {
        int cY = this.clipTop;
        this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
        for (int j = 0; j < MainCanvas.rankOrder.length; ++j) {
          final int mapped = mapIndex(j);
          if (mapped == 0) {
            g.setColor(10066329);
            g.fillRect(0, cY, 240, 4 + this.textRenderer.lineHeight);
            g.setColor(16777215);
            g.drawRect(0, cY, 239, 4 + this.textRenderer.lineHeight);
          }
          cY += 2;
          this.textRenderer.drawText(g, new StringBuffer().append(j + 1).append("\u00ba").toString(), 0, cY, 20);
          this.textRenderer.drawText(g, MainCanvas.texts[(78 + swapZeroIndex(mapped))], 25, cY, 20);
          this.textRenderer.setStyle(1);
          // Same row layout as type 8, but the value comes straight from rankValues for the mapped
          // entry. The column slides in as tick lowers slideOffset toward -1.
          this.textRenderer.drawText(g, new StringBuffer().append(" ").append(MainCanvas.rankValues[mapped]).toString(), 180 + TextViewScreen.slideOffset, cY, 20);
          this.textRenderer.setStyle(0);
          cY += this.textRenderer.lineHeight + 2 + 7;
        }
      }
      else if (TextViewScreen.screenType == 6) {
        int cY = this.clipTop - this.scrollOffset;
        // Must equal the per-entry height the constructor and scrollDown use for type 6.
        final int unitHeight = (this.textRenderer.lineHeight << 1) + 2 + 3 + 3 + MainCanvas.separatorImage.getHeight();
        for (int k = 0; k < MainCanvas.scoreEntries.length; ++k) {
          if (MainCanvas.highlightedId == MainCanvas.scoreEntries[k].id) {
            g.setColor(11184810);
            g.fillRect(0, cY, 240, unitHeight);
            g.drawImage(MainCanvas.separatorImage, 0, cY, 6);
          }
          cY += MainCanvas.separatorImage.getHeight();
          this.textRenderer.drawText(g, String.valueOf(MainCanvas.scoreEntries[k].id), this.clipX + 5, cY, 20);
          this.textRenderer.drawText(g, MainCanvas.scoreEntries[k].name, this.clipX + this.clipWidth - 5, cY, 24);
          cY += this.textRenderer.lineHeight + 2 + 3;
          this.textRenderer.drawText(g, MainCanvas.scoreEntries[k].detail, this.clipX + 5, cY, 20);
          this.textRenderer.drawText(g, String.valueOf(MainCanvas.scoreEntries[k].score), this.clipX + this.clipWidth - 5, cY, 24);
          cY += this.textRenderer.lineHeight + 3;
          // The highlighted entry gets a separator at both its top and bottom edges.
          if (MainCanvas.highlightedId == MainCanvas.scoreEntries[k].id) {
            g.drawImage(MainCanvas.separatorImage, 0, cY, 6);
          }
        }
      }
      else if (this.titleChars != null) {
        this.textRenderer.drawTextBox(g, this.titleChars, 0, 3, 240, 10, 3);
      }
    }
    // Content is clipped to the area between the arrow rows, so scrolled lines never overdraw
    // them.
    g.setClip(this.clipX, this.clipTop, this.clipWidth, this.clipHeight);
    if (this.contentChars != null) {
      switch (this.mode) {
        case 3: {
          this.textRenderer.drawTextBox(g, this.contentChars, this.clipX, this.clipTop, this.clipWidth, this.clipHeight, 17);
          break;
        }
        case 2:
        case 0:
        case 1: {
          if (this.scrollable) {
            this.textRenderer.drawLines(g, this.contentChars, this.wrappedLines, this.clipX, this.clipTop - this.scrollOffset % (this.textRenderer.lineHeight + this.textRenderer.lineGap), this.clipWidth, 1, this.scrollOffset / (this.textRenderer.lineHeight + this.textRenderer.lineGap), this.maxVisibleLines + 1);
            break;
          }
          // Text that fits is drawn as one box over the whole clip area.
          this.textRenderer.drawTextBox(g, this.contentChars, this.clipX, this.clipTop, this.clipWidth, this.clipHeight, 3);
          break;
        }
      }
    }
    g.setClip(0, 0, 240, 320);
    switch (this.mode) {
      case 3: {
        // drawRect spans width + 1 pixels, so the outline covers x 4 to 235 and 16 rows from
        // buttonY, matching the 232x16 text box.
        g.drawRect(4, this.buttonY, 231, 15);
        if (MainCanvas.input.typedText.length() > 0) {
          this.textRenderer.drawTextBox(g, MainCanvas.input.typedText.toString(), 4, this.buttonY, 232, 16, 3);
          break;
        }
        break;
      }
    }
    // For k = 0..4 each row is 10 - 2k px wide and centered. The top arrow narrows upward from
    // contentTop + 4 to contentTop, and the bottom arrow narrows downward from contentBottom - 5
    // to contentBottom - 1.
    if (this.scrollable) {
      g.setColor(16711680);
      for (int k = 0; k < this.arrowSize; ++k) {
        final int width = this.arrowWidth - 2 * k;
        final int x = 240 - width >> 1;
        g.drawLine(x, this.contentTop + this.arrowSize - k - 1, x + width - 1, this.contentTop + this.arrowSize - k - 1);
        g.drawLine(x, this.contentBottom - this.arrowSize + k, x + width - 1, this.contentBottom - this.arrowSize + k);
      }
    }
    // Mode 2 is the paint-only wait screen from showAndWait, so it shows no soft keys.
    if (this.mode != 2) {
      MainCanvas.drawSoftKeys(g, this.keyMask);
    }
  }
  
  public static int runScreen(final int screenMode, final int type, final char[] content, final char[] title, final TextRenderer renderer, final MainCanvas gameCanvas, final int keys) {
    // The screen must stay in gameCanvas.textScreen while loop() runs so the canvas can paint it.
    // The result is read before the reference is dropped.
    gameCanvas.textScreen = new TextViewScreen(screenMode, type, content, title, renderer, gameCanvas, keys);
    gameCanvas.textScreen.loop();
    final int result = gameCanvas.textScreen.resultCode;
    gameCanvas.textScreen = null;
    System.gc();
    return result;
  }
  
  public static String readText(final char[] description, final char[] title, final TextRenderer renderer, final MainCanvas gameCanvas, final int keys, final int maxLength) {
    // Enables text input with maxLength and empties the shared buffer. It then runs a mode 3, type
    // 4 screen that ends on confirm with three or more characters or on delete with an empty
    // buffer, and returns the buffer contents.
    MainCanvas.input.setTextInput(true, maxLength);
    if (MainCanvas.input.typedText.length() > 0) {
      MainCanvas.input.typedText.delete(0, MainCanvas.input.typedText.length());
    }
    gameCanvas.textScreen = new TextViewScreen(3, 4, description, title, renderer, gameCanvas, 4);
    gameCanvas.textScreen.loop();
    MainCanvas.input.setTextInput(false, 0);
    gameCanvas.textScreen = null;
    System.gc();
    return MainCanvas.input.typedText.toString();
  }
  
  public static void showAndWait(final char[] content, final char[] title, final TextRenderer renderer, final Thread waitThread, final MainCanvas gameCanvas) throws Exception {
    // Paints one mode 2, type 1 frame and then blocks on waitThread without running loop(), so no
    // ticks or input are processed. An interrupt during join propagates to the caller.
    gameCanvas.textScreen = new TextViewScreen(2, 1, content, title, renderer, gameCanvas, -1);
    gameCanvas.repaint();
    gameCanvas.serviceRepaints();
    // textScreen stays set until the thread ends, so any repaint in the meantime still draws this
    // screen.
    waitThread.join();
    gameCanvas.textScreen = null;
    System.gc();
  }
  
  private static void playEnding(final Graphics g) {
    g.setClip(0, 0, 240, 320);
    // Binds the 3D target to g, draws the ending model 3000 units away, rotated by animClock
    // around the axis (0, 4096, 0), and releases the target. Exceptions are printed and swallowed
    // so painting continues.
    DisplayHelper.bindTarget(g);
    DisplayHelper.setDistance(2000);
    try {
      MainCanvas.endingModel.transform.reset();
      MainCanvas.endingModel.transform.translate(0, 0, 3000);
      MainCanvas.endingModel.transform.rotate(0, 4096, 0, TextViewScreen.animClock);
      MainCanvas.endingModel.draw();
      DisplayHelper.releaseTarget();
    }
    catch (Exception e) {
      System.out.println("Error");
    }
  }
  
  private static void playStage(final Graphics g, final boolean showSelection) {
    g.setClip(0, 0, 240, 320);
    DisplayHelper.bindTarget(g);
    DisplayHelper.setDistance(2000);
    try {
      // The selection model is placed left of center at depth 1300. Otherwise the stage model at
      // modelIndex is drawn centered, 50 units lower on the y axis, at the same depth.
      if (showSelection) {
        MainCanvas.selectionModel.transform.reset();
        MainCanvas.selectionModel.transform.translate(-70, 30, 1300);
        MainCanvas.selectionModel.transform.rotate(0, 4096, 0, TextViewScreen.animClock);
        MainCanvas.selectionModel.render();
        DisplayHelper.releaseTarget();
      }
      else {
        MainCanvas.stageModels[MainCanvas.modelIndex].transform.reset();
        MainCanvas.stageModels[MainCanvas.modelIndex].transform.translate(0, 50, 1300);
        MainCanvas.stageModels[MainCanvas.modelIndex].transform.rotate(0, 4096, 0, TextViewScreen.animClock);
        MainCanvas.stageModels[MainCanvas.modelIndex].render();
        DisplayHelper.finish();
      }
    }
    catch (Exception e) {
      System.out.println("Error");
    }
  }
  
  private void tick() {
    // Runs once per 40 ms step: it advances the clocks, steps the slide animation for types 8, 9
    // and 10, repeats a held scroll and updates the mode 3 key mask.
    TextViewScreen.animClock += 10;
    TextViewScreen.transitionClock += 40;
    // Once confirm sets it to 0, type 8 adds 3 per tick, so 0, 3, …, 78 closes the screen after 26
    // ticks.
    if (TextViewScreen.slideOffset != -1 && TextViewScreen.screenType == 8) {
      TextViewScreen.slideOffset += 3;
      if (TextViewScreen.slideOffset > 75) {
        this.running = false;
      }
    }
    else if (TextViewScreen.slideOffset != -1 && TextViewScreen.screenType == 9) {
      TextViewScreen.slideOffset -= 3;
      if (TextViewScreen.slideOffset < -1) {
        TextViewScreen.slideOffset = -1;
      }
    }
    else if (TextViewScreen.slideOffset >= 0 && TextViewScreen.screenType == 10) {
      TextViewScreen.slideOffset -= 3;
      if (TextViewScreen.slideOffset <= 0) {
        TextViewScreen.slideOffset = 0;
      }
    }
    // Scrolling continues every tick, 2 px at a time, until handleInput clears pendingKey.
    if (this.scrollable) {
      if (this.pendingKey == 1) {
        this.scrollUp();
      }
      else if (this.pendingKey == 2) {
        this.scrollDown();
      }
    }
    switch (this.mode) {
      case 3: {
        // Empty text gives mask 4, one or two characters give 8, and three or more give 9. Only
        // the last sets bit 0, which allows confirm to close.
        if (MainCanvas.input.typedText.length() == 0) {
          this.keyMask = 4;
          break;
        }
        if (MainCanvas.input.typedText.length() < 3) {
          this.keyMask = 8;
          break;
        }
        if (MainCanvas.input.typedText.length() >= 3) {
          this.keyMask = 9;
          break;
        }
        break;
      }
    }
  }
  
  private void handleInput() {
    // Each event resets pendingKey first, so only the latest scroll key repeats.
    if (MainCanvas.input == null) {
      return;
    }
    while (MainCanvas.input.hasEvents) {
      this.pendingKey = -1;
      final char pressedKey = MainCanvas.input.nextKey();
      switch (MainCanvas.input.eventType) {
        // Event type 0 carries the keys below, while type 1 only stops repeat scrolling. The
        // continue statements move straight to the next queued event.
        case 0: {
          switch (pressedKey) {
            // Code 5 or keypad '2' scrolls up immediately and also marks the scroll for repeating
            // in tick().
            case 5:
            case '2': {
              if (this.scrollable) {
                this.pendingKey = 1;
                this.scrollUp();
                continue;
              }
              continue;
            }
            case 6:
            case '8': {
              if (this.scrollable) {
                this.pendingKey = 2;
                this.scrollDown();
                continue;
              }
              continue;
            }
            // In the type 3 and 5 carousels these side keys close the screen with result 3 or 4,
            // so the caller can tell which of the two was pressed.
            case 3:
            case '4': {
              if (TextViewScreen.screenType == 3 || TextViewScreen.screenType == 5) {
                this.resultCode = 3;
                this.running = false;
                continue;
              }
              continue;
            }
            case 4:
            case '6': {
              if (TextViewScreen.screenType == 3 || TextViewScreen.screenType == 5) {
                this.resultCode = 4;
                this.running = false;
                continue;
              }
              continue;
            }
            case 0:
            case 2:
            case 53: {
              switch (this.mode) {
                case 3: {
                  // Confirm ends text entry once keyMask allows it (three characters typed).
                  if ((this.keyMask & 0x1) == 0x1) {
                    this.running = false;
                  }
                  continue;
                }
                case 0: {
                  // For type 8, confirm while at -1 starts the slide by setting 0. A later confirm
                  // jumps to 75, so the next tick exceeds 75 and closes.
                  if (TextViewScreen.screenType == 8) {
                    if (TextViewScreen.slideOffset != -1) {
                      TextViewScreen.slideOffset = 75;
                      continue;
                    }
                    TextViewScreen.slideOffset = 0;
                    continue;
                  }
                  else if ((this.keyMask & 0x1) == 0x1) {
                    this.running = false;
                    continue;
                  }
                  continue;
                }
                // In mode 1 confirm returns 1 and key code 1 returns 2, so the caller gets a
                // two-way choice.
                case 1: {
                  this.resultCode = 1;
                  this.running = false;
                  continue;
                }
                default: {
                  continue;
                }
              }
            }
            case 1: {
              switch (this.mode) {
                case 1: {
                  this.resultCode = 2;
                  this.running = false;
                  continue;
                }
                case 0: {
                  if ((this.keyMask & 0x4) == 0x4) {
                    this.running = false;
                    continue;
                  }
                  continue;
                }
                // In mode 3 key code 1 deletes a character, and on an empty buffer deleteChar ends
                // the screen instead.
                case 3: {
                  this.deleteChar();
                  continue;
                }
                default: {
                  continue;
                }
              }
            }
            // Code 9 deletes in every mode, so with an empty buffer it ends any screen.
            case 9: {
              this.deleteChar();
              continue;
            }
            default: {
              continue;
            }
          }
        }
        case 1: {
          this.pendingKey = -1;
          continue;
        }
        default: {
          continue;
        }
      }
    }
    // Marks the event type with a value none of the cases above match once the queue is drained.
    MainCanvas.input.eventType = -100;
  }
  
  private void deleteChar() {
    if (MainCanvas.input.typedText == null) {
      return;
    }
    // Deleting from an empty buffer cancels entry by ending the loop. readText then returns an
    // empty string.
    if (MainCanvas.input.typedText.length() > 0) {
      MainCanvas.input.typedText.deleteCharAt(MainCanvas.input.typedText.length() - 1);
    }
    else {
      this.running = false;
    }
  }
  
  private void scrollDown() {
    // Adds 2 px, then clamps to the content height minus clipHeight, using the type 6 or type 7
    // row formula when one applies.
    this.scrollOffset += 2;
    if (TextViewScreen.screenType == 7) {
      final int totalHeight = ((this.textRenderer.lineHeight << 1) + this.textRenderer.lineGap + 4 + 7) * 6 - 7;
      if (this.scrollOffset >= totalHeight - this.clipHeight) {
        this.scrollOffset = totalHeight - this.clipHeight;
      }
    }
    else if (TextViewScreen.screenType == 6) {
      final int totalHeight = ((this.textRenderer.lineHeight << 1) + 2 + 3 + 3 + MainCanvas.separatorImage.getHeight()) * MainCanvas.scoreEntries.length;
      if (this.scrollOffset >= totalHeight - this.clipHeight) {
        this.scrollOffset = totalHeight - this.clipHeight;
      }
    }
    // The list types have no wrapped lines, so only the clamp above applies to them.
    if (this.wrappedLines == null) {
      return;
    }
    // For text, the limit puts the last maxVisibleLines lines at the top of the view. For example,
    // 30 lines with 20 visible and pitch 14 give a maximum offset of 140.
    if (this.scrollOffset >= (this.wrappedLines.length - this.maxVisibleLines) * (this.textRenderer.lineHeight + this.textRenderer.lineGap)) {
      this.scrollOffset = (this.wrappedLines.length - this.maxVisibleLines) * (this.textRenderer.lineHeight + this.textRenderer.lineGap);
    }
  }
  
  private void scrollUp() {
    // Moves back 2 px and never goes below the top.
    this.scrollOffset -= 2;
    if (this.scrollOffset < 0) {
      this.scrollOffset = 0;
    }
  }
  
  private void loop() {
    // Clears queued input and restarts the tick timer so keys or time from before this screen are
    // not applied to it.
    MainCanvas.input.clear();
    MainCanvas.lastTickTime = System.currentTimeMillis();
    MainCanvas.accumulatedTime = 0;
    for (this.running = true; this.running; ) {
      MainCanvas.needsRepaint = false;
      // Run one tick per 40 ms of elapsed time
      for (MainCanvas.accumulatedTime += MainCanvas.elapsedTime(); MainCanvas.accumulatedTime > 40L && this.running; MainCanvas.accumulatedTime -= 40L, MainCanvas.needsRepaint = true, this.tick()) {}
      // Repaints only after at least one tick ran, so a pass shorter than 40 ms draws nothing new.
      if (MainCanvas.needsRepaint) {
        this.canvas.repaint();
        this.canvas.serviceRepaints();
      }
      try {
        // The short sleep keeps the loop from spinning while waiting for the next 40 ms step.
        Thread.sleep(5L);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      // Input is read after painting. A key that ends the screen stops the loop before any more
      // ticks run.
      this.handleInput();
    }
    // Clears leftover input so the next screen does not see keys meant for this one.
    MainCanvas.input.clear();
  }
  
  static {
    // These static clocks are set only once, so the model rotation and arrow animation continue
    // across screens.
    TextViewScreen.cursorX = 0L;
    TextViewScreen.animClock = 4096;
    TextViewScreen.transitionClock = 0;
  }
}
