package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zm.Mid;

/** GameCanvas.handleResponse: each answer of the score server (1-6) shows its text and does what it says. */
public class ServerAnswersTest extends GameHarness
{
	private static void askForTheRanking()
	{
		waitFor("the rankings menu", 5000, () -> panelKind() == -1 && GameCanvas.menuId == 6);
		pause(100);
		press(FIRE);
		Online.answer(GameCanvas.highScoreTexts[0], FIRE);
	}

	private static void register(String digits)
	{
		Mid.userCode = "";
		Mid.nickname = "";
		askForTheRanking();
		Online.answer(GameCanvas.highScoreTexts[2], FIRE);
		Online.waitForText(GameCanvas.highScoreTexts[5]);
		typeDigits(digits);
		press(FIRE);
	}

	@Test
	public void eachAnswerShowsItsTextAndActs() throws Exception
	{
		startToMainMenu(Online.startServer(0, "MOTO"));
		int port = Online.server.port();
		Online.player("ANA", 900, 4);
		choose(13);

		// 4: the nickname kept from before is registered: the server gives its user code, then the table
		Mid.nickname = "ANA";
		askForTheRanking();
		Online.answer(GameCanvas.highScoreTexts[2], FIRE);
		Online.answer(GameCanvas.highScoreTexts[13] + " ANA", FIRE);
		assertEquals(GameCanvas.scoreCount, Online.rankingRow("ANA").score);
		assertEquals("ANA", Mid.userCode);
		press(FIRE);

		// 5: a nickname that is not letters and digits is forgotten
		register("*#*");
		Online.answer(GameCanvas.highScoreTexts[12], FIRE);
		waitFor("the rankings menu", 5000, () -> panelKind() == -1);
		assertEquals("", Mid.nickname);
		assertEquals("", Mid.userCode);

		// 2: a nickname the server keeps (SYSTEM) asks for another; back on the empty field gives up
		register("777799977778336");
		Online.answer(GameCanvas.highScoreTexts[10], FIRE);
		Online.waitForText(GameCanvas.highScoreTexts[5]);
		press(SOFT_RIGHT);
		waitFor("the rankings menu", 5000, () -> panelKind() == -1);
		assertEquals("", Mid.userCode);

		// 1: a server of another game
		Online.server.stop();
		Online.startServer(port, "OTHER");
		Mid.userCode = "ANA";
		askForTheRanking();
		Online.answer(GameCanvas.highScoreTexts[9], FIRE);

		// 6: a server that does not know the player answers error 3; the player does not try again
		Online.server.stop();
		Online.startServer(port, "MOTO");
		askForTheRanking();
		Online.answer("3: " + GameCanvas.highScoreTexts[7], SOFT_RIGHT);
		waitFor("the game to go on", 5000, () -> panelKind() == -1 && GameCanvas.menuId == 6 && GameCanvas.running);
		Online.server.stop();
	}
}
