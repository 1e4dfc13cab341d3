/*
 * Shows one modal screen at a time on a 208x208 display. A static run method builds a GameScreen
 * and stores it in the canvas's activeScreen. It then blocks in runLoop until a key handler or an
 * animation clears running, clears activeScreen, and returns a result code or the typed text. The
 * constructor fixes the layout once from the screen type: the text area, the clip rectangle, the
 * scroll markers and the total content height. runLoop advances animation in fixed 40 ms steps
 * through update, repaints through the canvas, and drains key events through processKeys. Static
 * fields such as phase, slideOffset and spinAngle carry state across screens, so the most recently
 * built screen decides what paint draws.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{

  /**
   * Chooses the key handling and text drawing. 0 closes on the keys its flags allow, 1 returns 1
   * or 2, 2 draws no softkeys, and 3 edits the shared input text buffer.
   */
  public int mode;
  /**
   * Static copy of the type passed to the constructor. paint, update and processKeys read it, so
   * it always reflects the last screen built, including the waiting screen from runWithThread.
   */
  public static int phase;
  public TextRenderer textRenderer;
  public char[] text;
  public short[][] lines;
  public char[] title;
  /**
   * Flag bit 1 lets the select keys close modes 0 and 3, and bit 4 lets key 1 close mode 0. The
   * constructor narrows it to a byte, so -1 stays -1, and update rewrites it in mode 3.
   */
  public int flags;
  public int offsetX;
  public int offsetY;
  public int width;
  public int height;

  private boolean running;
  /**
   * Value returned by runInteractive. It stays 0 when the screen closes without setting it.
   */
  public int result;

  public int top;
  public int bottom;
  public MainCanvas game;
  public int markerWidth;
  public int markerHeight;
  public int clipX;
  public int clipY;
  public int clipWidth;
  public int clipHeight;
  public int inputY;
  /**
   * 1 scrolls up and 2 scrolls down on every update step; -1 stops scrolling. processKeys resets
   * it to -1 before handling each key event.
   */
  public int scrollDirection;
  public boolean scrollable;
  /**
   * Pixels scrolled from the top of the content. scrollUp and scrollDown keep it between 0 and the
   * content's overflow.
   */
  public int scrollOffset;
  public int visibleRows;
  /**
   * Static horizontal slide used by phases 8, 9 and 10. For phases 8 and 9, -1 means the slide is
   * idle.
   */
  public static int slideOffset;
  /**
   * Animation time passed to the arrow sprite. It advances by 40 whenever a phase-3 arrow draw
   * returns something other than -1.
   */
  public static long animX = 0L;
  /**
   * Rotation of the 3D models about the y axis, raised by 10 on every 40 ms update.
   */
  public static int spinAngle = 4096;
  public static int elapsedMs = 0;

  private GameScreen(int mode, int type, char[] text, char[] header, TextRenderer textRenderer, MainCanvas game, int flags)
  {
    this.text = new char[0];
    this.title = new char[0];
    offsetX = 0;
    offsetY = 0;
    width = 0;
    height = 0;
    top = 0;
    bottom = 0;
    markerWidth = 0;
    markerHeight = 0;
    clipX = 0;
    clipY = 0;
    clipWidth = 0;
    clipHeight = 0;
    inputY = 0;
    scrollDirection = -1;
    scrollable = false;
    scrollOffset = 0;
    visibleRows = 0;
    this.mode = mode;
    phase = type;
    this.text = text;
    title = header;
    this.flags = (byte) flags;
    this.textRenderer = textRenderer;
    this.game = game;

      // Layout of the text area depends on the screen type
      switch (type) {
          // Type 0 keeps both offsets at zero: a 208-wide area, 188 high, leaving 20 pixels free
          // at the bottom.
          case 0:
              width = 208 - offsetX * 2;
              height = 208 - offsetY - 20;
              break;

          case 1:
          case 4:
              // Types 1 and 4 start below a 22-pixel top strip and leave 3 pixels plus the softkey
              // bar below.
              offsetY = 22;
              offsetX = 0;
              width = 208 - offsetX * 2;
              height = 208 - (offsetY + 3 + MainCanvas.softkeyBarImage.getHeight());
              break;

          case 2:
              // The text starts below the title image, a 3-pixel gap and a header bar one font
              // line plus 6 pixels high. paint draws that bar at offsetY minus lineHeight minus 6,
              // so the two formulas must change together.
              offsetY = 22 + MainCanvas.titleImages[MainCanvas.titleImageIndex].getHeight() + 3 + MainCanvas.font.lineHeight + 6;
              offsetX = 0;
              width = 208 - offsetX * 2;
              height = 208 - (offsetY + MainCanvas.softkeyBarImage.getHeight());
              break;

          case 3:
              offsetY = 100 + MainCanvas.font.lineHeight + 6;
              offsetX = 0;
              width = 208 - offsetX * 2;
              height = 208 - (offsetY + MainCanvas.softkeyBarImage.getHeight());
              break;

          case 5:
              offsetY = 22 + MainCanvas.characterImages[0].getHeight() + 3 + MainCanvas.font.lineHeight + 6;
              offsetX = 0;
              width = 208 - offsetX * 2;
              height = 208 - (offsetY + MainCanvas.softkeyBarImage.getHeight());
              break;

          case 6:
          case 7:
          case 8:
          case 9:
              offsetY = 22;
              offsetX = 0;
              width = 208 - offsetX * 2;
              height = 208 - (offsetY + 3 + MainCanvas.softkeyBarImage.getHeight());
              break;

          case 10:
          case 12:
              // Types 10 and 12 stop here, leaving the clip fields at zero and lines null. paint
              // then clips the body text to a zero-size rectangle, so the body text never shows.
              return;

          case 11:
              offsetY = 19 + MainCanvas.bannerImage.getHeight() + MainCanvas.font.lineHeight + 6;
              offsetX = 0;
              width = 208 - offsetX * 2;
              height = 208 - (offsetY + MainCanvas.softkeyBarImage.getHeight());
              break;
      }

    // Type 8 starts idle at -1 until a key starts its slide. Every other type starts at 50, from
    // which types 9 and 10 count down.
    slideOffset = type == 8 ? -1 : 50;

    // top and bottom are the edges of the text area inset by 2 pixels, where paint draws the
    // scroll markers.
    top = offsetY + 2;
    bottom = offsetY + height - 2;

    markerHeight = 5;
    markerWidth = markerHeight * 2;

    // The clip sits between the markers. For type 0, a height of 188 gives clipY 9 (2 + 5 + 2) and
    // clipHeight 170 (188 - 4 - 10 - 4), with width 204 starting at x 2.
    clipX = offsetX + 2;
    clipY = top + markerHeight + 2;
    clipWidth = width - 4;
    clipHeight = height - 4 - markerHeight * 2 - 4;

    int contentHeight;
    // Each height below must match the row layout in paint and the limits in scrollDown. Otherwise
    // scrolling stops early or runs past the last row.
    if (type == 6)
    {
      // A type 6 row holds two text lines, 8 pixels of padding and one separator, repeated for
      // each entry.
      int rowHeight = textRenderer.lineHeight << 1;
      rowHeight += 2;
      rowHeight += 3;
      rowHeight += 3;
      rowHeight += MainCanvas.separatorImage.getHeight();
      contentHeight = rowHeight * MainCanvas.entries.length;
    }
    else if (type == 7)
    {
      byte rowSpacing = 5;
      int rowHeight = textRenderer.lineHeight << 1;
      rowHeight += textRenderer.lineSpacing;
      rowHeight += 4;
      rowHeight += rowSpacing;
      // Type 7 always lays out six rows, and the spacing after the last row is removed.
      contentHeight = rowHeight * 6;
      contentHeight -= rowSpacing;
    }
    else if (type == 8 || type == 9)
    {
      byte rowSpacing = 5;
      int rowHeight = textRenderer.lineHeight;
      rowHeight += 4;
      rowHeight += rowSpacing;
      contentHeight = rowHeight * 6;
      contentHeight -= rowSpacing;
    }
    else
    {
      // Only the plain-text types wrap their text into lines. The table types leave lines null,
      // and scrollDown relies on that to stop.
      lines = textRenderer.wrapLines(text, clipWidth);
      // n lines take n line heights and n - 1 gaps. For example, 5 lines of height 12 with spacing
      // 2 give 68.
      contentHeight = lines.length * (textRenderer.lineHeight + textRenderer.lineSpacing);
      contentHeight -= textRenderer.lineSpacing;
    }

    scrollDirection = -1;
    scrollable = contentHeight > clipHeight;
    // Counts the whole text rows that fit. paint draws one more row to cover a row cut off by
    // scrolling.
    visibleRows = clipHeight / (textRenderer.lineHeight + textRenderer.lineSpacing);

      switch (type) {
          case 4:
              // leave room for the input box below the text
              clipY += clipHeight - contentHeight - 16 - 8 >> 1;
              inputY = clipY + contentHeight + 8;
              return;

          case 6:
          case 7:
          case 8:
          case 9:
              if (!scrollable)
                  clipY += clipHeight - contentHeight >> 1;
              break;
      }

  }

  private static int indexAt(int idx)
  {
    // Returns the entrant index held at standings position idx; phases 8 and 9 list their rows in
    // this order.
    return MainCanvas.standings[idx];
  }

  // Swaps the selected character's index with index 0
  private static int swapWithDefault(int value)
  {
    // With selectedCharacter 3, the value 3 maps to 0, 0 maps to 3, and other values are
    // unchanged. The name texts at 78 plus this value then give entrant 0 the selected character's
    // name without that name appearing twice.
    if (value == MainCanvas.selectedCharacter)
    {
      return 0;
    }

    if (value == 0)
    {
      return MainCanvas.selectedCharacter;
    }
    return value;
  }

  private static int indexOf(int[] array, int target)
  {
    // Linear search that returns the first position holding target, or -1 when target is absent.
    // Phase 7 uses it to invert placings, finding the entrant that holds a given place.
    for (int i = 0; i < array.length; i++)
    {
      if (array[i] == target)
      {
        return i;
      }
    }
    return -1;
  }

  public final void paint(Graphics context)
  {
    // Draws in layers: background, a phase-specific header or table, clipped body text, the mode 3
    // input box, scroll markers and softkeys. The full-screen clip is restored between layers
    // because headers and tables set their own clips.
    context.setClip(0, 0, 208, 208);

      switch (phase) {
          case 0:
              // setColor ignores the top byte, so phase 0 clears the screen to black.
              context.setColor(0xFF000000);
              context.fillRect(0, 0, 208, 208);
              break;

          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
              MainCanvas.drawBackground(context);
              break;
      }

    if (phase == 10)
    {
      // Anchor 3 centres the image on the point. As update counts slideOffset down, the image
      // moves from x 154 to the centre.
      context.drawImage(MainCanvas.slideImage, slideOffset + 104, 104, 3);
    }

    if (phase == 12)
    {
      drawIntro(context);
      // Anchor 36 is bottom-left, so the footer's bottom edge lands on the top of the softkey bar.
      context.drawImage(MainCanvas.footerImage, 0, 208 - MainCanvas.softkeyBarImage.getHeight(), 36);
    }

    if (title != null && !title.equals(""))
    {
        // Phases 2, 3 and 5 take the image-header branch further down; every other phase picks its
        // layout here.
        if (phase != 2 && phase != 3 && phase != 5) {
            if (phase != 3 && phase != 5) {
                // Phase 11 puts the title in the top line. Above the text area it draws a header
                // bar with the selected character's name, between two separators.
                if (phase == 11) {
                    context.setClip(0, 0, 208, 208);
                    textRenderer.drawString(context, title, 104, 0, 17);
                    int y = offsetY - MainCanvas.font.lineHeight - 6;
                    textRenderer.setStyle(0);
                    context.drawImage(MainCanvas.separatorImage, 0, y, 6);
                    context.drawImage(MainCanvas.bannerImage, 104, 19, 17);
                    context.drawRGB(MainCanvas.headerBarRgb, 0, 208, 0, y, 208, textRenderer.lineHeight + 6, true);
                    y += 3;
                    textRenderer.drawString(context, MainCanvas.texts[72 + MainCanvas.selectedCharacter], 104, y, 17);
                    y += 3 + textRenderer.lineHeight;
                    context.drawImage(MainCanvas.separatorImage, 0, y, 6);
                } else if (phase == 7) {
                    textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
                    context.setClip(clipX, clipY, clipWidth, clipHeight);
                    int y = clipY - scrollOffset;
                    // Rows follow finishing places: for place row, indexOf finds the entrant
                    // holding that place. firstValue is the result at place 0, so each later row
                    // shows its gap to that value.
                    int firstValue = MainCanvas.resultValues[indexOf(MainCanvas.placings, 0)];
                    for (int row = 0; row < MainCanvas.placings.length; row++) {
                        int actualRow = indexOf(MainCanvas.placings, row);

                        // Entrant 0 is highlighted with a box as tall as a type-7 row without its
                        // 5-pixel spacing.
                        if (actualRow == 0) {
                            context.setColor(0x999999);
                            context.fillRect(0, y, 208, 4 + (textRenderer.lineHeight << 1) + textRenderer.lineSpacing);
                            context.setColor(0xFFFFFF);
                            context.drawRect(0, y, 207, 4 + (textRenderer.lineHeight << 1) + textRenderer.lineSpacing - 1);
                        }

                        y += 2;
                        // Anchor 20 is top-left and 24 is top-right, so the gaps align right at x
                        // 203.
                        textRenderer.drawString(context, row + 1 + "", 5, y, 20);
                        textRenderer.drawString(context, MainCanvas.texts[78 + swapWithDefault(actualRow)], 25, y, 20);

                        y += textRenderer.lineHeight + textRenderer.lineSpacing;
                        textRenderer.setStyle(1);
                        textRenderer.drawString(context, MainCanvas.formatResult(MainCanvas.resultValues[actualRow]), 5, y, 20);
                        textRenderer.setStyle(0);

                        int difference = MainCanvas.resultValues[actualRow] - firstValue;
                        if (difference != 0) {
                            textRenderer.drawString(context, "+ " + MainCanvas.formatGap(difference), 203, y, 24);
                        }

                        // The row advance is 2 + (line + spacing) + (line + 2 + 5), which equals
                        // the type-7 row height the constructor uses.
                        y += textRenderer.lineHeight + 2 + 5;
                        textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
                    }
                } else if (phase == 8) {
                    int y = clipY;
                    textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
                    // Rows go in standings order and show the points each entrant won for its
                    // place. The column at x 130 plus slideOffset moves right during the slide
                    // that a key starts.
                    for (int row = 0; row < MainCanvas.totalPoints.length; row++) {
                        int actualRow = indexAt(row);
                        if (actualRow == 0) {
                            context.setColor(0x999999);
                            context.fillRect(0, y, 208, 4 + textRenderer.lineHeight);
                            context.setColor(0xFFFFFF);
                            context.drawRect(0, y, 207, 4 + textRenderer.lineHeight);
                        }
                        y += 2;
                        textRenderer.drawString(context, row + 1 + "\u00BA", 0, y, 20);
                        textRenderer.drawString(context, MainCanvas.texts[78 + swapWithDefault(actualRow)], 25, y, 20);
                        textRenderer.setStyle(1);
                        // placePoints is indexed by the entrant's place, so an entrant whose
                        // placing is 0 shows placePoints[0].
                        textRenderer.drawString(context, "+" + MainCanvas.placePoints[MainCanvas.placings[actualRow]], 130 + slideOffset, y, 20);
                        textRenderer.setStyle(0);
                        y += textRenderer.lineHeight + 2 + 5;
                    }
                } else if (phase == 9) {
                    int y = clipY;
                    textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
                    // Phase 9 shows accumulated totals in standings order. Its column starts at x
                    // 180 and settles at 129 as slideOffset falls from 50 to -1.
                    for (int row = 0; row < MainCanvas.standings.length; row++) {
                        int actualRow = indexAt(row);
                        if (actualRow == 0) {
                            context.setColor(0x999999);
                            context.fillRect(0, y, 208, 4 + textRenderer.lineHeight);
                            context.setColor(0xFFFFFF);
                            context.drawRect(0, y, 207, 4 + textRenderer.lineHeight);
                        }
                        y += 2;
                        textRenderer.drawString(context, row + 1 + "\u00BA", 0, y, 20);
                        textRenderer.drawString(context, MainCanvas.texts[78 + swapWithDefault(actualRow)], 25, y, 20);
                        textRenderer.setStyle(1);
                        textRenderer.drawString(context, " " + MainCanvas.totalPoints[actualRow], 130 + slideOffset, y, 20);
                        textRenderer.setStyle(0);
                        y += textRenderer.lineHeight + 2 + 5;
                    }
                } else if (phase == 6) {
                    int y = clipY - scrollOffset;
                    // This cell height must equal the type-6 row height used by the constructor
                    // and scrollDown.
                    int cellHeight = textRenderer.lineHeight << 1;
                    cellHeight += 2;
                    cellHeight += 3;
                    cellHeight += 3;
                    cellHeight += MainCanvas.separatorImage.getHeight();
                    for (int row = 0; row < MainCanvas.entries.length; row++) {
                        // The entry whose rank equals currentRank gets a grey band with separators
                        // above and below it.
                        if (MainCanvas.currentRank == MainCanvas.entries[row].rank) {
                            context.setColor(0xAAAAAA);
                            context.fillRect(0, y, 208, cellHeight);
                            context.drawImage(MainCanvas.separatorImage, 0, y, 6);
                        }
                        y += MainCanvas.separatorImage.getHeight();
                        // The first line shows the rank on the left and the name right-aligned;
                        // the second shows the detail and the score.
                        textRenderer.drawString(context, String.valueOf(MainCanvas.entries[row].rank), clipX + 5, y, 20);
                        textRenderer.drawString(context, MainCanvas.entries[row].name, (clipX + clipWidth) - 5, y, 24);

                        y += textRenderer.lineHeight + 2;
                        y += 3;
                        textRenderer.drawString(context, MainCanvas.entries[row].detail, clipX + 5, y, 20);
                        textRenderer.drawString(context, String.valueOf(MainCanvas.entries[row].score), (clipX + clipWidth) - 5, y, 24);

                        y += textRenderer.lineHeight + 3;
                        if (MainCanvas.currentRank == MainCanvas.entries[row].rank) {
                            context.drawImage(MainCanvas.separatorImage, 0, y, 6);
                        }
                    }
                } else if (title != null) {
                    textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
                }
            } else {
                textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
            }
        } else {
            context.setClip(0, 0, 208, 208);
            // The bar sits just above the text area, because the constructor set offsetY to this y
            // plus one line and 6 pixels.
            int y = offsetY - MainCanvas.font.lineHeight - 6;
            textRenderer.setStyle(0);
            context.drawImage(MainCanvas.separatorImage, 0, y, 6);
            context.drawRGB(MainCanvas.headerBarRgb, 0, 208, 0, y, 208, textRenderer.lineHeight + 6, true);
            y += 3;
            if (phase != 11) {
                if (phase == 2) {
                    textRenderer.drawString(context, MainCanvas.texts[40], 104, y, 17);
                } else if (phase == 3) {
                    textRenderer.drawString(context, MainCanvas.texts[40], 104, y, 17);
                } else if (phase == 5) {
                    textRenderer.drawString(context, MainCanvas.texts[72 + MainCanvas.selectedCharacter], 104, y, 17);
                }
            }
            y += 3 + textRenderer.lineHeight;
            context.drawImage(MainCanvas.separatorImage, 0, y, 6);

            if (phase == 3) {
                // Phase 3 shows the current 3D model. Arrows point only toward existing
                // neighbours: left while modelIndex is above 0, right while it is below 2.
                drawTransition(context, false);
                context.setClip(0, 0, 208, 208);
                int slideDuration = 40;

                if (MainCanvas.modelIndex > 0) {
                    if (-1 != MainCanvas.arrowSprite.drawAnimated(context, 1, animX, 15, 48, (byte) 0, false)) {
                        animX += slideDuration;
                    }

                }
                if (MainCanvas.modelIndex < 2) {
                    if (-1 != MainCanvas.arrowSprite.drawAnimated(context, 0, animX, 193, 48, (byte) 0, false)) {
                        animX += slideDuration;
                    }

                }


            } else {
                int anchor;
                if (phase == 5) {
                    drawTransition(context, true);

                    if (MainCanvas.selectedCharacter > 0) {
                        // Phase 5 arrows follow selectedCharacter within 0..5. Their y is half of
                        // 22 plus the image height, because the shift applies after the addition.
                        MainCanvas.arrowSprite.drawFrame(context, 1, animX, 15, 22 + MainCanvas.characterImages[MainCanvas.selectedCharacter].getHeight() >> 1, (byte) 0);
                    }
                    if (MainCanvas.selectedCharacter < 5) {
                        MainCanvas.arrowSprite.drawFrame(context, 0, animX, 193, 22 + MainCanvas.characterImages[MainCanvas.selectedCharacter].getHeight() >> 1, (byte) 0);
                    }

                    anchor = 20;
                    // Anchor 20 places the character image top-left at (30, 22); the other images
                    // use anchor 17, centred at x 104.
                    context.drawImage(MainCanvas.characterImages[MainCanvas.selectedCharacter], 30, 22, anchor);
                } else {
                    Image image;
                    if (phase == 2) {
                        image = MainCanvas.titleImages[MainCanvas.titleImageIndex];
                    } else {
                        image = MainCanvas.bannerImage;
                    }
                    anchor = 17;
                    context.drawImage(image, 104, 22, anchor);
                }
            }
            MainCanvas.titleImages[0].getHeight();
            textRenderer.drawText(context, title, 0, 3, 208, 10, 3);
        }
    }

    // Body text is confined to the clip rectangle computed in the constructor.
    context.setClip(clipX, clipY, clipWidth, clipHeight);

    if (text != null)
    {
      switch (mode)
      {
        case 0:
        case 1:
        case 2:
        {
          if (scrollable)
          {
            textRenderer.drawLines(context, text, lines, clipX, clipY - scrollOffset %
                    (textRenderer.lineHeight + textRenderer.lineSpacing), clipWidth, 1, scrollOffset /
                    (textRenderer.lineHeight + textRenderer.lineSpacing), visibleRows + 1);
          }
          else
          {
            textRenderer.drawText(context, text, clipX, clipY, clipWidth, clipHeight, 3);
            break;
          }
          break;
        }

        case 3:
        {
          textRenderer.drawText(context, text, clipX, clipY, clipWidth, clipHeight, 17);
          break;
        }
      }
    }

    context.setClip(0, 0, 208, 208);

    switch (mode)
    {
      case 3:
        // text input box
        context.drawRect(4, inputY, 199, 15);
        // The 200 x 16 box shows the typed text once at least one character exists.
        if (MainCanvas.input.textBuffer.length() > 0)
        {
          textRenderer.drawText(context, MainCanvas.input.textBuffer.toString(), 4, inputY, 200, 16, 3);
        }
        break;
    }

    if (scrollable)
    {
      // scroll markers above and below the text
      context.setColor(0xFF0000);
      // Draws two triangles 5 rows tall, centred on x 104, with widths 10, 8, 6, 4 and 2. The top
      // one narrows upward from top + 4 and the bottom one narrows downward from bottom - 5. For i
      // = 0 the line runs from x 99 to 108.
      for (int i = 0; i < markerHeight; i++)
      {
        int j = markerWidth - 2 * i;
        context.drawLine(208 - j >> 1, top + markerHeight - i - 1,
                (208 - j >> 1) + j - 1, top + markerHeight - i - 1);
        context.drawLine(208 - j >> 1, bottom - markerHeight + i,
                (208 - j >> 1) + j - 1, bottom - markerHeight + i);
      }

    }

    if (mode != 2)
    {
      // Mode 2, the screen used while waiting on a thread, shows no softkeys.
      MainCanvas.drawSoftkeys(context, flags);
    }
  }

  public static int runInteractive(int mode, int type, char[] text, char[] header, TextRenderer renderer, MainCanvas game, int flags)
  {
    // Builds the screen and blocks in runLoop until a key or an animation ends it. It then returns
    // result, which stays 0 unless mode 1 or phases 3 and 5 set it.
    game.activeScreen = new GameScreen(mode, type, text, header, renderer, game, flags);

    game.activeScreen.runLoop();

    int output = game.activeScreen.result;

    game.activeScreen = null;
    System.gc();

    return output;
  }

  public static String runForText(char[] text, char[] title, TextRenderer renderer, MainCanvas game, int mode, int flags)
  {
    // Text input is switched on with the caller's flags, and the buffer is emptied so an earlier
    // entry does not reappear. The screen is always mode 3, type 4, starting with flags 4.
    MainCanvas.input.setTextInput(true, flags);

    if (MainCanvas.input.textBuffer.length() > 0)
      MainCanvas.input.textBuffer.delete(0, MainCanvas.input.textBuffer.length());

    game.activeScreen = new GameScreen(3, 4, text, title, renderer, game, 4);
    game.activeScreen.runLoop();

    MainCanvas.input.setTextInput(false, 0);
    game.activeScreen = null;
    System.gc();

    // The buffer is read after input is switched off. When the user deleted past an empty buffer
    // to leave, this is the empty string.
    return MainCanvas.input.textBuffer.toString();
  }

  public static void runWithThread(char[] text, char[] title, TextRenderer renderer, Thread thread, MainCanvas game) throws Exception
  {

    // Paints the waiting screen once, then blocks on thread.join with no loop. No keys or
    // animation are handled until the thread ends.
    game.activeScreen = new GameScreen(2, 1, text, title, renderer, game, -1);

    game.repaint();
    game.serviceRepaints();

    thread.join();

    game.activeScreen = null;
    System.gc();
  }

  private static void drawIntro(Graphics g)
  {
    // Renders the intro model at offset (0, -75, 2800), rotated about the axis (0, 4096, 0) by
    // spinAngle. Any exception prints "Error", and the frame goes on without the model.
    g.setClip(0, 0, 208, 208);

    Renderer3D.begin(g);
    Renderer3D.setDistance(2000);

    try
    {
      MainCanvas.introModel.transform.reset();
      MainCanvas.introModel.transform.translate(0, -75, 2800);
      MainCanvas.introModel.transform.rotate(0, 4096, 0, spinAngle);

      MainCanvas.introModel.render();
      Renderer3D.flush();
    }
    catch (Exception e)
    {
      System.out.println("Error");
    }

  }

  private static void drawTransition(Graphics g, boolean showCharacter)
  {
    // With showCharacter set, the character model is placed at (-70, 30, 1300). Otherwise
    // models[modelIndex] is placed at (0, 50, 1300). Both spin by spinAngle.
    g.setClip(0, 0, 208, 208);

    Renderer3D.begin(g);
    Renderer3D.setDistance(2000);

    try
    {
      if (showCharacter)
      {
        Model3D scene = MainCanvas.characterModel;
        MainCanvas.characterModel.transform.reset();
        MainCanvas.characterModel.transform.translate(-70, 30, 1300);
        MainCanvas.characterModel.transform.rotate(0, 4096, 0, spinAngle);

        scene.draw();
        Renderer3D.flush();
      }
      else
      {
        MainCanvas.models[MainCanvas.modelIndex].transform.reset();
        MainCanvas.models[MainCanvas.modelIndex].transform.translate(0, 50, 1300);
        MainCanvas.models[MainCanvas.modelIndex].transform.rotate(0, 4096, 0, spinAngle);
        MainCanvas.models[MainCanvas.modelIndex].draw();
        Renderer3D.finish();
      }
    }
    catch (Exception e)
    {
      System.out.println("Error");
    }

  }

  private void update()
  {
      // One 40 ms step: it advances the rotation and elapsed time, the phase slides, continuous
      // scrolling and the mode 3 flags.
      spinAngle += 10;
      elapsedMs += 40;

      // Phase 8: after a key sets slideOffset to 0, it rises by 2 per step. The screen closes once
      // the offset passes 50, which takes 26 steps, about 1.04 s.
      if (slideOffset != -1 && phase == 8)
      {
          slideOffset += 2;

          if (slideOffset > 50)
          {
              running = false;
          }

      }
      else if (slideOffset != -1 && phase == 9)
      {
          // Phase 9 slides left from 50 toward a floor of -1: 50, 48, ... 0, then -2, which is
          // clamped to -1.
          slideOffset -= 2;
          if (slideOffset < -1)
          {
              slideOffset = -1;
          }

      }
      else if (slideOffset >= 0 && phase == 10)
      {
          // Phase 10 reaches the centre after 25 steps and stays at 0.
          slideOffset -= 2;
          if (slideOffset <= 0)
          {
              slideOffset = 0;
          }
      }

      // A held scroll direction keeps scrolling 2 pixels per step until processKeys sees the next
      // key event.
      if (scrollable)
      {
          if (scrollDirection == 1)
          {
              scrollUp();
          }
          else if (scrollDirection == 2)
          {
              scrollDown();
          }
      }

      if (mode == 3)
      {
          // softkeys shown depend on how much text was typed
          if (MainCanvas.input.textBuffer.length() == 0)
          {
              // Of these values, only 9 has bit 1, so processKeys accepts a confirm in mode 3 only
              // after 3 or more characters are typed.
              flags = 4;
          }
          else if (MainCanvas.input.textBuffer.length() < 3)
          {
              flags = 8;
          }
          else if (MainCanvas.input.textBuffer.length() >= 3)
          {
              flags = 9;
          }

      }
  }

  private void processKeys()
  {
    // Drains every queued key event. Characters 50, 56, 53, 52 and 54 are the ASCII digits 2, 8,
    // 5, 4 and 6, handled like codes 5, 6, 0/2, 3 and 4 respectively.
    if (MainCanvas.input == null)
      return;

    while (MainCanvas.input.hasKeys)
    {
      // Each event cancels continuous scrolling first. A scroll key then sets the direction again
      // and scrolls one step at once.
      scrollDirection = -1;
      char lastChar = MainCanvas.input.nextKey();

      switch (MainCanvas.input.eventType)
      {
        case 0:
          switch (lastChar)
          {
            case 5:
            case 50:
              if (scrollable)
              {
                scrollDirection = 1;
                scrollUp();
              }
              break;

            case 6:
            case 56:
              if (scrollable)
              {
                scrollDirection = 2;
                scrollDown();
              }
              break;

            // Key 1: mode 0 closes only when flag bit 4 is set, mode 1 returns 2, and mode 3
            // deletes a character.
            case 1:
              switch (mode)
              {
                case 0:
                {
                  if ((flags & 4) == 4)
                  {
                    running = false;
                  }
                  break;
                }

                case 1:
                {
                  result = 2;
                  running = false;
                  break;
                }

                case 3:
                {
                  deleteLastChar();

                  break;
                }
              }

              break;

            case 0:
            case 53:
            case 2:
              switch (mode)
              {
                case 0:
                {
                  // In phase 8, select starts the slide at 0. If the slide is already running, it
                  // jumps to 50 so that update closes the screen on the next step.
                  if (phase == 8)
                  {
                    if (slideOffset != -1)
                      slideOffset = 50;
                    else
                      slideOffset = 0;
                  }
                  else if ((flags & 1) == 1)
                  {
                    running = false;
                  }
                  break;
                }

                case 1:
                {
                  result = 1;
                  running = false;
                  break;
                }

                case 3:
                {
                  if ((flags & 1) == 1)
                    running = false;
                }
              }

              break;

            case 52:
            case 3:
            {
              // Left and right respond only on phases 3 and 5, returning 3 for left and 4 for
              // right.
              if ((phase == 3) ||
              (phase == 5))
              {
                result = 3;
                running = false;
              }

              break;
            }

            case 54:
            case 4:
            {
              if ((phase == 3) ||
              (phase == 5))
              {
                result = 4;
                running = false;
              }

              break;
            }

            case 9:
            {
              deleteLastChar();
            }
          }

          break;

        case 1:
          // Event type 1 ends continuous scrolling.
          scrollDirection = -1;
      }

    }

    // Marks the pending event as consumed after the queue is drained.
    MainCanvas.input.eventType = -100;
  }

  private void deleteLastChar()
  {
    // Removes the last typed character. On an empty buffer it ends the loop instead, so deleting
    // past empty leaves the text screen.
    if (MainCanvas.input.textBuffer == null)
      return;

    if (MainCanvas.input.textBuffer.length() > 0)
    {
      MainCanvas.input.textBuffer.deleteCharAt(MainCanvas.input.textBuffer.length() - 1);
    }
    else
    {
      running = false;
    }
  }

  private void scrollDown()
  {
    // Adds 2 pixels, then clamps to the content overflow. Phases 7 and 6 clamp to their table
    // height minus clipHeight, then return because lines is null. Text screens clamp to the rows
    // beyond visibleRows; for example, 20 lines, 12 visible and a step of 14 allow at most 112.
    scrollOffset += 2;
      int rowHeight;
      if (phase == 7)
    {
      rowHeight = textRenderer.lineHeight << 1;
      rowHeight += textRenderer.lineSpacing;
      rowHeight += 4;
      rowHeight += 5;
      int totalHeight = rowHeight * 6;
      totalHeight -= 5;

      if (scrollOffset >= totalHeight - clipHeight)
      {
        scrollOffset = totalHeight - clipHeight;
      }
    }
      else if (phase == 6)
    {
      rowHeight = (textRenderer.lineHeight << 1) + 2 + 3 + 3 + MainCanvas.separatorImage.getHeight();
      if (scrollOffset >= rowHeight * MainCanvas.entries.length - clipHeight)
      {
        scrollOffset = rowHeight * MainCanvas.entries.length - clipHeight;
      }
    }

      if (lines == null)
    {
      return;
    }

    rowHeight = lines.length - visibleRows;
    rowHeight *= textRenderer.lineHeight + textRenderer.lineSpacing;
    if (scrollOffset >= rowHeight)
    {
      scrollOffset = rowHeight;
    }

  }

  private void scrollUp()
  {
    // Moves back 2 pixels, never below 0.
    scrollOffset -= 2;
    if (scrollOffset < 0)
    {
      scrollOffset = 0;
    }

  }

  private void runLoop()
  {
    // Input is cleared before and after the loop, so keys from another screen are not handled
    // here.
    MainCanvas.input.clear();
    MainCanvas.lastFrameTime = System.currentTimeMillis();
    MainCanvas.frameAccumulator = 0;
    running = true;

    while (running)
    {
      // needsRepaint is set only when an update step ran. A 95 ms delta runs two steps and carries
      // 15 ms; exactly 40 ms waits for the next pass. A step that clears running skips the
      // remaining steps.
      MainCanvas.needsRepaint = false;

      // fixed 40 ms update steps
      for (MainCanvas.frameAccumulator += MainCanvas.frameDelta(); MainCanvas.frameAccumulator > 40 && running; MainCanvas.frameAccumulator -= 40)
      {
        MainCanvas.needsRepaint = true;
        update();
      }

      if (MainCanvas.needsRepaint)
      {
        game.repaint();
        game.serviceRepaints();
      }

      try
      {
        // The 5 ms sleep yields between passes. Keys are handled after drawing, so their effect
        // appears with the next repaint.
        Thread.sleep(5L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }

      processKeys();
    }

    MainCanvas.input.clear();
  }

}
