/*
 * Sends a chat line, encoded as "1004," followed by the text unchanged.
 */
package velroro.whileconnect.packet;

public class PacketOutChat extends Packet {
	public static final int PACKETID = 1004;
	private String message;
	
	@Override
	public String getData() {
		return PACKETID + "," + message;
	}
	
	public PacketOutChat(String message) {
		this.message = message;
	}
}
