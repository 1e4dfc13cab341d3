/*
 * Checks that wrapping into a 6-pixel width breaks lines at spaces, at newlines and inside
 * over-long words.
 */
package game;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BitmapFontTest
{
	// lineHeight 1; glyphs 'a' and ' ', each 2 pixels wide
	private static final byte[] FONT = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 'a', 2, (byte) 0xc0, 0, ' ', 2, 0 };

	@Test
	public void wrapBreaksAtSpacesNewlinesAndInsideLongWords()
	{
		short[][] lines = BitmapFont.fromBytes(FONT).wrap("aaa aa\naaaaaaa a".toCharArray(), 6);
		// Each pair is a start index and a count: three 2-pixel glyphs fill 6 pixels, so the seven
		// a's split at 7, 10 and 13.
		short[][] expected = { { 0, 3 }, { 4, 2 }, { 7, 3 }, { 10, 3 }, { 13, 3 } };
		assertArrayEquals(expected, lines);
	}
}
