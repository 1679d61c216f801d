/*
 * Base type for all packets, and the decoder for server messages. createPacket splits a
 * comma-separated string whose first field is a numeric id from 0 to 7 and builds the matching
 * incoming packet, which Connection then runs through execute(). Outgoing subclasses override
 * getData() to produce the string Connection writes, and incoming subclasses override execute() to
 * apply their effect to the shared state in Main.
 */
package velroro.whileconnect.packet;

import velroro.whileconnect.Main;

public class Packet {
	private static final int PLAYERADD = 0;
	private static final int PLAYERREMOVE = 1;
	private static final int PLAYERDISCONNECT = 2;
	private static final int PLAYERBUTTONPRESSED = 3;
	private static final int PLAYERBUTTONRELEASED = 4;
	private static final int PLAYERTELEPORT = 5;
	private static final int PLAYERCHAT = 6;
	private static final int SERVERMESSAGE = 7;
	
	public static Packet createPacket(String message) {
		// Fixed fields are read from this split, so a field containing a comma would shift the
		// later indexes.
		String[] split = message.split(",");
		String uuid;
		int keycode;
		switch(Integer.parseInt(split[0])) {
		case PLAYERADD: {
			uuid = split[1];
			String name = split[2];
			double x = Double.parseDouble(split[3]);
			double y = Double.parseDouble(split[4]);
			int dir = Integer.parseInt(split[5]);
			return new PacketInPlayerAdd(uuid, name, x, y, dir);
		}
		case PLAYERREMOVE:
			uuid = split[1];
			return new PacketInPlayerRemove(uuid);
		case PLAYERDISCONNECT:
			// Free-text fields use a split limit so commas inside the text survive. For example,
			// "6,id,hi, there" split with limit 3 gives the chat text "hi, there".
			String reason = message.split(",", 2)[1];
			return new PacketInPlayerDisconnect(reason);
		case PLAYERBUTTONPRESSED:
			// Only the button and teleport cases catch parse errors and return null. Bad fields in
			// the other cases throw out of createPacket.
			try {
				uuid = split[1];
				keycode = Integer.parseInt(split[2]);
				return new PacketInPlayerButtonPressed(uuid, keycode);
			} catch (Exception ex) {Main.print("The server sent an invalid packet: " + message); return null;}
		case PLAYERBUTTONRELEASED:
			try {
				uuid = split[1];
				keycode = Integer.parseInt(split[2]);
				return new PacketInPlayerButtonReleased(uuid, keycode);
			} catch (Exception ex) {Main.print("The server sent an invalid packet: " + message); return null;}
		case PLAYERTELEPORT:
			try {
				uuid = split[1];
				// Teleport fields arrive as integers, which PacketInPlayerTeleport scales back to
				// doubles.
				int x = Integer.parseInt(split[2]);
				int y = Integer.parseInt(split[3]);
				int dir = Integer.parseInt(split[4]);
				int vY = Integer.parseInt(split[5]);
				int v0Y = Integer.parseInt(split[6]);
				int v0Ytime = Integer.parseInt(split[7]);
				int lastupdate = Integer.parseInt(split[8]);
				return new PacketInPlayerTeleport(uuid, x, y, dir, vY, v0Y, v0Ytime, lastupdate);
			} catch (Exception ex) {Main.print("The server sent an invalid packet: " + message); return null;}
		case PLAYERCHAT:
			uuid = split[1];
			String msg = message.split(",", 3)[2];
			return new PacketInPlayerChat(uuid, msg);
		case SERVERMESSAGE:
			msg = message.split(",", 2)[1];
			return new PacketInServerMessage(msg);
		}
		// An id outside 0 to 7 ends up here and yields null, which the reader loop skips.
		Main.print("Unrecognized package: " + message);
		return null;
	}

	// Overridden by incoming packets
	public boolean execute() {
		// Returning false makes the reader loop log the packet as failed, so a subclass that does
		// not override this always reports failure.
		return false;
	}
	
	/**
	 * Outgoing subclasses return the wire string here. The base returns null.
	 */
	public String getData() {
		return null;
	}
}
