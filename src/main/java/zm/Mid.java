package zm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import game.GameCanvas;

/**
 * The MIDlet: reads the JAD settings and the saved options, shows the GameCanvas and runs its loop on a
 * thread of its own; the MIDlet ends when the loop returns.
 */
public final class Mid extends MIDlet implements Runnable
{
	public static Mid instance;
	public static GameCanvas canvas;
	// -1 until a language is first chosen
	public static int language = -1;
	public static String[] languageCodes = { "en", "es" };
	public static String[] languageNames = { "English", "Espa\u00f1ol" };
	public static String[] languageTitles = { "Language", "Idioma" };
	// page 3 of GameCanvas.menuPages: one entry a language
	public static short[] languageMenu = { 0, 1 };
	public static boolean showLogo;
	public static boolean onlineEnabled;
	public static boolean soundOn = true;
	public static String version = "";
	public static String gameCode = "";
	public static String userCode = "";
	public static String nickname = "";
	// the score server's address (HttpRequest posts to it)
	public static String scoreUrl;
	// "NNN" (product number) and hex bytes: what the purchase URL carries (GameCanvas.launchUrl)
	public static String purchaseData;
	public static String purchaseUrl;
	public static String settingsFileName = "cfg";

	protected void startApp()
	{
		if(Mid.canvas != null)
		{
			return;
		}
		Mid.instance = this;
		Mid.version = getAppProperty("MIDlet-Version");
		Mid.gameCode = getAppProperty("Game-Code");
		Mid.showLogo = "true".equals(getAppProperty("Show-Logo"));
		Mid.onlineEnabled = "true".equals(getAppProperty("Online"));
		Mid.scoreUrl = getAppProperty("Score-Server");
		Mid.purchaseData = getAppProperty("Purchase-Data");
		Mid.purchaseUrl = getAppProperty("Purchase-Url");
		loadSettings();
		Mid.canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(Mid.canvas);
		new Thread(this).start();
	}

	protected void pauseApp()
	{
		pause();
	}

	protected void destroyApp(boolean unconditional)
	{
		GameCanvas.running = false;
	}

	public void run()
	{
		Mid.canvas.runLoop();
		notifyDestroyed();
	}

	// During a race, opens the pause menu as the left soft key does.
	public static void pause()
	{
		if(Mid.canvas != null && GameCanvas.gameState == 2 && GameCanvas.subState == 3)
		{
			Mid.canvas.setScreen((byte) 7, (byte) 1);
			GameCanvas.gameState = 1;
			GameCanvas.subState = 1;
		}
	}

	public static void loadSettings()
	{
		DataInputStream dis = loadRecord(Mid.settingsFileName);
		if(dis == null)
		{
			return;
		}
		try
		{
			Mid.language = dis.readInt();
			Mid.soundOn = dis.readBoolean();
			Mid.userCode = dis.readUTF();
			Mid.nickname = dis.readUTF();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public static void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(Mid.language);
			dos.writeBoolean(Mid.soundOn);
			dos.writeUTF(Mid.userCode);
			dos.writeUTF(Mid.nickname);
			saveRecord(Mid.settingsFileName, bos);
			dos.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	// Keeps the bytes as the only record of the store called name.
	public static void saveRecord(String name, ByteArrayOutputStream bos)
	{
		try
		{
			byte[] data = bos.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if(store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	// The record kept under name, or null when there is none.
	public static DataInputStream loadRecord(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			if(data == null)
			{
				return null;
			}
			return new DataInputStream(new ByteArrayInputStream(data));
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	public static void deleteRecord(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(Exception exception)
		{
			System.out.println(new StringBuffer().append("no record ").append(name).toString());
		}
	}

	// A string of the score server's protocol: its length in two bytes, then its characters in UTF-8 (writeUTF's form).
	public static byte[] encodeString(String text) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new DataOutputStream(bos).writeUTF(text);
		return bos.toByteArray();
	}

	// Reads one string written as encodeString writes it.
	public static String readString(InputStream in) throws IOException
	{
		return new DataInputStream(in).readUTF();
	}

	// Frames up to 255 bytes for the purchase URL: their count in one byte, the bytes, then the low byte of their sum.
	public static byte[] pack(byte[] data)
	{
		byte[] packed = new byte[data.length + 2];
		packed[0] = (byte) data.length;
		int sum = 0;
		for(int i = 0; i < data.length; i++)
		{
			packed[i + 1] = data[i];
			sum += data[i];
		}
		packed[data.length + 1] = (byte) sum;
		return packed;
	}

	// URL-safe base64 (RFC 4648, section 5) of data; with pad, '=' fills the last group up to four characters.
	public static String encode(byte[] data, boolean pad)
	{
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < data.length; i += 3)
		{
			// bytes in this group (1 to 3) give that many characters plus one
			int count = data.length - i < 3 ? data.length - i : 3;
			int bits = (data[i] & 0xff) << 16;
			if(count > 1)
			{
				bits |= (data[i + 1] & 0xff) << 8;
			}
			if(count > 2)
			{
				bits |= data[i + 2] & 0xff;
			}
			for(int j = 0; j < 4; j++)
			{
				if(j <= count)
				{
					sb.append(alphabet.charAt(bits >> (18 - 6 * j) & 63));
				}
				else if(pad)
				{
					sb.append('=');
				}
			}
		}
		return sb.toString();
	}
}
