package game;

import org.junit.Test;
import zm.Mid;

public class RaceExploreTest extends GameHarness
{
	@Test
	public void explore() throws Exception
	{
		long t0 = System.currentTimeMillis();
		startToMainMenu("Show-Logo: false");
		System.out.println("menu " + (System.currentTimeMillis() - t0));
		chooseMainMenu(11);
		waitForPanel(5, 3000);
		press(FIRE);
		waitForPanel(3, 3000);
		press(FIRE);
		waitForPanel(2, 3000);
		press(FIRE);
		waitFor("race", 20000, () -> GameCanvas.gameState == 2 && GameCanvas.subState == 1);
		System.out.println("race loaded " + (System.currentTimeMillis() - t0));
		waitFor("lights", 20000, () -> GameCanvas.subState == 2);
		System.out.println("lights " + (System.currentTimeMillis() - t0));
		waitFor("go", 20000, () -> GameCanvas.subState == 3);
		System.out.println("go " + (System.currentTimeMillis() - t0));
		Mid.canvas.keyPressed(UP);
		for (int i = 0; i < 30; i++)
		{
			pause(200);
			Racer p = GameCanvas.cars[0];
			System.out.println("p " + p.x + "," + p.z + " sp " + p.speed + " h " + p.heading + " tile " + p.tile + " grip " + p.grip + " st " + p.state + " lp " + GameCanvas.lapProgress[0]
					+ " ai1 " + GameCanvas.cars[1].tile + " sp " + GameCanvas.cars[1].speed + " cam " + GameCanvas.camera.posX + "," + GameCanvas.camera.posZ);
		}
	}
}
