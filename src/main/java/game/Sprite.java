package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one PNG sheet, and animations over them. Layout (big-endian): the PNG, then
 * u8 frame count and per frame six s16: x, y, width, height in the sheet, and the offset of its
 * top-left corner from the point it is drawn at; then, when animated, u8 animation count and per
 * animation u8 repeat (1 repeats), u8 step count and per step u8 frame, u16 milliseconds.
 * A .ajo file is s32 PNG length followed by an animated layout; .aej is a layout whose PNG
 * length the caller knows.
 */
public final class Sprite
{
	private Image sheet;
	private short[] frames;
	private short[][] animations;

	public Sprite(byte[] data)
	{
		this(data, 4, GameCanvas.readInt(data, 0), null, true);
	}

	/** palette: PLTE entries {index, r, g, b} to recolour the sheet with, or null. */
	public Sprite(byte[] data, short[][] palette, boolean animated, int imageLength)
	{
		this(data, 0, imageLength, palette, animated);
	}

	private Sprite(byte[] data, int imageStart, int imageLength, short[][] palette, boolean animated)
	{
		if(palette != null)
		{
			GameCanvas.patchPalette(data, palette);
		}
		sheet = Image.createImage(data, imageStart, imageLength);
		int offset = imageStart + imageLength;
		frames = new short[(data[offset++] & 0xff) * 6];
		for(int i = 0; i < frames.length; i++, offset += 2)
		{
			frames[i] = GameCanvas.readShort(data, offset);
		}
		if(animated)
		{
			animations = new short[data[offset++] & 0xff][];
			for(int i = 0; i < animations.length; i++)
			{
				short[] animation = new short[1 + 2 * (data[offset + 1] & 0xff)];
				animation[0] = data[offset];
				offset += 2;
				for(int j = 1; j < animation.length; j += 2, offset += 3)
				{
					animation[j] = (short) (data[offset] & 0xff);
					animation[j + 1] = GameCanvas.readShort(data, offset + 1);
				}
				animations[i] = animation;
			}
		}
	}

	/** trans 1 mirrors the frame left to right about x. */
	public void drawFrame(Graphics g, int frame, int x, int y, byte trans)
	{
		int i = frame * 6;
		int left = trans == 0 ? x + frames[i + 4] : x - frames[i + 4] - frames[i + 2];
		g.drawRegion(sheet, frames[i], frames[i + 1], frames[i + 2], frames[i + 3],
				trans == 0 ? javax.microedition.lcdui.game.Sprite.TRANS_NONE : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
				left, y + frames[i + 5], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the frame of animation anim at time ms and returns it; returns -1 and draws nothing
	 * once an animation that does not repeat is over, unless loop asks to repeat it anyway.
	 */
	public int drawFrame(Graphics g, int anim, long time, int x, int y, byte trans, boolean loop)
	{
		short[] animation = animations[anim];
		int total = 0;
		for(int i = 2; i < animation.length; i += 2)
		{
			total += animation[i];
		}
		if(time >= total && animation[0] == 0 && !loop)
		{
			return -1;
		}
		time %= total;
		int step = 1;
		while(time >= animation[step + 1])
		{
			time -= animation[step + 1];
			step += 2;
		}
		drawFrame(g, animation[step], x, y, trans);
		return animation[step];
	}

	public void draw(Graphics g, int anim, long time, int x, int y, byte trans)
	{
		drawFrame(g, anim, time, x, y, trans, false);
	}
}
