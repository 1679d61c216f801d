/*
 * Shows a chat line from a player, who may be the local player or a remote one, in the console and
 * in the chat panel.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Chatmessage;
import velroro.whileconnect.utils.Player;

import java.util.UUID;

public class PacketInPlayerChat extends Packet {
	private String uuid;
	private String msg;

	public PacketInPlayerChat(String uuid, String msg) {
		this.uuid = uuid;
		this.msg = msg;
	}
	
	@Override
	public boolean execute() {
		try {
			// Main.getPlayer also matches the local player, so the player's own messages echoed by
			// the server are shown too.
			Player p = Main.getPlayer(UUID.fromString(uuid));
			if (p == null)
				return false;
			Main.print(p.getName() + ": " + msg);
			Object[] args = {p.getUuid(), p.getName(), msg};
			Chatmessage cm = new Chatmessage(Chatmessage.Type.PLAYERMESSAGE, args);
			Main.cp.addMessage(cm);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
