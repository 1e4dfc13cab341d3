/*
 * Plays a whole championship from the main menu with key presses only: the typed digits, the
 * championship item, the setup panels, key 1 during the race, then every results panel in turn
 * until the main menu is back and the saved championship is gone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zm.Mid;

/** The cheat starts the championship at the last circuit, key 1 completes the laps; then the championship ends. */
public class CheatTest extends GameHarness
{
	@Test
	public void cheatThenKey1FinishesTheLastCircuitAndTheChampionship() throws Exception
	{
		startToMainMenu("Show-Logo: false", "Online: false");
		typeDigits("97103");
		choose(11);
		waitForPanel(5, 3000);
		press(FIRE);
		waitForPanel(3, 3000);
		press(FIRE);
		waitForPanel(2, 3000);
		assertEquals(5, GameCanvas.selectedLevel);
		press(FIRE);
		waitFor("the race", 10000, () -> GameCanvas.gameState == 2 && GameCanvas.subState == 3);
		press('1');
		waitFor("the finish", 2000, () -> GameCanvas.subState == 4);
		// Three laps: lapProgress is compared in path indices, so the finish needs at least three
		// times the path's length.
		assertTrue(GameCanvas.lapProgress[0] >= 3 * Track.pathLength());
		waitFor("the end of the finish", 8000, () -> GameCanvas.subState == 5);
		press(SOFT_LEFT);
		waitForPanel(7, 3000);
		press(FIRE);
		waitForPanel(8, 3000);
		press(FIRE, FIRE);
		waitForPanel(9, 5000);
		// The winner of the race is given 10 points.
		assertEquals(10, GameCanvas.points[0]);
		press(FIRE);
		// The panels after the results come in this order, each closed with FIRE.
		for (int kind : new int[] { 10, 12, 11 })
		{
			waitForPanel(kind, 5000);
			press(FIRE);
		}
		waitFor("the main menu", 5000, () -> GameCanvas.gameState == 1 && GameCanvas.menuId == 0 && panelKind() == -1);
		assertEquals("the winner", 0, GameCanvas.playerPlace);
		// Ending the championship removes its record store.
		assertNull("save deleted", Mid.loadRecord("mou"));
	}
}
