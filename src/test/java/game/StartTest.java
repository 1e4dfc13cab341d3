package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zm.Mid;

/** The first run: the intro with the logo zoom, then the language list, then the main menu. */
public class StartTest extends GameHarness
{
	@Test
	public void firstRunShowsTheLogoThenTheLanguageList() throws Exception
	{
		start("Show-Logo: true");
		assertEquals(-1, Mid.language);
		waitFor("the logo zoom", 5000, () -> GameCanvas.introStep == 2);
		waitFor("the play logo", 10000, () -> GameCanvas.introStep == 5);
		waitFor("the language list", 10000, () -> GameCanvas.gameState == 1 && GameCanvas.menuId == 3);
		assertArrayEquals(Mid.languageMenu, Mid.canvas.menuItems);
		press(FIRE);
		waitFor("the main menu", 2000, () -> GameCanvas.menuId == 0);
		assertArrayEquals(new short[] { 11, 22, 13, 14, 15, 16, 17 }, Mid.canvas.menuItems);
		assertEquals(0, Mid.language);
	}
}
