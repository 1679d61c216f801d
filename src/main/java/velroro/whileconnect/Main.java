/*
 * Starts the client and holds the shared global state, including the frame, the panels, the local
 * player, the world, remote players, the active Connection and the settings values. main registers
 * a shutdown hook that disconnects with a notice to the server, then loads the settings file,
 * creating it with defaults first if it is missing. It then reads a saved account line, and if the
 * session check passes it builds the local player and opens the menu. Otherwise it falls back to
 * the login panel.
 */
package velroro.whileconnect;

import velroro.whileconnect.session.Check;
import velroro.whileconnect.utils.Player;
import velroro.whileconnect.utils.World;
import velroro.whileconnect.visible.ChatPanel;
import velroro.whileconnect.visible.GameFrame;
import velroro.whileconnect.visible.GamePanel;
import velroro.whileconnect.visible.LoginPanel;
import velroro.whileconnect.visible.MenuPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Main {
	public static GameFrame gf;
	public static GamePanel gp;
	public static ChatPanel cp;
	public static Player p;
	public static World w;
	/**
	 * A copy-on-write list, so the tick thread can iterate while the packet thread adds or removes
	 * players.
	 */
	public static List<Player> players = new CopyOnWriteArrayList<Player>();
	public static int FPS = 50;
	public static final int ZOOM = 4;
	public static final double A = 9.81;

	public static Connection c;
	public static UUID sessionkey;
	public static String email;
	public static String lastServer;
	public static int lastPort;
	public static boolean isChatting;

	public static Player thePlayer() {
		return p;
	}

	/**
	 * Returns a new list each call, so callers can iterate or index without seeing concurrent
	 * changes.
	 */
	public static ArrayList<Player> getPlayers() {
		ArrayList<Player> clone = new ArrayList<>();
		for (Player alle : players)
			clone.add(alle);
		return clone;
	}

	/**
	 * UUIDs are compared by string form. A match in the remote list takes precedence over the
	 * local player, and null is returned if neither matches.
	 */
	public static Player getPlayer(UUID u) {
		Player target = null;
		if (p.getUuid().toString().equals(u.toString()))
			target = p;
		for (Player alle : players)
			if (alle.getUuid().toString().equals(u.toString())) {
				target = alle;
				break;
			}
		return target;
	}

	public static void main(String[] args) throws IOException {
		// The hook sends a disconnect packet when the JVM exits, but only while a Connection
		// exists.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				if (c != null)
					c.disconnect("Frame closed", true);
			}
		}));
		gf = new GameFrame();
		// Check settings
		File dir = new File("settings");
		dir.mkdirs();
		File fi = new File("settings/settings.yml");
		Properties prop = new Properties();
		// On first run, defaults are written and then read back below, so both paths load values
		// the same way.
		if (!fi.exists()) {
			fi.createNewFile();
			prop.setProperty("last-ip", "");
			prop.setProperty("last-port", "22522");
			prop.setProperty("fps", "50");
			OutputStream out = new FileOutputStream(fi);
			prop.store(out, null);
			out.close();
		}
		InputStream input = new FileInputStream(fi);
		prop.load(input);
		input.close();
		lastServer = prop.getProperty("last-ip", "");
		try {
			// A non-numeric last-port falls back to 22522.
			lastPort = Integer.parseInt(prop.getProperty("last-port", "22522"));
		} catch (Exception ex) {
			lastPort = 22522;
		}
		FPS = Integer.parseInt(prop.getProperty("fps", "50"));
		// Check sessionkey
		fi = new File("settings/account.txt");
		if (fi.exists()) {
			FileReader fr = new FileReader("settings/account.txt");
			BufferedReader br = new BufferedReader(fr);
			String result = br.readLine();
			br.close();
			fr.close();
			if (result != null) { // Just to be sure
				// The account line must be exactly email,sessionkey,uuid,name. Any other field
				// count skips straight to login.
				String[] infos = result.split(",");
				if (infos.length == 4)
					try {
						email = infos[0];
						sessionkey = UUID.fromString(infos[1]);
						UUID uuid = UUID.fromString(infos[2]);
						String name = infos[3];
						result = Check.check(sessionkey, uuid);
						// A null result from the check is treated as a valid session. A non-null
						// result falls through to login and keeps the file.
						if (result == null) {
							p = new Player(uuid, name, null);
							gf.setPanel(new MenuPanel());
							return;
						}
					} catch (Exception ex) {
						fi.delete();
					}
			}
		}
		// Login
		gf.setPanel(new LoginPanel());
	}

	public static void print(String msg) {
		System.out.println(msg);
	}
}
