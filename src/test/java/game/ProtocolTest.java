/*
 * Calls zm.Mid's codec functions directly, without the game harness. encodeString output is read
 * back in sequence by readString, and pack plus encode are checked against a fixed string and
 * against java.util.Base64's URL-safe encoder.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

import zm.Mid;

/** The score protocol's strings and the purchase URL's data (zm.Mid). */
public class ProtocolTest
{
	@Test
	public void stringsReadBackAsWrittenOneAfterAnother() throws Exception
	{
		String[] strings = { "\u00d1and\u00fa", "", "\u6771\u4eac 1.0.0", "BIKE2" };
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (String s : strings)
			bos.write(Mid.encodeString(s));
		ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
		for (String s : strings)
			assertEquals(s, Mid.readString(in));
		// -1 shows that readString consumed exactly the bytes encodeString wrote, with none left
		// over.
		assertEquals(-1, in.read());
	}

	@Test
	public void packFramesWithCountAndSumAndEncodeIsUrlSafeBase64() throws Exception
	{
		assertEquals("AwEC_wI", Mid.encode(Mid.pack(new byte[] { 1, 2, -1 }), false));
		Random random = new Random(7);
		// Lengths 0 to 11 cover every length mod 3, so all padded and unpadded tails are compared.
		for (int length = 0; length < 12; length++)
		{
			byte[] data = new byte[length];
			random.nextBytes(data);
			assertEquals(Base64.getUrlEncoder().encodeToString(data), Mid.encode(data, true));
			assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(data), Mid.encode(data, false));
		}
	}
}
