/*
 * Adds a remote player to Main.players at the given position and side when it is executed, and
 * logs the name.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Location;
import velroro.whileconnect.utils.Player;

import java.util.UUID;

public class PacketInPlayerAdd extends Packet {
	private String uuid;
	private String name;
	private double x;
	private double y;
	private int side;

	public PacketInPlayerAdd(String uuid, String name, double x, double y, int side) {
		this.uuid = uuid;
		this.name = name;
		this.x = x;
		this.y = y;
		this.side = side;
	}
	
	@Override
	public boolean execute() {
		// The UUID string is parsed here, so an invalid one throws from execute() instead of at
		// decode time.
		Player p = new Player(UUID.fromString(uuid), name, new Location(x, y, side));
		Main.players.add(p);
		Main.print("Player " + name + " added to the game");
		return true;
	}
}
