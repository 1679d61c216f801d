/*
 * Applies a remote player's key press, looking the player up in a snapshot of Main.players by UUID
 * string.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Player;

public class PacketInPlayerButtonPressed extends Packet {
	private String uuid;
	private int keycode;

	public PacketInPlayerButtonPressed(String uuid, int keycode) {
		this.uuid = uuid;
		this.keycode = keycode;
	}
	
	@Override
	public boolean execute() {
		Player target = null;
		for (Player alle : Main.getPlayers())
			if (alle.getUuid().toString().equals(uuid))
				target = alle;
		// Fails when no remote player matches. The local player is not searched.
		if (target != null) {
			target.pressKey(keycode);
			return true;
		}
		return false;
	}
}
