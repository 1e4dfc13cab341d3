package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zm.Mid;

/** One championship on circuit 0: the race, its results and save, and the race rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends GameHarness
{
	/**
	 * Runs once per class, because every later test goes on from the state the earlier ones leave.
	 */
	@BeforeClass
	public static void startGame() throws Exception
	{
		startToMainMenu("Show-Logo: false", "Online: false");
	}

	@Test
	public void a_riderBikeAndCircuitChoice() throws Exception
	{
		choose(11);
		waitForPanel(5, 3000);
		press(RIGHT);
		waitFor("the next rider", 2000, () -> GameCanvas.selectedChampionship == 1 && panelKind() == 5);
		press(FIRE);
		waitForPanel(3, 3000);
		press(RIGHT);
		waitFor("the next bike", 2000, () -> GameCanvas.selectedCup == 1 && panelKind() == 3);
		// Going back from the bike panel returns to the rider panel with selectedChampionship
		// reset to 0, so RIGHT must be pressed again before FIRE.
		press(SOFT_RIGHT);
		waitFor("the rider choice again", 2000, () -> panelKind() == 5 && GameCanvas.selectedChampionship == 0);
		press(RIGHT);
		waitFor("the next rider", 2000, () -> GameCanvas.selectedChampionship == 1 && panelKind() == 5);
		press(FIRE);
		waitForPanel(3, 3000);
		press(RIGHT);
		waitFor("the next bike", 2000, () -> GameCanvas.selectedCup == 1 && panelKind() == 3);
		press(RIGHT);
		waitFor("the last bike", 2000, () -> GameCanvas.selectedCup == 2 && panelKind() == 3);
		press(FIRE);
		waitForPanel(2, 3000);
		// Panel 2 titled texts[59] comes before the first race; e expects texts[60] in the same
		// place for the next circuit.
		assertEquals(GameCanvas.texts[59], new String(Mid.canvas.textPanel.title));
		press(FIRE);
		waitFor("the race", 10000, () -> GameCanvas.gameState == 2 && GameCanvas.subState == 1);
		assertEquals(1, GameCanvas.selectedChampionship);
		assertEquals(0, GameCanvas.selectedLevel);
	}

	@Test
	public void b_raceRideSteerCrashAndViews()
	{
		Racer player = GameCanvas.cars[0];
		assertEquals("fly-in", 7, GameCanvas.camera.view);
		waitFor("the lights", 6000, () -> GameCanvas.subState == 2);
		assertEquals(0, GameCanvas.camera.view);
		assertEquals(0, player.speed);
		// Every car is in state 1 once subState reaches 3; the player returns to the same state
		// after the crash reset below.
		waitFor("the start", 6000, () -> GameCanvas.subState == 3);
		for (Racer car : GameCanvas.cars)
			assertEquals(1, car.state);
		// full speed down the first straight: the banner before the sharp curve, then a crash in it
		Mid.canvas.keyPressed(UP);
		// The test relies on specialTiles[0] being the tile before the first sharp curve, where
		// passedIndex follows the player's tile and bannerFlag is set; at over 1150 a crash (state
		// 5) is expected within 5 s.
		waitFor("the tile before the curve", 8000, () -> player.tile == Track.specialTiles[0]);
		assertTrue(player.speed > 1150);
		assertEquals(player.tile, GameCanvas.passedIndex);
		assertTrue("a sharp curve next", GameCanvas.bannerFlag);
		waitFor("the crash", 5000, () -> player.state == 5);
		Mid.canvas.keyReleased(UP);
		assertTrue(player.crashed);
		int crashTile = player.tile;
		// The reset clears crashed and speed; the rider goes back to the start of the cell it
		// crashed in, which is why tile crashTile - 1 is also accepted.
		waitFor("the reset", 3000, () -> player.state == 1);
		assertEquals(0, player.speed);
		assertFalse(player.crashed);
		// at the start of the cell it crashed in, on the border with the cell before
		assertTrue(player.tile == crashTile || player.tile == crashTile - 1);
		waitFor("back on the road", 500, () -> player.grip);
		for (int i = 1; i < 6; i++)
			assertTrue("AI rider " + i + " rides the path", GameCanvas.lapProgress[i] > 0 && GameCanvas.cars[i].speed > 600);
		// left steers on the road; then out of the curve to the right and off the road
		int heading = player.heading;
		Mid.canvas.keyPressed(LEFT);
		pause(200);
		Mid.canvas.keyReleased(LEFT);
		// mod by 6432 folds the heading change into 0..6431, a full turn, so a left turn must fall
		// below half of it, 3216; for example, a heading going from 6400 to 30 gives mod(-6370,
		// 6432) = 62.
		int turn = GameCanvas.mod(player.heading - heading, 6432);
		assertTrue("turned left", turn > 0 && turn < 3216);
		Mid.canvas.keyPressed(RIGHT);
		pause(200);
		Mid.canvas.keyReleased(RIGHT);
		Mid.canvas.keyPressed(UP);
		// The wait also ends on lost grip, so leaving the road before 700 does not stall the test.
		waitFor("a fair speed", 3000, () -> player.speed >= 700 || !player.grip);
		Mid.canvas.keyReleased(UP);
		waitFor("off the road", 5000, () -> !player.grip);
		pause(400);
		// Off the road the rider stays in state 1, not crashed, and is held to 450 or less.
		assertEquals(1, player.state);
		assertTrue("slower off the road", player.speed <= 450);
		Mid.canvas.keyPressed(DOWN);
		waitFor("a stop", 2000, () -> player.speed == 0);
		Mid.canvas.keyReleased(DOWN);
		waitFor("pulled back to the road", 10000, () -> player.grip);
		// Each '0' press steps the camera view 0, 1, 2, then back to 0.
		for (int view : new int[] { 1, 2, 0 })
		{
			press('0');
			assertEquals(view, GameCanvas.camera.view);
		}
	}

	@Test
	public void c_pauseMenu()
	{
		press(SOFT_LEFT);
		waitFor("the pause menu", 2000, () -> GameCanvas.gameState == 1);
		assertArrayEquals(new short[] { 19, 47, 21, 51, 17 }, Mid.canvas.menuItems);
		choose(47);
		assertArrayEquals(new short[] { 48, 49, 50 }, Mid.canvas.menuItems);
		// Item 49 of the submenu sets the same camera.view that the '0' key cycles.
		choose(49);
		assertEquals(1, GameCanvas.camera.view);
		choose(19);
		waitFor("the race again", 2000, () -> GameCanvas.gameState == 2 && GameCanvas.subState == 3);
		// Mid.pause, as called when the screen is hidden, must switch gameState to 1 by itself.
		Mid.pause();
		assertEquals("hidden screen pauses", 1, GameCanvas.gameState);
		choose(19);
		waitFor("the race again", 2000, () -> GameCanvas.gameState == 2);
	}

	@Test
	public void d_lapsAndPositionCountFromTileChanges() throws Exception
	{
		// Pausing keeps the race from stepping while its state is set by hand; choose(19) resumes
		// it.
		Mid.pause();
		int last = Track.pathLength() - 1;
		Racer player = GameCanvas.cars[0];
		// near the end of the last cell, riding on into the start cell
		short cell = Track.path[last];
		// end is the exit of the last cell in riding direction: 0 in a mirrored cell,
		// laneCount(cell) otherwise; the rider starts one step short of it and is aimed at it.
		int end = Track.isMirrored(last) ? 0 : GameCanvas.track.laneCount(cell);
		GameCanvas.track.locate(cell, 1, end + (end == 0 ? 1 : -1));
		// locate answers through the static Track.resultX and resultY, so the first point is
		// copied before the next call overwrites them.
		int fromX = Track.resultX, fromZ = Track.resultY;
		GameCanvas.track.locate(cell, 1, end);
		player.setPosition(fromX, fromZ);
		// atan2 gives the angle from the z axis in radians, and 6432 / 2π turns it into heading
		// units: a target straight along +x gives π/2, heading 1608.
		player.setHeading((int) Math.round(Math.atan2(Track.resultX - fromX, Track.resultY - fromZ) * 6432 / (2 * Math.PI)));
		player.tile = last;
		player.speed = 400;
		GameCanvas.curPos[0] = last;
		// tile, curPos[0] and lapProgress[0] all name the last cell, so the move into cell 0
		// should raise lapProgress[0] to last + 1 and store the lap time lapBase in bestTimes[0].
		GameCanvas.lapProgress[0] = last;
		choose(19);
		waitFor("the first lap", 3000, () -> GameCanvas.lapProgress[0] == last + 1);
		assertEquals(0, player.tile);
		assertEquals("lap time kept as the best", GameCanvas.lapBase, GameCanvas.bestTimes[0]);
		// a rider on the same count is ahead or behind by the way along the cell
		Mid.pause();
		short start = Track.path[0];
		// forward is the sign of a step along the start cell in riding direction, so rider 3 goes
		// 2 steps behind the player and rider 4 goes 2 steps ahead.
		int forward = Track.isMirrored(0) ? -1 : 1;
		int middle = GameCanvas.track.laneCount(start) / 2;
		GameCanvas.track.locate(start, 1, middle);
		player.setPosition(Track.resultX, Track.resultY);
		player.tile = 0;
		GameCanvas.track.locate(start, 0, middle - 2 * forward);
		GameCanvas.cars[3].setPosition(Track.resultX, Track.resultY);
		GameCanvas.track.locate(start, 2, middle + 2 * forward);
		GameCanvas.cars[4].setPosition(Track.resultX, Track.resultY);
		int lap = GameCanvas.lapProgress[0];
		// Riders 1 to 5 get lap + 2, lap - 2, lap, lap, lap - 9; of the two on the player's count
		// only rider 4 is further along, so riders 1 and 4 lead and the player is 3rd. lap + 3
		// beats all (1st), and lap - 10 trails rider 5's lap - 9 (6th).
		int[] progress = { lap + 2, lap - 2, lap, lap, lap - 9 };
		System.arraycopy(progress, 0, GameCanvas.lapProgress, 1, 5);
		// computePosition is private and static, hence setAccessible and invoke on null.
		Method position = GameCanvas.class.getDeclaredMethod("computePosition");
		position.setAccessible(true);
		assertEquals("ahead of riders 2, 3 and 5", 3, position.invoke(null));
		GameCanvas.lapProgress[0] = lap + 3;
		assertEquals(1, position.invoke(null));
		GameCanvas.lapProgress[0] = lap - 10;
		assertEquals(6, position.invoke(null));
		// The real count is restored before e goes on with the race.
		GameCanvas.lapProgress[0] = lap;
	}

	@Test
	public void e_resultsPointsBestTimeAndSave() throws Exception
	{
		// riders 1-5 a lap and more apart, so they finish in order behind the player
		int laps = 3 * Track.pathLength();
		for (int i = 1; i < 6; i++)
			GameCanvas.lapProgress[i] = laps - 5 - 10 * i;
		choose(19);
		waitFor("the race again", 2000, () -> GameCanvas.gameState == 2 && GameCanvas.subState == 3);
		typeDigits("97103");
		press('1');
		waitFor("the finish", 2000, () -> GameCanvas.subState == 4);
		assertEquals("the camera turns", 1, GameCanvas.camera.mode);
		int raceTime = GameCanvas.finishTimes[0];
		assertTrue(raceTime > 0);
		waitFor("the end of the finish", 8000, () -> GameCanvas.subState == 5);
		assertEquals(11, GameCanvas.camera.view);
		press(SOFT_LEFT);
		waitForPanel(7, 3000);
		// rankIndex 0 to 5 in order means the player, index 0, finished first and the AI riders
		// followed by number, which the strictly rising finishTimes confirm.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, GameCanvas.rankIndex);
		for (int i = 1; i < 6; i++)
			assertTrue("finish order", GameCanvas.finishTimes[i] > GameCanvas.finishTimes[i - 1]);
		// The record 'best' starts with the best lap time as an int, which cannot exceed the whole
		// race time.
		DataInputStream best = Mid.loadRecord("best");
		assertEquals(GameCanvas.bestTimes[0], best.readInt());
		assertTrue(GameCanvas.bestTimes[0] <= raceTime);
		press(FIRE);
		waitForPanel(8, 3000);
		assertArrayEquals(new int[] { 10, 8, 6, 4, 2, 0 }, GameCanvas.points);
		press(FIRE, FIRE);
		waitForPanel(9, 5000);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, GameCanvas.placings);
		press(FIRE);
		waitForPanel(2, 3000);
		assertEquals("the next circuit", GameCanvas.texts[60], new String(Mid.canvas.textPanel.title));
		// The save 'mou' holds three shorts, then an int equal to the player's 10 points.
		DataInputStream save = Mid.loadRecord("mou");
		assertArrayEquals(new int[] { 1, 2, 1 }, new int[] { save.readShort(), save.readShort(), save.readShort() });
		assertEquals(10, save.readInt());
	}

	@Test
	public void f_continueResumesTheSavedCircuit()
	{
		press(FIRE);
		waitFor("the second race", 10000, () -> GameCanvas.gameState == 2 && GameCanvas.subState == 3);
		press(SOFT_LEFT);
		waitFor("the pause menu", 2000, () -> GameCanvas.gameState == 1);
		choose(17);
		waitForPanel(1, 2000);
		assertEquals(GameCanvas.texts[52], new String(Mid.canvas.textPanel.text));
		press(FIRE);
		waitFor("the main menu", 5000, () -> GameCanvas.menuId == 0 && panelKind() == -1);
		// points is cleared in memory so that the values seen after Continue can only come from
		// the 'mou' record.
		GameCanvas.points = new int[6];
		choose(11);
		waitFor("continue or new", 2000, () -> GameCanvas.menuId == 1);
		assertArrayEquals(new short[] { 19, 18 }, Mid.canvas.menuItems);
		choose(18);
		waitForPanel(1, 2000);
		// Item 18 asks texts[20] before overwriting the save; SOFT_RIGHT backs out and leaves the
		// save for item 19.
		assertEquals("overwrite asked first", GameCanvas.texts[20], new String(Mid.canvas.textPanel.text));
		press(SOFT_RIGHT);
		waitFor("the choice again", 2000, () -> panelKind() == -1);
		choose(19);
		waitForPanel(2, 3000);
		assertEquals(GameCanvas.texts[60], new String(Mid.canvas.textPanel.title));
		assertEquals(1, GameCanvas.selectedLevel);
		// selectedLevel 1 and the restored points show that the circuit and the standings were
		// read back from the save.
		assertArrayEquals(new int[] { 10, 8, 6, 4, 2, 0 }, GameCanvas.points);
	}
}
