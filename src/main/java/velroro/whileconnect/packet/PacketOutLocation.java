/*
 * Reports the local player's position and vertical motion to the server, using integers in
 * ten-thousandths.
 */
package velroro.whileconnect.packet;

public class PacketOutLocation extends Packet {
	public static final int PACKETID = 1003;
	private int x;
	private int y;
	private int vY;
	private int v0Y;
	private int v0Ytime;
	private int lastupdate;
	private int side;
	
	@Override
	public String getData() {
		// The wire order puts side third, after x and y, unlike the constructor. This matches the
		// order the incoming teleport packet reads.
		return PACKETID + "," + x + "," + y + "," + side + "," + vY + "," + v0Y + "," + v0Ytime + "," + lastupdate;
	}

	public PacketOutLocation(double x, double y, int side, double vY, double v0Y, int v0Ytime, int lastupdate) {
		// Scaling truncates toward zero, so 1.23456 becomes 12345 and -0.00009 becomes 0.
		this.x = (int) (x * 10000);
		this.y = (int) (y * 10000);
		this.side = side;
		this.vY = (int) (vY * 10000);
		this.v0Y = (int) (v0Y * 10000);
		this.v0Ytime = v0Ytime;
		this.lastupdate = lastupdate;
	}
}
