/*
 * Tells the server a key was released, encoded as "1002,keycode".
 */
package velroro.whileconnect.packet;

public class PacketOutButtonReleased extends Packet {
	public static final int PACKETID = 1002;
	private int keycode;
	
	@Override
	public String getData() {
		return PACKETID + "," + keycode;
	}

	public PacketOutButtonReleased(int keycode) {
		this.keycode = keycode;
	}
}
