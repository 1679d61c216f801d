/*
 * Tells the server a key was pressed, encoded as "1001,keycode".
 */
package velroro.whileconnect.packet;

public class PacketOutButtonPressed extends Packet {
	public static final int PACKETID = 1001;
	private int keycode;
	
	@Override
	public String getData() {
		return PACKETID + "," + keycode;
	}

	public PacketOutButtonPressed(int keycode) {
		this.keycode = keycode;
	}
}
