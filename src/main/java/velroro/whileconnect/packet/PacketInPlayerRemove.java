/*
 * Removes the remote player whose UUID matches from Main.players and logs the name.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Player;

public class PacketInPlayerRemove extends Packet {
	private String uuid;

	public PacketInPlayerRemove(String uuid) {
		this.uuid = uuid;
	}
	
	@Override
	public boolean execute() {
		Player remove = null;
		// Without a break, the last match in the snapshot is the one removed.
		for (Player alle : Main.getPlayers())
			if (alle.getUuid().toString().equals(uuid))
				remove = alle;
		if (remove != null) {
			Main.players.remove(remove);
			Main.print("Player " + remove.getName() + " removed from the game");
			return true;
		}
		return false;
	}
}
