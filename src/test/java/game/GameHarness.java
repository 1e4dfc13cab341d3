package game;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import zm.Mid;

/**
 * Starts the game's MIDlet in MicroEmulator's headless host, in this JVM (system class loader, RMS in memory),
 * so a test drives it with the device's key codes and reads GameCanvas's state. One start per JVM: surefire
 * forks a JVM for each test class.
 */
public abstract class GameHarness
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
			CLEAR = -8;

	/** Starts zm.Mid with the game's JAD, each "Key: value" given replacing or adding that attribute. */
	public static void start(String... attributes) throws Exception
	{
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("src/main/jad/game.jad"), StandardCharsets.UTF_8))
		{
			boolean replaced = false;
			for (String attribute : attributes)
				replaced |= line.startsWith(attribute.substring(0, attribute.indexOf(':') + 1));
			if (!replaced)
				lines.add(line);
		}
		for (String attribute : attributes)
			lines.add(attribute);
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), lines, StandardCharsets.UTF_8);
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "zm.Mid" });
		waitFor("the game loop", 10000, () -> Mid.canvas != null && GameCanvas.running);
	}

	/** Starts the game and answers the first run's language list with English, up to the main menu. */
	public static void startToMainMenu(String... attributes) throws Exception
	{
		start(attributes);
		waitFor("the language list", 20000, () -> GameCanvas.gameState == 1 && GameCanvas.menuId == 3);
		press(FIRE);
		waitFor("the main menu", 5000, () -> GameCanvas.gameState == 1 && GameCanvas.menuId == 0);
	}

	public static void press(int keyCode)
	{
		Mid.canvas.keyPressed(keyCode);
		pause(60);
		Mid.canvas.keyReleased(keyCode);
		pause(60);
	}

	public static void press(int... keyCodes)
	{
		for (int keyCode : keyCodes)
			press(keyCode);
	}

	/** Presses the digit keys of the text one after another, as the keypad does. */
	public static void typeDigits(String digits)
	{
		for (char digit : digits.toCharArray())
			press((int) digit);
	}

	/** The kind of the modal screen shown, or -1 when none is. */
	public static int panelKind()
	{
		return Mid.canvas.textPanel == null ? -1 : TextPanel.kind;
	}

	public static void waitForPanel(int kind, long millis)
	{
		waitFor("panel kind " + kind, millis, () -> panelKind() == kind);
	}

	/** Selects the item shown as texts[item] in the menu on screen. */
	public static void choose(int item)
	{
		while (Mid.canvas.selectedItem > 0)
			press(UP);
		int index = 0;
		while (Mid.canvas.menuItems[index] != item)
			index++;
		for (int i = 0; i < index; i++)
			press(DOWN);
		press(FIRE);
		pause(100);
	}

	public static void waitFor(String what, long millis, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			pause(20);
		}
	}

	public static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
