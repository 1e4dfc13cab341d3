/*
 * Reads named resources from the jar root by putting "/" before the name: images through
 * Image.createImage and raw bytes through a stream. On failure each loader prints a message and
 * returns null rather than throwing. loadImage is static, while loadBytes is called on the
 * instance that getInstance creates on first use.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resources from the root of the jar.
 */
public final class ResourceLoader
{
	private static ResourceLoader instance;

	public static ResourceLoader getInstance()
	{
		if(instance == null)
		{
			instance = new ResourceLoader();
		}
		return instance;
	}

	public static Image loadImage(String name)
	{
		try
		{
			// The leading "/" makes the path absolute, so the lookup never starts from this
			// class's package.
			return Image.createImage(new StringBuffer().append("/").append(name).toString());
		}
		catch(Exception exception)
		{
			System.out.println(new StringBuffer().append("missing image ").append(name).toString());
			// Callers get null for a missing or unreadable image and must check for it.
			return null;
		}
	}

	public byte[] loadBytes(String name)
	{
		InputStream in = getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
		if(in == null)
		{
			System.out.println(new StringBuffer().append("missing resource ").append(name).toString());
			return null;
		}
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Appends chunks of up to 1024 bytes until read returns -1 at the end of the stream.
			while((count = in.read(buffer)) != -1)
			{
				bos.write(buffer, 0, count);
			}
			in.close();
			return bos.toByteArray();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
	}
}
