package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a .nfont file (big-endian):
 * u8 lineHeight, u8 lineSpacing, u8 baseline (rows of the cell below the baseline),
 * s32 colour of style 0, s32 colour of style 1, s32 outline colour, u16 glyph count,
 * then per glyph: u16 char, u8 width (advance in pixels), and width * lineHeight bits,
 * rows top down, most significant bit first, padded to a whole byte.
 * Glyphs are drawn with a one-pixel outline around the set bits.
 */
public final class BitmapFont
{
	public int lineHeight;
	public int lineSpacing;
	public int baseline;
	private int style;
	private int[] colours;
	private int outline;
	private byte[] data;
	private short[] glyphOf;
	private int[] bitOffsets;
	private byte[] widths;
	private Image[][] images;

	public static BitmapFont fromBytes(byte[] data)
	{
		BitmapFont font = new BitmapFont();
		font.data = data;
		font.lineHeight = data[0] & 0xff;
		font.lineSpacing = data[1] & 0xff;
		font.baseline = data[2] & 0xff;
		font.colours = new int[] { GameCanvas.readInt(data, 3) | 0xff000000, GameCanvas.readInt(data, 7) | 0xff000000 };
		font.outline = GameCanvas.readInt(data, 11) | 0xff000000;
		int count = GameCanvas.readShort(data, 15) & 0xffff;
		font.bitOffsets = new int[count];
		font.widths = new byte[count];
		font.images = new Image[2][count];
		char[] codes = new char[count];
		int maxCode = 0;
		int offset = 17;
		for(int i = 0; i < count; i++)
		{
			codes[i] = (char) GameCanvas.readShort(data, offset);
			font.widths[i] = data[offset + 2];
			font.bitOffsets[i] = (offset + 3) * 8;
			offset += 3 + (font.widths[i] * font.lineHeight + 7) / 8;
			if(codes[i] > maxCode)
			{
				maxCode = codes[i];
			}
		}
		font.glyphOf = new short[maxCode + 1];
		for(int c = 0; c <= maxCode; c++)
		{
			font.glyphOf[c] = -1;
		}
		for(int i = 0; i < count; i++)
		{
			font.glyphOf[codes[i]] = (short) i;
		}
		return font;
	}

	/** 0 or 1: the colour glyphs are drawn in (menus: 0 selected, 1 the others). */
	public void setStyle(int style)
	{
		this.style = style;
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		drawText(g, text.toCharArray(), x, y, anchor);
	}

	public void drawText(Graphics g, char[] text, int x, int y, int anchor)
	{
		drawChars(g, text, 0, text.length, x, y, anchor);
	}

	public void drawTextBox(Graphics g, String text, int x, int y, int width, int height, int anchor)
	{
		drawTextBox(g, text.toCharArray(), x, y, width, height, anchor);
	}

	/** Wraps text into the box; the anchor places the block in the box and aligns each line. */
	public void drawTextBox(Graphics g, char[] text, int x, int y, int width, int height, int anchor)
	{
		short[][] lines = wrap(text, width);
		int blockHeight = lines.length * (lineHeight + lineSpacing) - lineSpacing;
		if((anchor & Graphics.VCENTER) != 0)
		{
			y += (height - blockHeight) >> 1;
		}
		else if((anchor & Graphics.BOTTOM) != 0)
		{
			y += height - blockHeight;
		}
		drawLines(g, text, lines, x, y, width, anchor, 0, lines.length);
	}

	/**
	 * Splits text into lines no wider than width: {start, length} each. Lines break at '\n', at the
	 * last space that fits (the space is dropped) or, in a word wider than the line, at the last
	 * character that fits.
	 */
	public short[][] wrap(char[] text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while(true)
		{
			int end = start;
			int lineWidth = 0;
			int space = -1;
			while(end < text.length && text[end] != '\n')
			{
				int advance = advance(text[end]);
				if(lineWidth + advance > width && end > start)
				{
					break;
				}
				if(text[end] == ' ')
				{
					space = end;
				}
				lineWidth += advance;
				end++;
			}
			int next = end + 1;
			if(end < text.length && text[end] != '\n' && text[end] != ' ')
			{
				if(space > start)
				{
					end = space;
					next = space + 1;
				}
				else
				{
					next = end;
				}
			}
			lines.addElement(new short[] { (short) start, (short) (end - start) });
			if(next > text.length)
			{
				break;
			}
			start = next;
		}
		short[][] result = new short[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws lines first .. first + count - 1 (those that exist) one under the other from y, each
	 * placed in x .. x + width by align (Graphics.HCENTER, RIGHT, otherwise left).
	 */
	public void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width, int align, int first, int count)
	{
		int lineX = x;
		if((align & Graphics.HCENTER) != 0)
		{
			lineX = x + (width >> 1);
		}
		else if((align & Graphics.RIGHT) != 0)
		{
			lineX = x + width;
		}
		for(int i = first; i < first + count && i < lines.length; i++)
		{
			drawChars(g, text, lines[i][0], lines[i][1], lineX, y, (align & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
			y += lineHeight + lineSpacing;
		}
	}

	private void drawChars(Graphics g, char[] text, int offset, int length, int x, int y, int anchor)
	{
		if((anchor & Graphics.HCENTER) != 0)
		{
			x -= width(text, offset, length) >> 1;
		}
		else if((anchor & Graphics.RIGHT) != 0)
		{
			x -= width(text, offset, length);
		}
		if((anchor & Graphics.VCENTER) != 0)
		{
			y -= lineHeight >> 1;
		}
		else if((anchor & Graphics.BOTTOM) != 0)
		{
			y -= lineHeight;
		}
		for(int i = offset; i < offset + length; i++)
		{
			int glyph = glyph(text[i]);
			if(glyph >= 0)
			{
				g.drawImage(image(glyph), x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
				x += widths[glyph];
			}
		}
	}

	private int width(char[] text, int offset, int length)
	{
		int width = 0;
		for(int i = offset; i < offset + length; i++)
		{
			width += advance(text[i]);
		}
		return width;
	}

	/** Characters the font lacks take no room and draw nothing. */
	private int advance(char c)
	{
		int glyph = glyph(c);
		return glyph < 0 ? 0 : widths[glyph];
	}

	private int glyph(char c)
	{
		return c < glyphOf.length ? glyphOf[c] : -1;
	}

	/** The glyph in the current style with its outline, built on first use. */
	private Image image(int glyph)
	{
		if(images[style][glyph] == null)
		{
			int width = widths[glyph] + 2;
			int[] argb = new int[width * (lineHeight + 2)];
			for(int y = 0; y < lineHeight; y++)
			{
				for(int x = 0; x < widths[glyph]; x++)
				{
					int bit = bitOffsets[glyph] + y * widths[glyph] + x;
					if((data[bit >> 3] >> (7 - (bit & 7)) & 1) != 0)
					{
						for(int p = y * width + x; p < (y + 3) * width + x; p += width)
						{
							for(int q = p; q < p + 3; q++)
							{
								if(argb[q] == 0)
								{
									argb[q] = outline;
								}
							}
						}
						argb[(y + 1) * width + x + 1] = colours[style];
					}
				}
			}
			images[style][glyph] = Image.createRGBImage(argb, width, lineHeight + 2, true);
		}
		return images[style][glyph];
	}
}
