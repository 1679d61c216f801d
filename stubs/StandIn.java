/*
 * Stand-in for the two outside hosts that the client talks to; neither is the real host.
 * - Session service (HTTP): session-login.php, session-check.php and session-logout.php under /chat/,
 *   reached through the client's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<sessionPort>).
 *   Accounts come from stubs/accounts.txt, one email,password,uuid,name a line; sessions live in memory.
 * - Game server (TCP): checks the session, sends block textures, a small world and its start location,
 *   then relays packets between the connected clients.
 * Each line typed on standard input is sent as it is to every connected client (7,text or 2,reason).
 * Start from the repository root: java stubs/StandIn.java [sessionPort] [gamePort] (defaults 8080 22522).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class StandIn {
	static final int HEIGHT = 12;
	static final int WIDTH = 40;
	// block id -> colour: 0 air, 1 ground, 2 platform
	static final int[] COLOURS = {0x9CC8F0, 0x7A5230, 0x5A8A3C};

	static final List<String[]> accounts = new ArrayList<>();
	// session key -> account {email, password, uuid, name}
	static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	static final List<Player> players = new CopyOnWriteArrayList<>();

	static class Player {
		String uuid;
		String name;
		double x = 5.5;
		double y = 10;
		int dir;
		DataOutputStream out;

		synchronized void send(String packet) {
			try {
				out.writeUTF(packet);
				out.flush();
			} catch (IOException ex) {
				// its own thread sees the closed socket and removes it
			}
		}

		String addPacket() {
			return "0," + uuid + "," + name + "," + x + "," + y + "," + dir;
		}
	}

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt")))
			if (line.split(",").length == 4)
				accounts.add(line.split(","));
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(local, args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		http.createContext("/chat/session-login.php", ex -> answer(ex, StandIn::login));
		http.createContext("/chat/session-check.php", ex -> answer(ex, StandIn::check));
		http.createContext("/chat/session-logout.php", ex -> answer(ex, StandIn::logout));
		http.start();
		ServerSocket game = new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 22522, 50, local);
		new Thread(() -> {
			while (true)
				try {
					Socket sock = game.accept();
					new Thread(() -> play(sock)).start();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}).start();
		System.out.println("Session service on 127.0.0.1:" + http.getAddress().getPort() + ", game server on 127.0.0.1:" + game.getLocalPort());
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = stdin.readLine()) != null)
			for (Player p : players)
				p.send(line);
	}

	static void answer(HttpExchange ex, Function<Map<String, String>, String> page) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
		}
		byte[] body = page.apply(form).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// The client turns the two characters \n into a line break.
	static String login(Map<String, String> form) {
		for (String[] account : accounts)
			if (account[0].equals(form.get("email")) && account[1].equals(form.get("passwd"))) {
				String key = UUID.randomUUID().toString();
				sessions.put(key, account);
				return key + "," + account[2] + "," + account[3];
			}
		return "Error\\nWrong email or password";
	}

	static String check(Map<String, String> form) {
		String[] account = sessions.get(String.valueOf(form.get("session-id")));
		return String.valueOf(account != null && account[2].equals(form.get("uuid")));
	}

	static String logout(Map<String, String> form) {
		String key = String.valueOf(form.get("session_key"));
		String[] account = sessions.get(key);
		if (account == null || !account[0].equals(form.get("email")))
			return "Error\\nNo open session for this account";
		sessions.remove(key);
		return "true";
	}

	static double block(int x, int y) {
		if (y >= HEIGHT - 2 || x == 0 || x == WIDTH - 1)
			return 1;
		return y == HEIGHT - 3 && x >= 14 && x < 20 ? 2 : 0;
	}

	static void broadcast(String packet, Player except) {
		for (Player p : players)
			if (p != except)
				p.send(packet);
	}

	static void play(Socket sock) {
		Player me = new Player();
		String reason = "connection closed";
		try (Socket s = sock) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			String[] login = in.readUTF().split(",");
			String[] account = login.length == 2 ? sessions.get(login[0]) : null;
			if (account == null || !account[2].equals(login[1])) {
				out.writeBoolean(false);
				out.flush();
				return;
			}
			out.writeBoolean(true);
			out.writeInt(COLOURS.length);
			for (int id = 0; id < COLOURS.length; id++) {
				out.writeDouble(id);
				out.writeInt(16);
				out.writeInt(16);
				for (int i = 0; i < 256; i++)
					out.writeInt(COLOURS[id]);
			}
			out.writeInt(HEIGHT);
			out.writeInt(WIDTH);
			for (int y = 0; y < HEIGHT; y++)
				for (int x = 0; x < WIDTH; x++)
					out.writeDouble(block(x, y));
			out.writeDouble(me.x);
			out.writeDouble(me.y);
			me.uuid = account[2];
			me.name = account[3];
			me.out = out;
			synchronized (players) {
				boolean inGame = players.stream().anyMatch(p -> p.uuid.equals(me.uuid));
				out.writeBoolean(!inGame);
				out.flush();
				if (inGame)
					return;
				for (Player p : players) {
					me.send(p.addPacket());
					p.send(me.addPacket());
				}
				players.add(me);
			}
			broadcast("7," + me.name + " joined the game", null);
			System.out.println(me.name + " joined");
			while (true) {
				String packet = in.readUTF();
				int comma = packet.indexOf(',');
				String id = comma < 0 ? packet : packet.substring(0, comma);
				String rest = comma < 0 ? "" : packet.substring(comma + 1);
				switch (id) {
				case "1000":
					reason = rest;
					return;
				case "1001":
					broadcast("3," + me.uuid + "," + rest, me);
					break;
				case "1002":
					broadcast("4," + me.uuid + "," + rest, me);
					break;
				case "1003":
					String[] f = rest.split(",");
					me.x = Integer.parseInt(f[0]) / 10000.0;
					me.y = Integer.parseInt(f[1]) / 10000.0;
					me.dir = Integer.parseInt(f[2]);
					broadcast("5," + me.uuid + "," + rest, me);
					break;
				case "1004":
					if (rest.isEmpty())
						break;
					System.out.println(me.name + ": " + rest);
					broadcast("6," + me.uuid + "," + rest, null);
					break;
				}
			}
		} catch (IOException | RuntimeException ex) {
			// a closed socket or a malformed packet ends the player's connection
		} finally {
			if (players.remove(me)) {
				broadcast("1," + me.uuid, null);
				System.out.println(me.name + " left (" + reason + ")");
			}
		}
	}
}
