/*
 * Stand-in for the game's high-score server: a plain HTTP server on 127.0.0.1 that keeps players, scores and play-time
 * reports in memory while it runs and answers the requests of game.HttpRequest. Never loaded on the device.
 * Start (after mvn compile): java -cp target/classes scoreserver.ScoreServer [port [gameCode]]  (8642, MOTO)
 *
 * A request is one POST to /score: the request type byte, then its data. Strings are in DataOutput.writeUTF's form
 * (zm.Mid.encodeString). An answer is a status byte and its data.
 *   3 account check: user code, nickname. 4 + the user code when either is registered, else 0 (not known: register).
 *   2 register: the nickname's bytes. 0 registered (the user code is the nickname in capitals); 5 not 3-14 letters
 *     or digits; 2 a word the server keeps for itself in it (taken: choose another); 3 + a free nickname offered
 *     when a player has it.
 *   0 ranking: ranking (1 best championship score, 3 sum of all of them), user code, nickname, protocol 5, game code,
 *     version, score int, place byte (1-6 a championship's result, kept; 0 only reads). 1 for another game or
 *     protocol; 6 + error 3 for an unknown user code; else 0 + the table: count byte, the player's rank int (0 when
 *     not ranked), then per row rank int, name, 3-byte detail (best: place "1ST".."6TH"; sum: championships "012"),
 *     points long. The top ten rows, and the player's row when it is lower.
 *   4 play-time report: user code, nickname, session int, play time long (ms), three ints. 0.
 *   Malformed data: 6 + error 1; an unknown type: 6 + error 2; an unknown ranking: 6 + error 4.
 */
package scoreserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler
{
	private static final String[] RESERVED = { "ADMIN", "ROOT", "SERVER", "SYSTEM" };
	private static final String[] PLACES = { "1ST", "2ND", "3RD", "4TH", "5TH", "6TH" };
	private static final int TOP = 10;

	private static final class Player
	{
		final String code;
		long best, total;
		int bestPlace, championships;
		// when the best and the sum were reached: the earlier ranks higher on a tie
		long bestOrder, totalOrder;

		Player(String code)
		{
			this.code = code;
		}
	}

	private final HttpServer http;
	private final String gameCode;
	private final Map<String, Player> players = new HashMap<>();
	private final Map<Integer, Long> sessionTimes = new HashMap<>();
	private long results;
	private int reports;

	/** Starts serving at once; port 0 picks a free one. */
	public ScoreServer(int port, String gameCode) throws IOException
	{
		this.gameCode = gameCode;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/score", this);
		http.start();
	}

	public static void main(String[] args) throws IOException
	{
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642, args.length > 1 ? args[1] : "MOTO");
		System.out.println("Score server stand-in on http://127.0.0.1:" + server.port() + "/score, game " + server.gameCode);
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	/** Play-time reports received. */
	public synchronized int reports()
	{
		return reports;
	}

	/** The play time of all sessions: the last report of each. */
	public synchronized long playTime()
	{
		long sum = 0;
		for (long time : sessionTimes.values())
			sum += time;
		return sum;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody())
		{
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;)
				request.write(buffer, 0, n);
		}
		byte[] answer = answer(request.toByteArray());
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	synchronized byte[] answer(byte[] request) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		try
		{
			switch (in.read())
			{
			case 3:
				check(in.readUTF().toUpperCase(), in.readUTF().toUpperCase(), out);
				break;
			case 2:
				register(decode(Arrays.copyOfRange(request, 1, request.length)).trim().toUpperCase(), out);
				break;
			case 0:
				ranking(in, out);
				break;
			case 4:
				report(in, out);
				break;
			default:
				out.writeByte(6);
				out.writeByte(2);
			}
		}
		catch (IOException malformed)
		{
			bos.reset();
			out.writeByte(6);
			out.writeByte(1);
		}
		return bos.toByteArray();
	}

	private void check(String code, String nickname, DataOutputStream out) throws IOException
	{
		Player player = players.containsKey(code) ? players.get(code) : players.get(nickname);
		out.writeByte(player == null ? 0 : 4);
		if (player != null)
			out.writeUTF(player.code);
	}

	private void register(String nickname, DataOutputStream out) throws IOException
	{
		boolean valid = nickname.length() >= 3 && nickname.length() <= 14;
		for (char c : nickname.toCharArray())
			valid &= Character.isLetterOrDigit(c);
		if (!valid)
		{
			out.writeByte(5);
			return;
		}
		for (String word : RESERVED)
		{
			if (nickname.contains(word))
			{
				out.writeByte(2);
				return;
			}
		}
		if (players.containsKey(nickname))
		{
			out.writeByte(3);
			out.writeUTF(freeNickname(nickname));
			return;
		}
		players.put(nickname, new Player(nickname));
		out.writeByte(0);
	}

	// The nickname with the lowest number from 2 on that makes it free, cut to stay within 14 characters.
	private String freeNickname(String nickname)
	{
		for (int n = 2;; n++)
		{
			String number = String.valueOf(n);
			String offer = nickname.substring(0, Math.min(nickname.length(), 14 - number.length())) + number;
			if (!players.containsKey(offer))
				return offer;
		}
	}

	private void ranking(DataInputStream in, DataOutputStream out) throws IOException
	{
		int kind = in.readByte();
		String code = in.readUTF().toUpperCase();
		in.readUTF();
		int protocol = in.readByte();
		String game = in.readUTF();
		in.readUTF();
		int score = in.readInt();
		int place = in.readByte();
		if (protocol != 5 || !game.equals(gameCode))
		{
			out.writeByte(1);
			return;
		}
		Player player = players.get(code);
		if (player == null || (kind != 1 && kind != 3))
		{
			out.writeByte(6);
			out.writeByte(player == null ? 3 : 4);
			return;
		}
		if (score < 0 || place < 0 || place > 6)
			throw new IOException("score " + score + ", place " + place);
		if (place > 0)
		{
			results++;
			if (player.championships == 0 || score > player.best)
			{
				player.best = score;
				player.bestPlace = place;
				player.bestOrder = results;
			}
			player.total += score;
			player.totalOrder = results;
			player.championships++;
		}
		List<Player> ranked = new ArrayList<>();
		for (Player p : players.values())
			if (p.championships > 0)
				ranked.add(p);
		ranked.sort(kind == 1 ? Comparator.comparingLong((Player p) -> -p.best).thenComparingLong(p -> p.bestOrder)
				: Comparator.comparingLong((Player p) -> -p.total).thenComparingLong(p -> p.totalOrder));
		int rank = ranked.indexOf(player) + 1;
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < Math.min(TOP, ranked.size()); i++)
			rows.add(i);
		if (rank > TOP)
			rows.add(rank - 1);
		out.writeByte(0);
		out.writeByte(rows.size());
		out.writeInt(rank);
		for (int i : rows)
		{
			Player p = ranked.get(i);
			out.writeInt(i + 1);
			out.writeUTF(p.code);
			out.write((kind == 1 ? PLACES[p.bestPlace - 1] : String.format("%03d", Math.min(p.championships, 999))).getBytes(StandardCharsets.US_ASCII));
			out.writeLong(kind == 1 ? p.best : p.total);
		}
	}

	private void report(DataInputStream in, DataOutputStream out) throws IOException
	{
		String code = in.readUTF();
		in.readUTF();
		int session = in.readInt();
		long time = in.readLong();
		String values = in.readInt() + ", " + in.readInt() + ", " + in.readInt();
		sessionTimes.put(session, time);
		reports++;
		System.out.println("play time of session " + session + " (" + code + "): " + time + " ms (" + values + ")");
		out.writeByte(0);
	}

	// The game sends the nickname in the device's encoding: UTF-8 here, ISO-8859-1 on many phones.
	private static String decode(byte[] bytes)
	{
		try
		{
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		}
		catch (CharacterCodingException notUtf8)
		{
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}
}
