package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import scoreserver.ScoreServer;
import zm.Mid;

/** The score server stand-in on this machine, spoken to as another player's phone would, and the game's dialogs. */
final class Online
{
	static ScoreServer server;

	/** Starts the server (port 0: a free one) and gives the JAD attribute that points the game at it. */
	static String startServer(int port, String gameCode) throws IOException
	{
		server = new ScoreServer(port, gameCode);
		return "Score-Server: http://127.0.0.1:" + server.port() + "/score";
	}

	static DataInputStream post(byte[] request) throws IOException
	{
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/score").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream())
		{
			out.write(request);
		}
		return new DataInputStream(http.getInputStream());
	}

	/** Registers the nickname, then sends a championship's score and place as that player. */
	static void player(String nickname, int score, int place) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(2);
		bos.write(nickname.getBytes(StandardCharsets.UTF_8));
		post(bos.toByteArray()).close();
		championship(nickname, score, place);
	}

	static void championship(String code, int score, int place) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeByte(0);
		dos.writeByte(1);
		dos.writeUTF(code);
		dos.writeUTF(code);
		dos.writeByte(5);
		dos.writeUTF("MOTO");
		dos.writeUTF("1.0.0");
		dos.writeInt(score);
		dos.writeByte(place);
		post(bos.toByteArray()).close();
	}

	/** Waits for a dialog whose text holds part, then for its key loop to start. */
	static void waitForText(String part)
	{
		BooleanSupplier shown = () ->
		{
			TextPanel panel = Mid.canvas.textPanel;
			return panel != null && panel.text != null && new String(panel.text).contains(part);
		};
		GameHarness.waitFor("a dialog saying " + part, 10000, shown);
		GameHarness.pause(150);
	}

	/** Waits for the dialog saying part and answers it with the key. */
	static void answer(String part, int keyCode)
	{
		waitForText(part);
		GameHarness.press(keyCode);
	}

	/** The ranking table, once shown: the row of the player (by name), or null. */
	static GameCanvas.ScoreEntry rankingRow(String name)
	{
		GameHarness.waitForPanel(6, 10000);
		for (GameCanvas.ScoreEntry entry : GameCanvas.scores)
			if (entry.name.equals(name))
				return entry;
		return null;
	}
}
