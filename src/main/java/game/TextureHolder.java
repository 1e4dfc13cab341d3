/*
 * Decodes image file bytes into an RGBA Image2D and keeps it in an M3G Texture2D.
 */
package game;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class TextureHolder {
	public Texture2D texture;

	public TextureHolder(byte[] data) {
		Image image = Image.createImage(data, 0, data.length);
		Image2D image2D = new Image2D(Image2D.RGBA, image);
		texture = new Texture2D(image2D);
	}
}
