/*
 * Tells the server the client is leaving, encoded as "1000," followed by the reason.
 */
package velroro.whileconnect.packet;

public class PacketOutDisconnect extends Packet {
	public static final int PACKETID = 1000;
	private String reason;
	
	@Override
	public String getData() {
		return PACKETID + "," + reason;
	}
	
	public PacketOutDisconnect(String reason) {
		this.reason = reason;
	}
}
