/*
 * Shows a modal full-screen panel of text, ranked lists or a text field, and blocks the caller
 * until the user closes it. Each static entry point builds a panel and stores it in
 * canvas.textPanel. show and inputText then run runLoop, which alternates fixed 40 ms update
 * steps, repaints and key handling until running becomes false; showWhileRunning paints once and
 * waits for a worker thread instead. The constructor lays out the panel area by kind and decides
 * whether the content scrolls, and paint draws the background, header, rows or wrapped text, the
 * input box, scroll arrows and softkey flags. kind, listOffset, sliderX and the animation counters
 * are static, so the most recently built panel sets them for every panel.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {
	/**
	 * Mode 0 closes through softkey flags, mode 1 closes with action 1 or 2, mode 2 draws no
	 * softkey flags, and mode 3 edits text in an input box.
	 */
	public int mode = 0;
	/**
	 * Static and overwritten by each constructor, so paint and update always follow the most
	 * recently built panel.
	 */
	public static int kind = 0;
	public BitmapFont font;
	public char [] text = new char[0];
	/**
	 * Line breaks from font.wrap. It stays null for kinds 6 to 9 and for kinds 10 and 12, which
	 * return before wrapping, and scrollDown checks for that.
	 */
	public short[][] lines;
	public GameCanvas canvas;
	public char[] title = new char[0];
	private boolean running;
	public int marginX = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;
	public int contentTop = 0;
	public int contentBottom = 0;
	public int highlightWidth = 0;
	public int arrowSize = 0;
	/**
	 * The content rectangle is the clip for the body; footerY is the top of the input box in kind
	 * 4.
	 */
	public int contentLeft = 0, contentY = 0, contentWidth = 0, contentHeight = 0, footerY = 0;
	/**
	 * Value returned by show: 0 unless a key sets 1 or 2 in mode 1, or 3 or 4 on kinds 3 and 5.
	 */
	public int action = 0;
	/**
	 * -1 means no scroll, 1 up, 2 down; update repeats the scroll each step until the next input
	 * event resets it.
	 */
	public int scrollDir = -1;
	public boolean scrollable = false;
	public int scrollOffset = 0;
	/**
	 * Holds the number of whole text lines that fit in contentHeight, not a page count.
	 */
	public int pagesVisible = 0;
	/**
	 * Bit value 1 allows the confirm keys to close, bit value 4 lets key code 1 close in mode 0.
	 */
	public int  flags;
	/**
	 * Horizontal shift of the points column on kinds 8 and 9 and of the image on kind 10. At 50
	 * the right-aligned column sits at x 178, off screen; at -1 it rests at x 127.
	 */
	public static int listOffset;
	/**
	 * Animation time for the arrow sprites, advanced by 40 on each frame an arrow reports drawing.
	 */
	public static long sliderX = 0;
	/**
	 * Angle for the 3D model rotation, advanced by 10 per update step.
	 */
	public static int animClock = 0x1000;
	public static int animPhase = 0;

	/**
	 * Returns the entry placed k-th, as stored in GameCanvas.placings.
	 */
	private static int placedAt(int index)
	{
		return GameCanvas.placings[index];
	}

	// Swaps the selected index with 0 so the selection is listed first.
	private static int mapIndex(int index)
	{
		if (index == GameCanvas.selectedChampionship)
		{return 0;}
		if (index == 0)
		{return GameCanvas.selectedChampionship;}
		return index;
	}

	/**
	 * Linear search for the first position holding value, or -1 if none; indexOf({2, 0, 1}, 0)
	 * returns 1.
	 */
	private static int indexOf(int[] values, int value)
	{
		int i = 0;
		for (;;)
		{
			if (i >= values.length)
			{return -1;}
			if (values[i] == value)
			{break;}
			i++;
		}
		return i;
	}

	private TextPanel(int panelMode, int panelKind, char[] panelText, char[] panelTitle, BitmapFont panelFont, GameCanvas panelCanvas, int panelFlags) {
		mode = panelMode;
		kind = panelKind;
		text = panelText;
		title = panelTitle;
		// The byte cast keeps only the low eight bits; -1 stays -1, so every flag bit is set.
		flags = (byte) panelFlags;
		this.font = panelFont;
		this.canvas = panelCanvas;
		
		// Layout of the panel area depends on the screen kind.
		switch (panelKind)
		{
		// Full width with the bottom 20 pixels left free.
		case 0: 
			marginX = 0;
			top = 0;
			width = (128 - 2 * marginX);
			height = (160 - top - 20);
			break;
		case 1:
		case 4:
			// Below a 21 pixel title bar and above the bottom bar with a 6 pixel gap.
			height = (160 - 21 - (6 + GameCanvas.bottomBarImage.getHeight()));
			top = 21;
			marginX = 0;
			width = (128 - 2 * marginX);
			break;
		case 2: 
			// Below the circuit image and a header strip one menu line plus 6 pixels tall.
			height = (160 - 21 - GameCanvas.cirImages[GameCanvas.selectedLevel].getHeight() - 6 - (GameCanvas.menuFont.lineHeight + 6) - GameCanvas.bottomBarImage.getHeight());
			top = (21 + GameCanvas.cirImages[GameCanvas.selectedLevel].getHeight() + 6 + (GameCanvas.menuFont.lineHeight + 6));
			marginX = 0;
			width = (128 - 2 * marginX);
			break;
		case 3: 
			height = (160 - 72 - (GameCanvas.menuFont.lineHeight + 6) - GameCanvas.bottomBarImage.getHeight());
			top = (72 + (GameCanvas.menuFont.lineHeight + 6 ));
			
			marginX = 0;
			width = (128 - 2 * marginX);
			break;
		case 5: 
			height = (160 - (21 + GameCanvas.riderImages[0].getHeight() + 6 + GameCanvas.menuFont.lineHeight + 6) - GameCanvas.bottomBarImage.getHeight());
			top = (21 + GameCanvas.riderImages[0].getHeight() + 6 + (GameCanvas.menuFont.lineHeight + 6));
			marginX = 0;
			width = (128 - 2 * marginX);
			break;
		case 7: 
		case 8: 
		case 9: 
		case 6: 
			height = (160 - 21 - (6 + GameCanvas.bottomBarImage.getHeight()));
			top = 21;
			marginX = 0;
			width = (128 - 2 * marginX);
			break;
		// Returns before the content fields and listOffset are set, so the content fields stay 0
		// and listOffset keeps the value left by the previous panel.
		case 10:
		   return;
		case 11: 
			height = (160 - 15 - GameCanvas.logoImage.getHeight() - (GameCanvas.menuFont.lineHeight + 6) - GameCanvas.bottomBarImage.getHeight());
			top = (15 + GameCanvas.logoImage.getHeight() + (GameCanvas.menuFont.lineHeight + 6));
			marginX = 0;
			width = (128 - 2 * marginX);
			
			break;
		case 12: 
			
			return;
		}
		// Kind 9 starts its column off screen and slides it in; kind 8 starts it in place.
		listOffset = 50;
		if (panelKind == 8) {
			listOffset = -1;
		}

		// A 2 pixel inner margin, then an arrow strip of arrowSize plus 2 at top and bottom. With
		// top 21 and height 100: contentTop 23, contentBottom 119, contentY 30, contentHeight 82.
		this.contentTop = (this.top + 2);
		this.contentBottom = (this.top + this.height - 2);
		this.arrowSize = 5;
		this.highlightWidth = (2 * this.arrowSize);

		this.contentLeft = (this.marginX + 2);
		this.contentY = (this.contentTop + this.arrowSize + 2);
		this.contentWidth = (this.width - 4);
		this.contentHeight = (this.height - 4 - 2 * this.arrowSize - 4);

		int totalHeight = 0;
		if (panelKind == 6)
		{
		      // Must match paint's kind 6 row: separator, two text lines and gaps of 5 and 3
		      // pixels.
		      int rowHeight = 2 * font.lineHeight + 2 + 3 + 3 + GameCanvas.separatorImage.getHeight();
	          int rowCount = GameCanvas.scores.length;
	          totalHeight = rowHeight * rowCount;
		}
		else if (panelKind == 7)
		{
          // Must match paint's kind 7 row advance; six rows, less the trailing 2 pixel gap.
          int rowHeight = 2 * font.lineHeight + font.lineSpacing + 4 + 2;
          totalHeight = rowHeight * 6 - 2;
		}
	else if ((panelKind == 8) || (panelKind == 9))
	{
          // Kinds 8 and 9 advance 2 plus lineHeight plus 4 per row and always lay out six rows.
          int rowHeight = font.lineHeight + 4 + 2;
          totalHeight = rowHeight * 6 - 2;
	}
		else
		{
          // With 5 lines, lineHeight 10 and lineSpacing 2 the height is 5 * 12 - 2 = 58.
          lines = font.wrap(panelText, this.contentWidth);
          int lineStep = font.lineHeight + font.lineSpacing;
          totalHeight = lines.length * lineStep - font.lineSpacing;
		}
		this.scrollDir = -1;
		if (totalHeight > this.contentHeight) {
			// Only ever set to true; scroll arrows and key scrolling depend on it.
			this.scrollable = true;
		}


		// With contentHeight 82 and a 12 pixel line step, 6 lines fit.
		this.pagesVisible = (this.contentHeight / (this.font.lineHeight + this.font.lineSpacing));


		switch (panelKind) {
		case 4: 
			// Leaves room below the text for the input field.
			this.contentY += (this.contentHeight - totalHeight -16 -8 >> 1);
			this.footerY = (this.contentY + totalHeight + 8);
			break;
		case 7: 
		case 8: 
		case 9: 

			// Only content that fits is centred; scrollable content stays top-aligned.
			if (this.scrollable) break;
			this.contentY += (this.contentHeight - totalHeight >> 1); 


			break;
		case 6: 

			if (this.scrollable) {
				break;
			}
			this.contentY += (this.contentHeight - totalHeight >> 1);


			break;
		}
	}

	/**
	 * Draws in layers: background, title area per kind, body clipped to the content rectangle,
	 * input box, scroll arrows, then softkey flags.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, 128, 160);


		if (kind == 0) {
			// 0xFF000000 as RGB is black.
			g.setColor(-16777216); g.fillRect(0, 0, 128, 160);
		} else if ((kind == 2) || (kind == 3) || (kind == 5) || (kind == 1) || (kind == 7) || (kind == 8) || (kind == 9) || (kind == 10) || (kind == 11) || (kind == 12) || (kind == 6) || (kind == 4))
		{
			GameCanvas.drawBackground(g);
		}


		// Anchor 3 centres the image, shifted right by listOffset.
		if (kind == 10) { g.drawImage(GameCanvas.npImage, 64 + listOffset, 80, 3);
		}


		if (kind == 12) {
			showIntro(g);
			g.drawImage(GameCanvas.pImage, 0, 160 - GameCanvas.bottomBarImage.getHeight(), 36);
		}


		if ((title != null) && (!title.equals(""))) {
			if ((kind == 2) || (kind == 3) || (kind == 5)) {
				g.setClip(0, 0, 128, 160);
				int i = top - (GameCanvas.menuFont.lineHeight + 6);

				font.setStyle(0);
				g.drawImage(GameCanvas.separatorImage, 0, i, 6);
				// Blends rows of frameBuf over the header strip, with scan length 128 and alpha
				// processing on.
				g.drawRGB(GameCanvas.frameBuf, 0, 128, 0, i, 128, font.lineHeight + 6, true);

				i += 3;

				if (kind == 11)
					;
				else if (kind == 2) {
					font.drawText(g, GameCanvas.texts[40], 64, i, 17);
				} else if (kind == 3) {
					font.drawText(g, GameCanvas.texts[40], 64, i, 17);
				} else if (kind == 5) {
					font.drawText(g, GameCanvas.texts[72 + GameCanvas.selectedChampionship], 64, i, 17);
				}
				i += (3 + font.lineHeight);

				g.drawImage(GameCanvas.separatorImage, 0, i, 6);

				if (kind == 3) {
					showTransition(g, false);
					g.setClip(0, 0, 128, 128);
					// Arrows show only when another cup exists on that side, for selectedCup from
					// 0 to 2.
					if ((GameCanvas.selectedCup > 0) && (GameCanvas.arrowMenu.drawFrame(g, 1, sliderX, 15, 33, (byte) 0, false) != -1)) {
						sliderX += 40l;
					}
					if ((GameCanvas.selectedCup < 2) && (GameCanvas.arrowMenu.drawFrame(g, 0, sliderX, 113, 33, (byte) 0, false) != -1)) {
						sliderX += 40l;
					}

				}
				else if (kind == 5) {
					showTransition(g, true);

					if (GameCanvas.selectedChampionship > 0) {
						// The shift applies to 21 plus the image height together, since + binds
						// tighter than >>.
						GameCanvas.arrowMenu.draw(g, 1, sliderX, 15, 21 + GameCanvas.riderImages[GameCanvas.selectedChampionship].getHeight() >> 1, (byte) 0);
					}
					if (GameCanvas.selectedChampionship < 5) {
						GameCanvas.arrowMenu.draw(g, 0, sliderX, 113, 21 + GameCanvas.riderImages[GameCanvas.selectedChampionship].getHeight() >> 1, (byte) 0);
					}
					g.drawImage(GameCanvas.riderImages[GameCanvas.selectedChampionship], 30, 21, 20);
				} else if (kind == 2) {
					g.drawImage(GameCanvas.cirImages[GameCanvas.selectedLevel], 64, 21, 17);
				} else {
					g.drawImage(GameCanvas.logoImage, 64, 21, 17);
				}
				GameCanvas.cirImages[0].getHeight();

				font.drawTextBox(g, title, 0, 3, 128, 10, 3);
			}
			else if (kind == 3) { font.drawTextBox(g, title, 0, 3, 128, 10, 3);
			} else if (kind == 5) { font.drawTextBox(g, title, 0, 3, 128, 10, 3);
			}
			else if (kind == 11)
			{
				g.setClip(0, 0, 128, 160);
	          font.drawText(g, title, 64, 0, 17);
	          int i = top - (GameCanvas.menuFont.lineHeight + 6);
	          font.setStyle(0);
	          g.drawImage(GameCanvas.separatorImage, 0, i, 6);

	          g.drawImage(GameCanvas.logoImage, 64, 15, 17);
	          g.drawRGB(GameCanvas.frameBuf, 0, 128, 0, i, 128, font.lineHeight + 6, true);

	          i += 3;
	          font.drawText(g, GameCanvas.texts[72 + GameCanvas.selectedChampionship], 64, i, 17);
	          i += (3 + font.lineHeight);
	          g.drawImage(GameCanvas.separatorImage, 0, i, 6);
	        }
	        else if (kind == 7) { font.drawTextBox(g, title, 0, 3, 128, 10, 3);

	          g.setClip(contentLeft, contentY, contentWidth, contentHeight);
	          int i = contentY - scrollOffset;

	          // Entry holding rank 0, the leader.
	          int leaderIndex = indexOf(GameCanvas.rankIndex, 0);
	          // rankIndex[i] == k means entry i placed k-th, so this is the entry in first place.
	          int leaderResult = GameCanvas.finishTimes[leaderIndex];

	          // Rows go in rank order: for rank k the entry m with that rank is found, and entry 0
	          // is highlighted.
	          for (int k = 0; k < GameCanvas.rankIndex.length; k++)
	          {

	            int m = indexOf(GameCanvas.rankIndex, k);

	            if (m == 0)
	            {
	              g.setColor(10066329);
	              g.fillRect(0, i, 128, 2 * font.lineHeight + 4 + font.lineSpacing);
	              g.setColor(16777215);
	              g.drawRect(0, i, 128 - 1, 2 * font.lineHeight + 4 + font.lineSpacing - 1);
	            }

	            i += 2;
	            font.drawText(g, k + 1 + "", 0 + 5, i, 20);
	            // mapIndex swaps entry 0 with the selected championship; with selectedChampionship
	            // 3, entry 0 shows texts[81] and entry 3 shows texts[78].
	            font.drawText(g, GameCanvas.texts[78 + mapIndex(m)], 0 + 5 + 20, i, 20);

	            i += font.lineHeight + font.lineSpacing;

	            font.setStyle(1);
	            font.drawText(g, GameCanvas.formatTime(GameCanvas.finishTimes[m]), 0 + 5, i, 20);
	            font.setStyle(0);

	            // Difference to the leader.
	            int n = GameCanvas.finishTimes[m] - leaderResult;
	            if (n != 0) {
	              // The leader's difference is 0, so its row shows no gap.
	              font.drawText(g, "+ " + GameCanvas.formatTimeShort(n), 123, i, 24);
	            }

	            i += font.lineHeight + 2 + 2;

	            font.drawTextBox(g, title, 0, 3, 128, 10, 3);
	          }
	        } else if (kind == 8)
	        {
	          // Kinds 8 and 9 ignore scrollOffset and draw from contentY.
	          int i = contentY;
	          font.drawTextBox(g, title, 0, 3, 128, 10, 3);

	          int j = 0;
	          for (int k = 0; k < GameCanvas.points.length; k++)
	          {

	            int m = placedAt(k);

	            if (m == 0)
	            {
	              g.setColor(10066329);
	              g.fillRect(0, i, 128, 4 + font.lineHeight);
	              g.setColor(16777215);
	              g.drawRect(0, i, 128 - 1, 4 + font.lineHeight);
	            }

	            i += 2;
	            font.drawText(g, k + 1 + "º", 0 + j, i, 20);
	            font.drawText(g, GameCanvas.texts[78 + mapIndex(m)], 0 + 5 + 20 + j, i, 20);
	            font.setStyle(1);
	            // Points awarded come from pointsTable at the entry's rank.
	            font.drawText(g, "+" + GameCanvas.pointsTable[GameCanvas.rankIndex[m]], 128 + listOffset, i, 24);
	            font.setStyle(0);

	            i += font.lineHeight + 2 + 2;
	          }
	        } else if (kind == 9)
	        {
	          int i = contentY;
	          font.drawTextBox(g, title, 0, 3, 128, 10, 3);

	          int j = 0;
	          for (int k = 0; k < GameCanvas.placings.length; k++)
	          {

	            int m = placedAt(k);

	            if (m == 0)
	            {
	              g.setColor(10066329);
	              g.fillRect(0, i, 128, 4 + font.lineHeight);
	              g.setColor(16777215);
	              g.drawRect(0, i, 128 - 1, 4 + font.lineHeight);
	            }

	            i += 2;
	            font.drawText(g, k + 1 + "º", 0 + j, i, 20);
	            font.drawText(g, GameCanvas.texts[78 + mapIndex(m)], 0 + 5 + 20 + j, i, 20);
	            font.setStyle(1);
	            font.drawText(g, " " + GameCanvas.points[m], 128 + listOffset, i, 24);
	            font.setStyle(0);

	            i += font.lineHeight + 2 + 2;
	          }
	        } else if (kind == 6) {
	          // Rows are offset by scrollOffset, and every row whose score equals scoreCount is
	          // highlighted.
	          int i = contentY - scrollOffset;
	  	    	int rowHeight = 2 * font.lineHeight + 2 + 3 + 3 + GameCanvas.separatorImage.getHeight();

	          for (int k = 0; k < GameCanvas.scores.length; k++) {
	            if (GameCanvas.scoreCount == GameCanvas.scores[k].score) {
	              g.setColor(11184810);
	              g.fillRect(0, i, 128, rowHeight);
	              g.drawImage(GameCanvas.separatorImage, 0, i, 6);
	            }
	            i += GameCanvas.separatorImage.getHeight();

	            font.drawText(g, GameCanvas.scores[k].score + "", contentLeft + 5, i, 20);
	            font.drawText(g, GameCanvas.scores[k].name, contentLeft + contentWidth - 5, i, 24);

	            i += (font.lineHeight + 2 + 3);
	            font.drawText(g, GameCanvas.scores[k].tag, contentLeft + 5, i, 20);
	            font.drawText(g, GameCanvas.scores[k].time + "", contentLeft + contentWidth - 5, i, 24);
	            i += (font.lineHeight + 3);

	            if (GameCanvas.scoreCount == GameCanvas.scores[k].score) {
	              g.drawImage(GameCanvas.separatorImage, 0, i, 6);
	            }
	          }
	        }
	        else if (title != null) {
				font.drawTextBox(g, title, 0, 3, 128, 10, 3);
			}
		}
		// The body is clipped to the content rectangle so scrolled lines do not cover the arrows.
		g.setClip(contentLeft, contentY, contentWidth, contentHeight);

	
		if (text != null) switch (mode) {
			case 0:
			case 1:
			case 2: 

			if (scrollable) {
				font.drawLines(g, text, lines, contentLeft,
						contentY - (scrollOffset % (font.lineHeight + font.lineSpacing)), contentWidth, 1, scrollOffset / (font.lineHeight + font.lineSpacing), pagesVisible + 1);
			}


			else
			{
				font.drawTextBox(g, text, contentLeft, contentY, contentWidth, contentHeight, 3);
			}

			break;
			case 3: 
			font.drawTextBox(g, text, contentLeft, contentY, contentWidth, contentHeight, 17);
			}

		g.setClip(0, 0, 128, 160);
		switch (mode) {
		case 3:
			// The input box is inset 4 pixels each side; drawRect with height 15 covers 16 rows.
			g.drawRect(4, footerY, 128 - 2 * 4 - 1, 15);
			if (GameCanvas.input.textBuffer.length() > 0) font.drawTextBox(g, GameCanvas.input.textBuffer.toString(), 4, footerY, 128 - 2 * 4, 16, 3);
			break;
		}
		
		
		// Scroll arrows above and below the content.
		if (scrollable) {
			g.setColor(16711680);
			// Each k narrows the line by 2 each side: with arrowSize 5, widths 10, 8, 6, 4, 2. The
			// top arrow is narrowest at contentTop and points up; the bottom one is narrowest at
			// contentBottom - 1 and points down.
			for (int k = 0; k < arrowSize; k++) {
				int lineWidth = highlightWidth - 2 * k;
				int l = 128 - lineWidth >> 1;
				g.drawLine(l, contentTop + arrowSize - k - 1, l + lineWidth - 1, contentTop + arrowSize - k - 1);
				g.drawLine(l, contentBottom - arrowSize + k, l + lineWidth - 1, contentBottom - arrowSize + k);
			}
		}

		if (mode != 2) { GameCanvas.drawFlags(g, flags);
		}
	}

	/**
	 * Renders the selection model, or the bike for selectedCup, 1300 units deep and rotated by
	 * animClock about (0, 4096, 0); exceptions are printed and swallowed so the 2D menu still
	 * draws.
	 */
	private static void showTransition(Graphics g, boolean showSelection) {
		g.setClip(0, 0, 128, 160);


		Renderer.bind(g);

		Renderer.setFarClip(2000);
		try
		{
			if (showSelection)
			{
				GameCanvas.selectionModel.node.identity();
				GameCanvas.selectionModel.node.translate(-70, 30, 1300);
				GameCanvas.selectionModel.node.rotate(0, 4096, 0, animClock);
				GameCanvas.selectionModel.render();
				Renderer.releaseTarget();
			}
			else {
				GameCanvas.bikeModels[GameCanvas.selectedCup].node.identity();
				GameCanvas.bikeModels[GameCanvas.selectedCup].node.translate(0, 50, 1300);
				GameCanvas.bikeModels[GameCanvas.selectedCup].node.rotate(0, 4096, 0, animClock);
				GameCanvas.bikeModels[GameCanvas.selectedCup].render();
				Renderer.releaseTarget();


			}


		}
		catch (Exception e)
		{
			System.out.println("Error");
		}
	}

	/**
	 * Same rendering for the intro model, 3000 units deep; errors are printed and ignored.
	 */
	private static void showIntro(Graphics g) {
		g.setClip(0, 0, 128, 160);


		Renderer.bind(g);

		Renderer.setFarClip(2000);
		
		try
		{
			GameCanvas.introModel.node.identity();
			GameCanvas.introModel.node.translate(0, 0, 3000);
			GameCanvas.introModel.node.rotate(0, 4096, 0, animClock);
			GameCanvas.introModel.render();
			Renderer.releaseTarget();
		}
		catch (Exception e)
		{
			System.out.println("Error");
		}
	}

	/**
	 * Blocks in runLoop until the panel closes, then returns its action and drops the panel
	 * reference.
	 */
	public static int show(int mode, int kind, char[] text, char[] title, BitmapFont font, GameCanvas canvas, int flags) {
		canvas.textPanel = new TextPanel(mode, kind, text, title, font, canvas, flags);
		canvas.textPanel.runLoop();
		int i = canvas.textPanel.action;
		canvas.textPanel =  null;
		System.gc();
		return i;
	}

	/**
	 * Clears the buffer so each call starts empty, then runs mode 3 kind 4. A backspace on an
	 * empty buffer closes the panel, so the result can be an empty string.
	 */
	public static String inputText(char[] text, char[] title, BitmapFont font, GameCanvas canvas, int flags, int inputMode)
	{
		GameCanvas.input.setTextMode(true, inputMode);
		if (GameCanvas.input.textBuffer.length() > 0) GameCanvas.input.textBuffer.delete(0, GameCanvas.input.textBuffer.length());

		canvas.textPanel = new TextPanel(3, 4, text, title, font, canvas, 4);
		canvas.textPanel.runLoop();

		GameCanvas.input.setTextMode(false, 0);
		canvas.textPanel =  null;
		System.gc();
		return GameCanvas.input.textBuffer.toString();
	}

	/**
	 * Paints once with mode 2 and kind 1, without a loop or key handling, then blocks until worker
	 * ends; an unstarted worker returns at once.
	 */
	public static void showWhileRunning(char[] text, char[]title, BitmapFont font, Thread worker, GameCanvas canvas) throws Exception
	{
		canvas.textPanel = new TextPanel(2, 1, text, title, font, canvas, -1);
		canvas.repaint();
		canvas.serviceRepaints();

		worker.join();

		canvas.textPanel =  null;
		System.gc();
	}

	/**
	 * One 40 ms step: advances animations and sliding lists, repeats held scrolling and updates
	 * softkey flags for text entry.
	 */
	private void update()
	{
		animClock += 10; animPhase += 40;

		// Slide the list column in or out depending on the screen kind.
		if ((listOffset != -1) && (kind == 8)) {
			// Kind 8 slides its column out and closes once listOffset passes 50.
			listOffset += 1;
			if (listOffset > 50)
			{running = false; }
			} else if ((listOffset != -1) && (kind == 9)) {
				listOffset -= 1;
				if (listOffset < -1) {
					listOffset = -1;}
			} else if ((listOffset >= 0) && (kind == 10)){
				listOffset -= 1;
				if (listOffset <= 0)
				{listOffset = 0;}
			}

			// A held key scrolls 2 pixels per step, 50 pixels a second.
			if (scrollable) {
				if (scrollDir == 1) {
					this.scrollUp();
				} else if (scrollDir == 2) {
					this.scrollDown();
				}
			}

			// Softkey flags follow the length of the entered text.
			switch (mode) {
			case 3:
				// 4 while empty, 8 for one or two characters, 9 from three; only 9 has bit value
				// 1, so confirming needs at least three characters.
				if (GameCanvas.input.textBuffer.length() == 0) {
					flags = 4;
				} else {
					if (GameCanvas.input.textBuffer.length() < 3) {
						flags = 8;
					}
					else
					{
						if (GameCanvas.input.textBuffer.length() < 3) {
							break;
						}
						flags = 9;
					}

				}
			}
	}

	/**
	 * Drains queued events, resetting scrollDir on each, so a release event (type 1) stops a held
	 * scroll.
	 */
	private void handleInput()
	{
		if (GameCanvas.input == null) {
			return;}
		while (GameCanvas.input.hasEvents) {
			scrollDir = -1;
			char key = GameCanvas.input.nextKey();
			switch (GameCanvas.input.eventType) {
			case 0: 
				// Control codes and the digit keys of the keypad.
				switch (key) {
				// Digit 2 and code 5 scroll up; digit 8 and code 6 scroll down.
				case '2':
					if (scrollable) {
						scrollDir = 1;
						this.scrollUp();
					}
					break;
				case '8':
					if (scrollable) {
						scrollDir = 2;
						this.scrollDown();
					}
					break;
				case '\005':
					if (scrollable) {
						scrollDir = 1;
						this.scrollUp();
					}
					break;
				case '\006':
					if (scrollable) {
						scrollDir = 2;
						this.scrollDown();
					}
					break;
				// Key code 1 answers 2 in mode 1, closes mode 0 when flag bit 4 is set, and
				// deletes a character in mode 3.
				case '\001':
					switch (mode) {
					case 1:
						action =     2;
						running = false; 
						break;
					case 0: 
						if ((flags & 0x4) == 4) running = false;
						break;
					case 3: 
						backspace(); 
						break;
					}
					break;
				// Left and right only act on kinds 3 and 5, returning 3 or 4.
				case '\003':
				case '4':
					if ((kind != 3) && (kind != 5)) {
						break;}
					action =     3;
					running = false; 
					break;
				case '\004':
				case '6':
					if ((kind != 3) && (kind != 5)) {
						break;}
					action =     4;
					running = false; 
					break;
				case '\0':
				case '\002':
				case '5':
					switch (mode) {
					case 3: 
						if ((flags & 0x1) == 1) running = false;
						break;
					case 0:
						// On kind 8 the first press starts the column sliding out from 0; a second
						// press jumps to 50 so the next step closes.
						if (kind == 8) {
							if (listOffset == -1) {
								listOffset = 0;
							}
							else
							{this.listOffset = 50;}
						}
						else if ((flags & 0x1) == 1) {
						running = false;}
						break;
					case 1: 
						action =     1;
						running = false;
					}
					break;
				case '\t': 
					backspace(); 
					break;
				}
				break;
			case 1: 
				scrollDir = -1;
				break;
			}
		}

		GameCanvas.input.eventType = -100;
	}

	/**
	 * Deletes the last character; on an empty buffer it closes the panel instead.
	 */
	private void backspace() {
		if (GameCanvas.input.textBuffer == null) {
			return;}
		if (GameCanvas.input.textBuffer.length() > 0) {
			GameCanvas.input.textBuffer.deleteCharAt(GameCanvas.input.textBuffer.length() - 1);
		}
		else
		{running = false;}
	}
	/**
	 * Clamps to the list height less contentHeight for kinds 7 and 6; text kinds clamp to the last
	 * full page. With 10 lines, 6 fitting and step 12, the maximum is 48.
	 */
	private void scrollDown() {
		scrollOffset += 2;
		if (kind == 7) {
			int listHeight = (2 * font.lineHeight + font.lineSpacing + 4 + 2) * 6 - 2;
			if (scrollOffset >= listHeight - contentHeight) {
				scrollOffset = (listHeight - contentHeight);
			}
		} else if (kind == 6) {
			int listHeight = (2 * font.lineHeight + 2 + 3 + 3 + GameCanvas.separatorImage.getHeight()) * GameCanvas.scores.length;
			if (scrollOffset >= listHeight - contentHeight) {
				scrollOffset = (listHeight - contentHeight);
			}
		}

		if (lines == null) {
			return;
		}
		if (this.scrollOffset >= (this.lines.length - this.pagesVisible) * (this.font.lineHeight + this.font.lineSpacing))
			this.scrollOffset = ((this.lines.length - this.pagesVisible) * (this.font.lineHeight + this.font.lineSpacing));
	}

	/**
	 * Scrolls 2 pixels up and stops at 0.
	 */
	private void scrollUp()
	{
		scrollOffset -= 2;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
	}

	// Runs fixed 40 ms update steps until the panel is closed.
	private void runLoop() {
		// Input is reset on entry and again on exit.
		GameCanvas.input.reset();

		// Time accumulates in elapsed, and one update runs per full 40 ms, so after 95 ms two
		// updates run and 15 ms carry over.
		GameCanvas.lastFrameTime = System.currentTimeMillis();
		GameCanvas.elapsed = 0;
		running = true;

		while (running) {
			GameCanvas.frameUpdated = false;

			GameCanvas.elapsed += GameCanvas.elapsedMillis();

			while ((GameCanvas.elapsed > 40) && (running)) {
				GameCanvas.frameUpdated = true;
				this.update();
				GameCanvas.elapsed -= 40;
			}

			// Repaints only when at least one update ran.
			if (GameCanvas.frameUpdated) {
				canvas.repaint();
				canvas.serviceRepaints();
			}

			try
			{
				Thread.sleep(5l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Keys are handled after painting; a key that clears running ends the loop after this
			// pass.
			handleInput();
		}

		GameCanvas.input.reset();
	}
}
