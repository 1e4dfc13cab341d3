/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D
{
	public static final int RGBA = 100;

	private final int width;
	private final int height;

	/** Only RGBA is taken (the one format the game asks for). */
	public Image2D(int format, Image image)
	{
		if (format != RGBA)
			throw new IllegalArgumentException("format " + format);
		width = image.getWidth();
		height = image.getHeight();
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
