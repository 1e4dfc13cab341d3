/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

public class Texture2D extends Object3D
{
	/** As in M3G, both sides must be powers of two. */
	public Texture2D(Image2D image)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		if ((w & (w - 1)) != 0 || (h & (h - 1)) != 0)
			throw new IllegalArgumentException("texture " + w + "x" + h + " is not a power of two");
	}
}
