/*
 * Drives the Swing client end to end through its static Main state and its real widgets, against
 * the StandIn program run as a subprocess that serves the HTTP session pages and the TCP game
 * server on ports the OS picks. Before each test, freshClient starts that subprocess if it is not
 * running and points the JVM's HTTP proxy at its session port so every session request reaches it.
 * It then disconnects any live game and waits for the leave, disposes all frames, clears Main's
 * statics and empties the settings folder. Tests find fields and buttons in the current screen by
 * index or text, click them, and poll with await for anything asynchronous. The subprocess's
 * output lines, collected on a background thread, show what the server saw, and lines written to
 * its standard input go to every connected client as packets.
 */
package velroro.whileconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import velroro.whileconnect.packet.PacketOutChat;
import velroro.whileconnect.session.Login;
import velroro.whileconnect.visible.ChatPanel;
import velroro.whileconnect.visible.ConnectPanel;
import velroro.whileconnect.visible.ErrorFrame;
import velroro.whileconnect.visible.LoginPanel;
import velroro.whileconnect.visible.MenuPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * One test a job, driving the client as a user would, against stubs/StandIn.java as a subprocess.
 */
public class ClientJobsTest {
	/**
	 * Alice's uuid as the session service reports it; tests compare it with the saved account line
	 * and with the uuid in relayed packets.
	 */
	static final String ALICE = "3f1c2a9e-6b1d-4c7a-9e2f-0a1b2c3d4e5f";
	/**
	 * Shared by every test and started once, but freshClient starts it again after a test kills
	 * it, as kickedOrServerGone does.
	 */
	static Process standIn;
	static BufferedWriter standInInput;
	/**
	 * Copy-on-write because the reader thread appends while test threads search and stream it.
	 */
	static final List<String> standInOutput = new CopyOnWriteArrayList<>();
	static int sessionPort;
	static int gamePort;

	/**
	 * Runs StandIn.java in source-file mode with the running JDK's launcher; the port arguments 0
	 * and 0 let the OS choose free ports, and the basedir system property must name the repository
	 * root.
	 */
	static void startStandIn() throws IOException {
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIn.java", "0", "0")
				.directory(new File(System.getProperty("basedir"))).redirectErrorStream(true).start();
		standInInput = new BufferedWriter(new OutputStreamWriter(standIn.getOutputStream()));
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		Matcher ports = Pattern.compile(":(\\d+).*:(\\d+)").matcher(out.readLine());
		assertTrue(ports.find());
		sessionPort = Integer.parseInt(ports.group(1));
		gamePort = Integer.parseInt(ports.group(2));
		// Keeps reading the rest of the output; a child whose output pipe is never drained can
		// block once the pipe buffer fills.
		new Thread(() -> out.lines().forEach(standInOutput::add)).start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	@Before
	public void freshClient() throws Exception {
		if (standIn == null || !standIn.isAlive())
			startStandIn();
		// Set again before every test because logoutReturnsToLogin and sessionServiceUnreachable
		// point the proxy port at a closed port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + sessionPort);
		if (Main.c != null && Main.c.isConnected()) {
			Main.c.disconnect("Test ended", true);
			await("the stand-in sees the leave", () -> standInOutput.contains("Alice left (Test ended)"));
			// Cleared so that contains checks in the next test see only its own lines.
			standInOutput.clear();
		}
		// Also disposes ErrorFrames, so sessionServiceUnreachable counts only the error window it
		// caused.
		for (Frame f : Frame.getFrames())
			f.dispose();
		Main.c = null;
		Main.p = null;
		Main.isChatting = false;
		// listFiles gives null when the folder does not exist; deleting settings.yml and
		// account.txt makes each start behave like a first start with no saved session.
		for (File f : new File("settings").listFiles() == null ? new File[0] : new File("settings").listFiles())
			f.delete();
	}

	/**
	 * Polls every 20 ms for up to 15 seconds and fails with the given description; an interrupt
	 * becomes an AssertionError so callers need no throws clause.
	 */
	static void await(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("Timed out waiting until " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	/**
	 * The screen currently shown, which the tests assume is always the first child of the main
	 * frame's content pane.
	 */
	static Component panel() {
		return Main.gf.getContentPane().getComponent(0);
	}

	/**
	 * Depth-first and includes c itself, in getComponents order, so index lookups such as field(2)
	 * depend on the order in which a panel adds its children.
	 */
	public static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	/**
	 * On the login screen index 2 takes the email, 3 the password and 4 shows the result; on the
	 * menu 3 and 4 take IP and port.
	 */
	static JTextField field(int index) {
		return find(panel(), JTextField.class).get(index);
	}

	/**
	 * Returns the first button whose text matches exactly, and fails listing the panel if there is
	 * none.
	 */
	static AbstractButton button(String text) {
		for (AbstractButton b : find(panel(), AbstractButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError("No button " + text + " on " + panel());
	}

	static String label() {
		return find(panel(), JLabel.class).get(0).getText();
	}

	static void login(String password) throws IOException {
		// Main.main builds a fresh frame, which shows the login screen because freshClient removed
		// the saved account.
		Main.main(new String[0]);
		field(2).setText("alice@example.com");
		field(3).setText(password);
		// doClick runs the action listeners on the calling thread, so the tests check the outcome
		// of a login right after it without waiting.
		button("Login").doClick();
	}

	static void connectTo(String ip, int port) {
		field(3).setText(ip);
		field(4).setText("" + port);
		button("Connect").doClick();
	}

	static void play() throws IOException {
		login("alice123");
		connectTo("127.0.0.1", gamePort);
		// The connection completes on another thread, hence the wait for the chat panel, which the
		// tests treat as the game screen.
		await("the game screen shows", () -> panel() instanceof ChatPanel);
	}

	static void type(String line) throws IOException {
		standInInput.write(line + "\n");
		standInInput.flush();
	}

	/**
	 * Calls the frame's key handlers directly, which skips the AWT event queue and focus, so the
	 * effect happens on this thread.
	 */
	static void key(int id, int code, char c) {
		KeyEvent e = new KeyEvent(Main.gf, id, System.currentTimeMillis(), 0, code, c);
		if (id == KeyEvent.KEY_PRESSED)
			Main.gf.keyPressed(e);
		else
			Main.gf.keyReleased(e);
	}

	/**
	 * Returns the document's plain text, so HTML tags that were rendered do not appear while
	 * escaped ones do.
	 */
	static String chatLog() {
		JEditorPane log = find(panel(), JEditorPane.class).get(0);
		try {
			return log.getDocument().getText(0, log.getDocument().getLength());
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	static String account() throws IOException {
		return Files.readString(new File("settings/account.txt").toPath());
	}

	@Test
	public void startShowsLoginOrMenuBySession() throws Exception {
		Main.main(new String[0]);
		Properties settings = new Properties();
		// Properties can read the file because a colon is also a key separator for it, so lines
		// such as last-port: 22522 parse.
		settings.load(new FileInputStream("settings/settings.yml"));
		assertEquals("", settings.getProperty("last-ip"));
		assertEquals("22522", settings.getProperty("last-port"));
		assertEquals("50", settings.getProperty("fps"));
		assertTrue(panel() instanceof LoginPanel);

		// A null result means the login worked and the session was stored, so the next start opens
		// the menu.
		assertEquals(null, Login.login("alice@example.com", "alice123"));
		Main.main(new String[0]);
		assertTrue(panel() instanceof MenuPanel);
		assertEquals("Logged in as Alice", field(0).getText());

		Files.writeString(new File("settings/account.txt").toPath(), "alice@example.com," + UUID.randomUUID() + "," + ALICE + ",Alice");
		Main.main(new String[0]);
		assertTrue(panel() instanceof LoginPanel);
		assertFalse(new File("settings/account.txt").exists());
	}

	@Test
	public void loginWithRightAndWrongPassword() throws Exception {
		login("wrong");
		assertTrue(panel() instanceof LoginPanel);
		assertEquals("Error: Wrong email or password", field(4).getText());
		assertEquals("", field(3).getText());

		field(3).setText("alice123");
		button("Login").doClick();
		assertTrue(panel() instanceof MenuPanel);
		// Saved as email, session key, uuid and name, separated by commas.
		assertEquals("alice@example.com," + Main.sessionkey + "," + ALICE + ",Alice", account());
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		login("alice123");
		// Binding to port 0 and closing again gives a local port on which nothing listens, so
		// requests through the proxy on it fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		button("Logout").doClick();
		// A failed logout keeps the menu and leaves Connect usable.
		assertTrue(panel() instanceof MenuPanel);
		assertTrue(button("Connect").isEnabled());
		System.setProperty("http.proxyPort", "" + sessionPort);
		button("Logout").doClick();
		assertTrue(panel() instanceof LoginPanel);
		assertFalse(new File("settings/account.txt").exists());

		field(2).setText("dana+play@example.com");
		field(3).setText("p&ss=100%+");
		button("Login").doClick();
		assertEquals("Logged in as Dana", field(0).getText());
		button("Logout").doClick();
		assertTrue(panel() instanceof LoginPanel);
	}

	@Test
	public void connectShowsTheWorldOrSaysWhyNot() throws Exception {
		login("alice123");
		// An empty IP leaves the menu in place without any connection attempt.
		connectTo("", gamePort);
		assertTrue(panel() instanceof MenuPanel);
		assertTrue(button("Connect").isEnabled());

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		connectTo("127.0.0.1", closed.getLocalPort());
		await("the failure shows", () -> label().equals("Connection failed. Check IP and Port"));

		button("Cancel").doClick();
		UUID session = Main.sessionkey;
		Main.sessionkey = UUID.randomUUID();
		connectTo("127.0.0.1", gamePort);
		await("the refusal shows", () -> label().equals("Connection refused. Session not valid"));

		button("Cancel").doClick();
		Main.sessionkey = session;
		connectTo("127.0.0.1", gamePort);
		await("the game screen shows", () -> panel() instanceof ChatPanel);
		assertTrue(find(panel(), Component.class).contains(Main.gp));
		assertEquals(40, Main.w.getWidth());
		assertEquals(12, Main.w.getHeight());
		assertEquals(5.5, Main.p.getLocation().getX(), 0);
		assertEquals(10, Main.p.getLocation().getY(), 0);
		Properties settings = new Properties();
		settings.load(new FileInputStream("settings/settings.yml"));
		// A successful connection stores the IP and port as the new defaults.
		assertEquals("127.0.0.1", settings.getProperty("last-ip"));
		assertEquals("" + gamePort, settings.getProperty("last-port"));
	}

	@Test
	public void cancelWhileConnecting() throws Exception {
		// The socket accepts but never answers, so the client hangs waiting for the login reply;
		// accept only returns once the client is connected, so Cancel interrupts a connection
		// actually in progress.
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(15000);
			login("alice123");
			connectTo("127.0.0.1", silent.getLocalPort());
			silent.accept();
			button("Cancel").doClick();
			assertTrue(panel() instanceof MenuPanel);
		}
	}

	@Test
	public void walkAndJump() throws Exception {
		play();
		// Logs Bob in through the same proxy; the reply is session key, uuid and name.
		String[] bob = post("session-login.php", "email=bob@example.com&passwd=bob123").split(",");
		try (Socket sock = new Socket("127.0.0.1", gamePort)) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			// Speaks the game protocol by hand: a UTF line "session,uuid", then a boolean for
			// whether the session is accepted.
			new DataOutputStream(sock.getOutputStream()).writeUTF(bob[0] + "," + bob[1]);
			in.readBoolean();
			for (int n = in.readInt(), i = 0; i < n; i++) {
				in.readDouble();
				in.readNBytes(4 * in.readInt() * in.readInt());
			}
			// Skips height times width doubles of map plus two doubles of start position; for 12
			// by 40 that is 8 * 480 + 16 = 3856 bytes.
			in.readNBytes(8 * in.readInt() * in.readInt() + 16);
			// The last boolean is true when Bob was not already in the game.
			assertTrue(in.readBoolean());
			List<String> received = new CopyOnWriteArrayList<>();
			// Collects every packet sent to Bob; the thread ends when the socket closes at the end
			// of the try block.
			new Thread(() -> {
				try {
					while (true)
						received.add(in.readUTF());
				} catch (IOException ex) {
					// the test has ended
				}
			}).start();
			// The join message is broadcast to everyone, Bob included.
			await("the second player is in", () -> received.contains("7,Bob joined the game"));

			key(KeyEvent.KEY_PRESSED, KeyEvent.VK_D, 'd');
			// Alice starts at x 5.5, so passing 7 shows she walked right.
			await("the player walks right", () -> Main.p.getLocation().getX() > 7);
			key(KeyEvent.KEY_RELEASED, KeyEvent.VK_D, 'd');
			assertEquals(1, Main.p.getLocation().getDir());
			// 68 is the key code of D; positions travel as ten-thousandths, so x above 7 arrives
			// as above 70000.
			await("the server relays the key and a position to the right", () -> received.contains("3," + ALICE + ",68")
					&& received.stream().anyMatch(p -> p.startsWith("5," + ALICE + ",") && Integer.parseInt(p.split(",")[2]) > 70000));

			key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE, ' ');
			await("the player jumps", () -> Main.p.getLocation().getY() < 9.5);
			key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SPACE, ' ');
			// The landing is checked for exactly 10, the start height on the ground.
			await("the player lands", () -> Main.p.getLocation().getY() == 10);
		}
	}

	static String post(String page, String form) throws IOException {
		URLConnection conn = new URL("http://chat-server.example/chat/" + page).openConnection();
		conn.setDoOutput(true);
		new PrintStream(conn.getOutputStream()).print(form);
		return new BufferedReader(new InputStreamReader(conn.getInputStream())).readLine();
	}

	@Test
	public void chat() throws Exception {
		play();
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
		assertTrue(Main.isChatting);
		JTextField input = field(0);
		input.setText("<b>hi</b>, Bob");
		// Calls the input's first key listener directly with Enter instead of going through AWT.
		input.getKeyListeners()[0].keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		await("the message comes back", () -> chatLog().contains("Alice: <b>hi</b>, Bob"));
		assertEquals("", input.getText());

		type("7,<i>Welcome</i>, Alice");
		// Server messages are rendered as HTML, so the italic tags vanish from the plain text.
		await("the server message shows", () -> chatLog().contains("Welcome, Alice"));
		assertFalse(chatLog().contains("<i>"));

		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_T, 't');
		input.setText("never sent");
		// Escape leaves chat mode and drops the typed text without sending it.
		input.getKeyListeners()[0].keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, '\u001B'));
		assertFalse(Main.isChatting);
		assertEquals("", input.getText());

		Thread[] senders = new Thread[4];
		for (int t = 0; t < senders.length; t++) {
			String prefix = t + "-";
			senders[t] = new Thread(() -> {
				for (int i = 0; i < 1000; i++)
					Main.c.sendPacket(new PacketOutChat(prefix + i));
			});
			senders[t].start();
		}
		for (Thread sender : senders)
			sender.join();
		// 4000 distinct lines and 4000 matching lines in total mean none was lost, repeated or
		// garbled on the way.
		await("each message arrives once", () -> standInOutput.stream().filter(l -> l.matches("Alice: \\d-\\d+")).distinct().count() == 4000);
		assertEquals(4000, standInOutput.stream().filter(l -> l.matches("Alice: \\d-\\d+")).count());
	}

	@Test
	public void otherPlayersFollowTheServer() throws Exception {
		play();
		String carol = UUID.randomUUID().toString();
		// Fields are uuid, name, x, y and direction.
		type("0," + carol + ",Carol,20.5,10.0,0");
		await("Carol is added", () -> Main.players.size() == 1);
		type("3," + carol + ",68");
		await("Carol walks right", () -> Main.players.get(0).getLocation().getX() > 21.5);
		type("4," + carol + ",68");
		// Positions are in ten-thousandths, so 105000 and 100000 put Carol at 10.5, 10.
		type("5," + carol + ",105000,100000,0,0,0,0,0");
		await("Carol is teleported", () -> Main.players.get(0).getLocation().getX() == 10.5);
		type("1," + carol);
		await("Carol is removed", () -> Main.players.isEmpty());

		for (int i = 0; i < 300; i++)
			type("0," + UUID.randomUUID() + ",P" + i + ",2.5,10.0,0");
		// Reads the player list a thousand times per poll while the network thread adds 300
		// players, so reads and adds overlap.
		await("all join while the players are read", () -> {
			for (int i = 0; i < 1000; i++)
				Main.getPlayers();
			return Main.players.size() == 300;
		});
	}

	@Test
	public void kickedOrServerGone() throws Exception {
		play();
		// The reason keeps its comma, so everything after the packet id is taken as the text.
		type("2,Too slow, sorry");
		await("the kick shows", () -> panel() instanceof ConnectPanel);
		List<JLabel> lines = find(panel(), JLabel.class);
		assertEquals("You were kicked with the reason:", lines.get(0).getText());
		assertEquals("Too slow, sorry", lines.get(1).getText());
		button("OK").doClick();
		assertTrue(panel() instanceof MenuPanel);

		connectTo("127.0.0.1", gamePort);
		await("the game screen shows", () -> panel() instanceof ChatPanel);
		// Killing the subprocess closes the connection; freshClient starts it again for the next
		// test.
		standIn.destroy();
		await("the closed connection shows", () -> panel() instanceof ConnectPanel && label().equals("Connection to the Server closed"));
	}

	@Test
	public void sessionServiceUnreachable() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The proxy is switched only after start-up, so only the login request meets the closed
		// port.
		Main.main(new String[0]);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		field(2).setText("alice@example.com");
		field(3).setText("alice123");
		button("Login").doClick();
		// The failed request shows ERROR in the result field, opens exactly one visible error
		// window with the exception's trace, and hides the main frame.
		assertEquals("ERROR", field(4).getText());
		List<String> errors = new ArrayList<>();
		for (Frame f : Frame.getFrames())
			if (f instanceof ErrorFrame && f.isVisible())
				errors.add(find(f, JTextArea.class).get(0).getText());
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("java.net.ConnectException"));
		assertFalse(Main.gf.isVisible());
	}

	@Test
	public void closingTheWindowLeavesTheGame() throws Exception {
		play();
		Main.c.disconnect("Frame closed", true);
		await("the stand-in prints the leave", () -> standInOutput.contains("Alice left (Frame closed)"));
	}
}
