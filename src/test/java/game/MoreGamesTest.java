package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** More games opens the purchase page built from the JAD's Purchase-Url and Purchase-Data, then ends. */
public class MoreGamesTest extends GameHarness
{
	@Test
	public void moreGamesOpensThePurchaseUrlAndTheGameEnds() throws Exception
	{
		startToMainMenu("Purchase-Url: http://localhost/shop", "Purchase-Data: 0071a2b");
		// MIDlet.platformRequest goes to the emulator: a stand-in emulator keeps the URL and hands the call on
		List<String> urls = new CopyOnWriteArrayList<>();
		MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) ->
				{
					if (method.getName().equals("platformRequest"))
						urls.add((String) args[0]);
					return method.invoke(emulator, args);
				}));
		choose(14);
		Online.answer(GameCanvas.texts[37], FIRE);
		waitFor("the purchase page", 5000, () -> !urls.isEmpty());
		waitFor("the game to end", 5000, () -> !GameCanvas.running);

		String url = urls.get(0);
		assertTrue(url, url.startsWith("http://localhost/shop?dat="));
		String dat = url.substring(url.indexOf('=') + 1);
		assertTrue(dat, dat.matches("[A-Za-z0-9_-]+"));
		// count byte, product 7, the data bytes 1a 2b, 111, 1, 1001, then the low byte of their sum
		byte[] packed = java.util.Base64.getUrlDecoder().decode(dat);
		byte[] data = { 0, 7, 0x1a, 0x2b, 111, 1, 0, 0, 3, (byte) 0xe9 };
		assertEquals(data.length, packed[0]);
		assertArrayEquals(data, Arrays.copyOfRange(packed, 1, packed.length - 1));
		int sum = 0;
		for (byte b : data)
			sum += b;
		assertEquals((byte) sum, packed[packed.length - 1]);
	}
}
