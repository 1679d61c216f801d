package velroro.whileconnect.packet;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Player;

/**
 * Sets a player's position, direction and vertical motion from server values, which arrive as
 * integers in ten-thousandths.
 */
public class PacketInPlayerTeleport extends Packet {
	private String uuid;
	private double x;
	private double y;
	private double vY;
	private double v0Y;
	private int dir;
	private int v0Ytime;
	private int lastupdate;

	public PacketInPlayerTeleport(String uuid, int x, int y, int dir, int vY, int v0Y, int v0Ytime, int lastupdate) {
		this.uuid = uuid;
		// Decodes fixed-point values, so 12345 becomes 1.2345. This is the reverse of the scaling
		// in PacketOutLocation.
		this.x = x / 10000.0;
		this.y = y / 10000.0;
		this.dir = dir;
		this.vY = vY / 10000.0;
		this.v0Y = v0Y / 10000.0;
		this.v0Ytime = v0Ytime;
		this.lastupdate = lastupdate;
	}
	
	@Override
	public boolean execute() {
		Player tp = null;
		for (Player alle : Main.getPlayers())
			if (alle.getUuid().toString().equals(uuid))
				tp = alle;
		// The local player is checked after the remote list, so a matching local UUID wins.
		if (Main.p.getUuid().toString().equals(uuid))
			tp = Main.p;
		if (tp != null) {
			// v0Ytime and lastupdate arrive as millisecond offsets and become absolute times by
			// subtracting them from the current clock.
			tp.teleport(x, y, dir, vY, v0Y, System.currentTimeMillis() - v0Ytime, System.currentTimeMillis() - lastupdate);
			return true;
		}
		return false;
	}
}
