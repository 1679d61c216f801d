/*
 * Handles a server kick by ending the session without notifying the server and showing the reason.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;

public class PacketInPlayerDisconnect extends Packet {
	private String reason;

	public PacketInPlayerDisconnect(String reason) {
		this.reason = reason;
	}
	
	@Override
	public boolean execute() {
		// Passing false stops a disconnect packet from being sent back over a connection the
		// server is closing.
		Main.c.disconnect(reason, false);
		Main.c.disconnectPanel("You were kicked with the reason:\n" + reason);
		return true;
	}
}
