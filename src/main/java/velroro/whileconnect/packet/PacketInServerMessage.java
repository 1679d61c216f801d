/*
 * Shows a server text message in the console and in the chat panel.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Chatmessage;

public class PacketInServerMessage extends Packet {
	private String msg;

	public PacketInServerMessage(String msg) {
		this.msg = msg;
	}
	
	@Override
	public boolean execute() {
		Main.print(msg);
		// Server messages carry only the text, with no sender UUID or name.
		Object[] args = {msg};
		Chatmessage cm = new Chatmessage(Chatmessage.Type.SERVERMESSAGE, args);
		Main.cp.addMessage(cm);
		return true;
	}
}
