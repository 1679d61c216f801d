/*
 * Runs one client session with a game server: connect() opens the socket on a background thread,
 * performs a handshake, downloads textures and the world into Main.w, saves the server to the
 * settings file, swaps in the game and chat panels, then calls listener(). listener() starts two
 * loops that run while connected is true: a physics/repaint tick and a blocking packet reader that
 * turns each incoming UTF string into a Packet and executes it. Outgoing packets go through
 * sendPacket, and disconnect or disconnectPanel end the session by closing the socket and stopping
 * both thread pools.
 */
package velroro.whileconnect;

import velroro.whileconnect.packet.Packet;
import velroro.whileconnect.packet.PacketOutDisconnect;
import velroro.whileconnect.utils.Location;
import velroro.whileconnect.utils.World;
import velroro.whileconnect.visible.ChatPanel;
import velroro.whileconnect.visible.ConnectPanel;
import velroro.whileconnect.visible.GamePanel;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connection {
	private String ip;
	private int port;
	private boolean connected;
	private ConnectPanel cp;
	private Socket sock;
	private DataOutputStream out;
	private DataInputStream in;
	/**
	 * Runs the handshake thread, which listener() later replaces with the pool running the
	 * packet-reader loop.
	 */
	private ExecutorService executor;
	/**
	 * Runs the physics tick loop started by listener().
	 */
	private ExecutorService physics;
	/**
	 * Queue of outgoing packets that sendPacket drains in order.
	 */
	private ArrayList<Packet> buffer;
	private boolean sendingPacket = false;

	public boolean isConnected() {
		return connected;
	}

	/**
	 * If the port text is not a number, the error is shown on the panel and port keeps its default
	 * of 0, so a later connect() targets port 0.
	 */
	public Connection(String ip, String port, ConnectPanel cp) {
		this.ip = ip;
		this.cp = cp;
		try {
			this.port = Integer.parseInt(port);
		} catch (Exception ex) {
			cp.setText("Port format is not valid", 0);
		}
		buffer = new ArrayList<>();
	}

	public void connect() {
		executor = Executors.newCachedThreadPool();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Everything from here to the listener() call runs off the calling thread, so
					// a slow server or a large download does not block the caller.
					sock = new Socket(ip, port);
					sock.setKeepAlive(true);
					out = new DataOutputStream(sock.getOutputStream());
					in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
					// The handshake starts with one UTF string "sessionkey,uuid", and the server
					// answers with a boolean accepting or refusing the session.
					out.writeUTF(Main.sessionkey.toString() + "," + Main.p.getUuid().toString());
					boolean result = in.readBoolean();
					if (!result) {
						out.close();
						in.close();
						sock.close();
						cp.setText("Connection refused. Session not valid", 0);
						return;
					}
					// Download textures
					HashMap<Double, BufferedImage> textures = new HashMap<>();
					cp.setText("Downloading textures", 0);
					// Texture block: a count, then for each texture a double key, height, width
					// and h*w RGB ints stored row by row.
					int n = in.readInt();
					for (int i = 0; i < n; i++) {
						cp.setText("Downloading textures: " + i + "/" + n, 0);
						double d = in.readDouble();
						int h = in.readInt();
						int w = in.readInt();
						// The product is checked as a long so it cannot wrap. For example,
						// 50000x50000 is 2.5e9, which exceeds Integer.MAX_VALUE and is rejected
						// before any allocation.
						if (h <= 0 || w <= 0 || (long) h * w > Integer.MAX_VALUE)
							throw new IOException("Invalid texture size: " + w + "x" + h);
						int[] data = readInts(in, h * w);
						BufferedImage texture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
						int[] pixels = ((DataBufferInt) texture.getRaster().getDataBuffer()).getData();
						// Copies straight into the image's backing int array, so each int is used
						// as a TYPE_INT_RGB pixel.
						System.arraycopy(data, 0, pixels, 0, h * w);
						textures.put(d, texture);
					}
					// Download world
					cp.setText("Downloading world...", 0);
					int height = in.readInt();
					int width = in.readInt();
					// A height of 0 gives an empty world. A positive height with width 0 is
					// rejected, as are negative sizes.
					if (height < 0 || width < 0 || (height > 0 && width == 0))
						throw new IOException("Invalid world size: " + width + "x" + height);
					ArrayList<double[]> rows = new ArrayList<>();
					for (int y = 0; y < height; y++)
						rows.add(readDoubles(in, width));
					double[][] raw = rows.toArray(new double[0][]);
					// The world block is followed by the default spawn x and y, which become the
					// local player's location before the second check.
					double x = in.readDouble();
					double y = in.readDouble();
					Main.w = new World(height, width, raw, new Location(x, y, 0), textures);
					Main.p.setLocation(Main.w.getDefaultLocation());
					// A second boolean, sent after the world, confirms the UUID. On refusal the
					// already built world is cleared again.
					result = in.readBoolean();
					if (!result) {
						out.close();
						in.close();
						sock.close();
						Main.w = null;
						cp.setText("Connection refused. UUID not valid", 0);
						return;
					}
					cp.setText("Connection established.", 0);
					Main.w.render();
					cp.setCancellable(false);
					// connected turns true only after the world and textures are in place, so
					// sendPacket drops anything sent earlier.
					connected = true;
					Main.lastServer = ip;
					Main.lastPort = port;
					// Save last server info
					File dir = new File("settings");
					dir.mkdirs();
					File fi = new File("settings/settings.yml");
					// The settings file is rewritten from scratch with these three keys, so other
					// keys in it are lost.
					Properties prop = new Properties();
					if (!fi.exists()) {
						fi.createNewFile();
					}
					prop.setProperty("last-ip", ip);
					prop.setProperty("last-port", "" + port);
					prop.setProperty("fps", "" + Main.FPS);
					OutputStream outf = new FileOutputStream(fi);
					prop.store(outf, null);
					outf.close();
					// Set GameFrame
					Main.gp = new GamePanel();
					Main.cp = new ChatPanel();
					cp.removeAll();
					Main.gf.setPanel(Main.cp);
					// Starts the tick and reader threads. The handshake thread ends here.
					listener();
					return;
				} catch (IOException e) {
					try {
						if (sock != null)
							sock.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					cp.setText("Connection failed. Check IP and Port", 0);
				}
			}
		});
	}

	/**
	 * Grows the array by doubling instead of trusting count up front, so a large declared count
	 * only costs memory as data actually arrives. For example, count 200000 starts at 65536, grows
	 * to 131072, then to min(262144, 200000) = 200000.
	 */
	private static int[] readInts(DataInputStream in, int count) throws IOException {
		int[] data = new int[Math.min(count, 1 << 16)];
		for (int i = 0; i < count; i++) {
			if (i == data.length)
				data = Arrays.copyOf(data, (int) Math.min((long) data.length * 2, count));
			data[i] = in.readInt();
		}
		return data;
	}

	private static double[] readDoubles(DataInputStream in, int count) throws IOException {
		double[] data = new double[Math.min(count, 1 << 16)];
		for (int i = 0; i < count; i++) {
			if (i == data.length)
				data = Arrays.copyOf(data, (int) Math.min((long) data.length * 2, count));
			data[i] = in.readDouble();
		}
		return data;
	}

	/**
	 * Safe to call more than once or before connecting, since each resource is null-checked or
	 * state-checked first.
	 */
	public void disconnect(String reason, boolean sendToServer) {
		Main.players.clear();
		// connected is cleared before the socket closes, so the reader thread's resulting
		// IOException does not also show the "closed" panel.
		boolean wasConnected = connected;
		connected = false;
		try {
			if (sock != null && !sock.isClosed()) {
				// The disconnect packet is only written if the handshake had completed and the
				// caller asks for it. A server-initiated kick passes false.
				if (wasConnected && sendToServer) {
					// Send disconnect packet
					PacketOutDisconnect packet = new PacketOutDisconnect(reason);
					try {
						out.writeUTF(packet.getData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				sock.close();
			}
			if (executor != null && !executor.isTerminated() && !executor.isShutdown())
				executor.shutdownNow();
			if (physics != null && !physics.isTerminated() && !physics.isShutdown())
				physics.shutdownNow();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so only one thread writes to the stream at a time and packets go out in the
	 * order they were queued. A write failure is printed and the loop moves on to the next packet.
	 */
	public synchronized void sendPacket(Packet packet) {
		if (!connected)
			return;
		buffer.add(packet);
		if (sendingPacket)
			return;
		sendingPacket = true;
		while (buffer.size() > 0)
			try {
				out.writeUTF(buffer.remove(0).getData());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		sendingPacket = false;
	}

	public void listener() {
		physics = Executors.newCachedThreadPool();
		physics.execute(new Runnable() {
			@Override
			public void run() {
				// Each tick advances the local player, then every remote player, repaints both
				// panels and reports the local position to the server.
				while (connected) {
					Main.p.physics();
					for (int i = 0; i < Main.getPlayers().size(); i++)
						Main.getPlayers().get(i).physics();
					Main.gp.repaint();
					Main.cp.repaint();
					Main.p.sendPosPacket();
					try {
						// The tick length is 1000/FPS ms in integer division, for example 20 ms at
						// the default of 50.
						Thread.sleep(1000 / Main.FPS);
					} catch (InterruptedException ex) {
						if (connected)
							ex.printStackTrace();
					}
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// readUTF blocks until a packet arrives. The loop only ends through an
					// IOException, such as when the socket is closed.
					while (true) {
						String input = in.readUTF();
						Packet packet = Packet.createPacket(input);
						// Unparseable or unknown packets are skipped without ending the session.
						if (packet == null)
							continue;
						if (!packet.execute())
							Main.print("Packet " + packet.getClass().getName() + " has failed to execute");
					}
				} catch (IOException ex) {
					// Only an unexpected loss of the connection shows this panel. A deliberate
					// disconnect has already cleared connected.
					if (connected) {
						connected = false;
						disconnectPanel("Connection to the Server closed");
					}
				}
			}
		});
	}

	/**
	 * Stops only the physics pool and replaces the game view with a connect panel showing the
	 * message. It does not close the socket itself.
	 */
	public void disconnectPanel(String message) {
		physics.shutdownNow();
		Main.gp.removeAll();
		Main.gf.setPanel(new ConnectPanel(message, "OK"));
	}
}
