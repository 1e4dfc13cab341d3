/*
 * Runs against one game started once for the class, so tests run in name order, each starting from
 * the main menu, selection and language that the one before it left.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zm.Mid;

/** The main menu of one game: its pages, options and text screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		startToMainMenu("Show-Logo: false");
	}

	@Test
	public void a_menusMoveOpenAndStepBack()
	{
		GameCanvas canvas = Mid.canvas;
		// UP on the first item does not wrap; the selection stays at 0.
		press(UP);
		assertEquals(0, canvas.selectedItem);
		// Each DOWN keeps the selection inside the visible window firstItem..lastItem.
		for (int i = 0; i < 6; i++)
		{
			press(DOWN);
			assertTrue(canvas.firstItem <= canvas.selectedItem && canvas.selectedItem <= canvas.lastItem);
		}
		// A seventh DOWN stays on item 6, the last, again without wrapping.
		press(DOWN);
		assertEquals(6, canvas.selectedItem);
		assertEquals(6, canvas.lastItem);
		// Two steps up reach item 4, which opens the help topics.
		for (int i = 0; i < 2; i++)
			press(UP);
		press(FIRE);
		waitFor("help topics", 2000, () -> GameCanvas.menuId == 5);
		assertEquals("select and back labels", 5, GameCanvas.menuHint);
		// Back restores the selection left in the main menu and empties the menu stack (depth -1).
		press(SOFT_RIGHT);
		waitFor("the main menu again", 2000, () -> GameCanvas.menuId == 0);
		assertEquals(4, canvas.selectedItem);
		assertEquals(-1, canvas.stackDepth);
		// Back to the top, so later tests start with the window scrolled to the first item.
		while (canvas.selectedItem > 0)
			press(UP);
		assertEquals(0, canvas.firstItem);
	}

	@Test
	public void b_languageReloadsTextsAndIsKept() throws Exception
	{
		choose(22);
		waitFor("the language list", 2000, () -> GameCanvas.menuId == 3);
		// DOWN picks the second language, index 1.
		press(DOWN, FIRE);
		waitFor("the main menu", 2000, () -> GameCanvas.menuId == 0);
		assertEquals(1, Mid.language);
		assertArrayEquals(lines("langes.dat"), GameCanvas.texts);
		assertEquals(lines("highscoreses.dat")[5], GameCanvas.highScoreTexts[5]);
		// Clearing the language and reloading the settings shows the choice was written to the
		// record store.
		Mid.language = -1;
		Mid.loadSettings();
		assertEquals("read back at the next start", 1, Mid.language);
		choose(22);
		waitFor("the language list", 2000, () -> GameCanvas.menuId == 3);
		// FIRE on the first entry switches back to English for the tests that follow.
		press(FIRE);
		waitFor("the main menu", 2000, () -> GameCanvas.menuId == 0);
		assertArrayEquals(lines("langen.dat"), GameCanvas.texts);
	}

	@Test
	public void c_helpScrollsAndAboutShowsTheVersion()
	{
		choose(15);
		waitFor("help topics", 2000, () -> GameCanvas.menuId == 5);
		press(FIRE);
		waitForPanel(1, 2000);
		TextPanel panel = Mid.canvas.textPanel;
		assertEquals(new String(panel.text), GameCanvas.texts[29]);
		assertTrue("help text longer than its box", panel.scrollable);
		press(DOWN);
		assertTrue(panel.scrollOffset > 0);
		press(SOFT_RIGHT);
		waitFor("help topics", 2000, () -> panelKind() == -1 && GameCanvas.menuId == 5);
		press(SOFT_RIGHT);
		waitFor("the main menu", 2000, () -> GameCanvas.menuId == 0);
		choose(16);
		waitForPanel(1, 2000);
		// The about text carries the MIDlet-Version read from the JAD.
		assertTrue(new String(Mid.canvas.textPanel.text).contains(Mid.version));
		press(SOFT_RIGHT);
		waitFor("the main menu", 2000, () -> panelKind() == -1 && GameCanvas.menuId == 0);
	}

	/** The lines of a language file as GameCanvas.readLines gives them. */
	private static String[] lines(String name)
	{
		try (Scanner scanner = new Scanner(GameHarness.class.getResourceAsStream("/" + name), "UTF-8"))
		{
			// The "\A" delimiter reads the whole stream as one token; '^' becomes a line break and
			// '\r' is dropped so files with CRLF endings still match.
			String[] lines = scanner.useDelimiter("\\A").next().split("\n");
			for (int i = 0; i < lines.length; i++)
				lines[i] = lines[i].replace("^", "\n").replace("\r", "");
			return lines;
		}
	}
}
