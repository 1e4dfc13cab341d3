package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zm.Mid;

/** A new player registers from the high-scores menu and sees the ranking; a lost server shows the error. */
public class OnlineTest extends GameHarness
{
	@Test
	public void newPlayerRegistersAndSeesTheRankingThenALostServerShowsTheError() throws Exception
	{
		startToMainMenu(Online.startServer(0, "MOTO"));
		Online.player("ANA", 3000, 1);
		Online.player("BIKE", 1800, 3);
		choose(13);
		waitFor("the rankings menu", 5000, () -> GameCanvas.menuId == 6);
		press(FIRE);
		Online.answer(GameCanvas.highScoreTexts[0], FIRE);
		Online.answer(GameCanvas.highScoreTexts[2], FIRE);
		Online.waitForText(GameCanvas.highScoreTexts[5]);
		typeDigits("22444");
		// two letters are too few: select does not close the field
		press(FIRE);
		assertEquals(4, panelKind());
		typeDigits("5533");
		assertEquals("BIKE", GameCanvas.input.textBuffer.toString());
		press(FIRE);
		// BIKE is taken: the server offers BIKE2, which the player takes
		Online.answer(GameCanvas.highScoreTexts[11] + " BIKE2", FIRE);
		assertNull(Online.rankingRow("BIKE2"));
		assertEquals("BIKE2", Mid.userCode);
		assertEquals(0, GameCanvas.scoreCount);
		assertEquals("ANA", GameCanvas.scores[0].name);
		assertEquals("3RD", GameCanvas.scores[1].tag);
		assertEquals(1800L, GameCanvas.scores[1].time);
		// a table shorter than its box is centred in it, its rows as tall as they are painted
		TextPanel panel = Mid.canvas.textPanel;
		int boxTop = panel.contentTop + panel.arrowSize + 2;
		int below = boxTop + panel.contentHeight - panel.contentY - 2 * rowAdvance();
		assertTrue(Math.abs(panel.contentY - boxTop - below) <= 1);

		// a championship of the player's, then the table again: the player's row is the marked one
		Online.championship("BIKE2", 2400, 2);
		Online.player("CAT", 1200, 4);
		Online.player("DOG", 600, 5);
		press(FIRE);
		waitFor("the rankings menu", 5000, () -> panelKind() == -1);
		pause(100);
		press(FIRE);
		Online.answer(GameCanvas.highScoreTexts[0], FIRE);
		GameCanvas.ScoreEntry row = Online.rankingRow("BIKE2");
		assertEquals(2, row.score);
		assertEquals(2, GameCanvas.scoreCount);
		assertEquals(2400L, row.time);
		// held down, the longer table stops where its last row ends at the bottom of the box
		Mid.canvas.keyPressed(DOWN);
		pause(3000);
		Mid.canvas.keyReleased(DOWN);
		panel = Mid.canvas.textPanel;
		assertEquals(5 * rowAdvance() - panel.contentHeight, panel.scrollOffset);

		press(FIRE);
		Online.server.stop();
		waitFor("the rankings menu", 5000, () -> panelKind() == -1);
		pause(100);
		press(FIRE);
		Online.answer(GameCanvas.highScoreTexts[0], FIRE);
		Online.answer(GameCanvas.highScoreTexts[7], SOFT_RIGHT);
		waitFor("the game to go on", 5000, () -> panelKind() == -1 && GameCanvas.menuId == 6 && GameCanvas.running);
	}

	/** A ranking row as paint steps it: a separator, then two lines of text 5 and 3 pixels apart. */
	private static int rowAdvance()
	{
		return GameCanvas.separatorImage.getHeight() + 2 * GameCanvas.menuFont.lineHeight + 5 + 3;
	}
}
