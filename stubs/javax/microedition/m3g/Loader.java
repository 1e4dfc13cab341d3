/* Stand-in for JSR 184 (M3G), which no registry serves: it draws nothing. */
package javax.microedition.m3g;

import java.io.IOException;

/**
 * Reads the stand-in's model files: the 12-byte M3G file identifier, then optionally a 4-byte little-endian
 * animation duration (> 0). Gives a Mesh with one Appearance, plus a KeyframeSequence when a duration is there.
 */
public class Loader
{
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 13, 10, 26, 10 };

	public static Object3D[] load(byte[] data, int offset) throws IOException
	{
		int length = data.length - offset;
		if (length != 12 && length != 16)
			throw new IOException("not a stand-in M3G file: " + length + " bytes");
		for (int i = 0; i < 12; i++)
			if (data[offset + i] != IDENTIFIER[i])
				throw new IOException("no M3G file identifier");
		Mesh mesh = new Mesh(new Appearance());
		if (length == 12)
			return new Object3D[] { mesh };
		int p = offset + 12;
		int duration = (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF) << 16 | data[p + 3] << 24;
		if (duration <= 0)
			throw new IOException("animation duration " + duration);
		return new Object3D[] { mesh, new KeyframeSequence(duration) };
	}
}
