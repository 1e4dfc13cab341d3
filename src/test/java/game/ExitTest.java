package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.PlayerPool;

/** Exit asks, ends the loop, and the play-time report reaches the score server. */
public class ExitTest extends GameHarness
{
	@Test
	public void exitReportsThePlayTime() throws Exception
	{
		startToMainMenu(Online.startServer(0, "MOTO"));
		choose(17);
		Online.answer(GameCanvas.texts[96], FIRE);
		waitFor("the game to end", 5000, () -> !GameCanvas.running);
		waitFor("the play-time report", 5000, () -> Online.server.reports() == 1);
		assertTrue(GameCanvas.elapsedTime > 0);
		assertEquals(GameCanvas.elapsedTime, Online.server.playTime());
		Online.server.stop();
		// the sounds are closed: stopping a slot that holds no player returns
		Thread stop = new Thread(() -> PlayerPool.stopPlayer(0));
		stop.setDaemon(true);
		stop.start();
		stop.join(2000);
		assertFalse(stop.isAlive());
	}
}
