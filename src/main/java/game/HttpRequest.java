package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import zm.Mid;

/**
 * One request to the score server at Mid.scoreUrl, run on a thread of its own. It posts the request type in one byte,
 * then the body (type 3, the account check, posts who the player is instead). The server answers a status byte and
 * its data: status 0 done, 1-6 the answers GameCanvas.handleResponse shows, -1 when no answer came; response holds the
 * data after the status byte, connection the HttpConnection the caller closes.
 * Types: 0 send a score and read a ranking, 2 register a nickname, 3 check the account, 4 a play-time report.
 */
public final class HttpRequest implements Runnable
{
	private static HttpRequest instance;
	public ByteArrayOutputStream body;
	public int status = -1;
	public ByteArrayInputStream response;
	public HttpConnection connection;
	private int type;
	// tells the server which play-time reports come from one run of the game
	private int session;

	public HttpRequest(int type, ByteArrayOutputStream body)
	{
		this.type = type;
		this.body = body;
	}

	// The request standing for this run of the game, which keeps its session number.
	public static HttpRequest getInstance()
	{
		if(HttpRequest.instance == null)
		{
			HttpRequest.instance = new HttpRequest(4, new ByteArrayOutputStream());
			HttpRequest.instance.session = new Random().nextInt();
		}
		return HttpRequest.instance;
	}

	// Who the player is: user code and nickname ("" before registering).
	public static void writeHeader(DataOutputStream dos) throws IOException
	{
		dos.write(Mid.encodeString(Mid.userCode));
		dos.write(Mid.encodeString(Mid.nickname));
	}

	// Posts the play time (ms) and three values of the moment on a thread of its own; nothing waits for the answer.
	public static void logSession(long playTime, int mode, int playing, int value)
	{
		HttpRequest report = new HttpRequest(4, new ByteArrayOutputStream());
		DataOutputStream dos = new DataOutputStream(report.body);
		try
		{
			writeHeader(dos);
			dos.writeInt(getInstance().session);
			dos.writeLong(playTime);
			dos.writeInt(mode);
			dos.writeInt(playing);
			dos.writeInt(value);
			new Thread(report).start();
		}
		catch(IOException exception)
		{
			exception.printStackTrace();
		}
	}

	public void run()
	{
		try
		{
			HttpConnection http = (HttpConnection) Connector.open(Mid.scoreUrl, Connector.READ_WRITE, true);
			this.connection = http;
			http.setRequestMethod(HttpConnection.POST);
			http.setRequestProperty("Content-Type", "application/octet-stream");
			DataOutputStream dos = http.openDataOutputStream();
			dos.writeByte(this.type);
			if(this.type == 3)
			{
				writeHeader(dos);
			}
			dos.write(this.body.toByteArray());
			dos.close();
			if(http.getResponseCode() == HttpConnection.HTTP_OK)
			{
				InputStream in = http.openInputStream();
				int answer = in.read();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				for(int n = in.read(buffer); n > 0; n = in.read(buffer))
				{
					data.write(buffer, 0, n);
				}
				in.close();
				this.response = new ByteArrayInputStream(data.toByteArray());
				if(answer >= 0 && answer <= 6)
				{
					this.status = answer;
				}
			}
			if(this.type == 4)
			{
				// nobody waits for a play-time report to close its connection
				http.close();
			}
		}
		catch(Exception exception)
		{
			System.out.println(new StringBuffer().append("score server: ").append(exception.toString()).toString());
		}
	}
}
