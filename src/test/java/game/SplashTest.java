package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zm.Mid;

/** A later run: the language kept in RMS, the splash for 5 s, then the main menu. */
public class SplashTest extends GameHarness
{
	@Test
	public void laterRunShowsTheSplashInTheKeptLanguage() throws Exception
	{
		start("Show-Logo: false");
		Mid.language = 1;
		Mid.saveSettings();
		Mid.language = -1;
		Mid.loadSettings();
		waitFor("the splash", 10000, () -> GameCanvas.gameState == 4 && GameCanvas.subState == 1);
		assertEquals(1, Mid.language);
		long shown = System.currentTimeMillis();
		waitFor("the main menu", 8000, () -> GameCanvas.gameState == 1 && GameCanvas.menuId == 0);
		long waited = System.currentTimeMillis() - shown;
		assertEquals("about 5 s", 5000, waited, 1000);
	}
}
