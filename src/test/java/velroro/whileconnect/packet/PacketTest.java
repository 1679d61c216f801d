/*
 * Checks that Packet.createPacket chooses the packet class from the leading numeric id, gives null
 * for an unknown id or a key code that is not a number, and that a teleport built from
 * PacketOutLocation's output moves the player it names. The teleport test sets Main.w, Main.p and
 * Main.players first and empties the players list in finally, so Carol does not remain for other
 * tests in the same JVM.
 */
package velroro.whileconnect.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Location;
import velroro.whileconnect.utils.Player;
import velroro.whileconnect.utils.World;

import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;

public class PacketTest {
	static final String UUID0 = "3f1c2a9e-6b1d-4c7a-9e2f-0a1b2c3d4e5f";

	@Test
	public void createPacketPicksTheClassByItsId() {
		assertTrue(Packet.createPacket("0," + UUID0 + ",Carol,1.5,10.0,1") instanceof PacketInPlayerAdd);
		assertTrue(Packet.createPacket("1," + UUID0) instanceof PacketInPlayerRemove);
		assertTrue(Packet.createPacket("2,Bye") instanceof PacketInPlayerDisconnect);
		assertTrue(Packet.createPacket("3," + UUID0 + ",68") instanceof PacketInPlayerButtonPressed);
		assertTrue(Packet.createPacket("4," + UUID0 + ",68") instanceof PacketInPlayerButtonReleased);
		assertTrue(Packet.createPacket("5," + UUID0 + ",1,2,0,0,0,0,0") instanceof PacketInPlayerTeleport);
		assertTrue(Packet.createPacket("6," + UUID0 + ",hi") instanceof PacketInPlayerChat);
		assertTrue(Packet.createPacket("7,hi") instanceof PacketInServerMessage);
	}

	@Test
	public void malformedOrUnknownPacketsGiveNull() {
		// The key code field is a letter rather than a number.
		assertNull(Packet.createPacket("3," + UUID0 + ",D"));
		assertNull(Packet.createPacket("99," + UUID0));
	}

	@Test
	public void teleportReadsBackTheLocationPacket() {
		// A single row of 30 air blocks.
		Main.w = new World(1, 30, new double[1][30], new Location(1, 1), new HashMap<>());
		Main.p = new Player(UUID.randomUUID(), "Alice", new Location(1, 1));
		Player carol = new Player(UUID.fromString(UUID0), "Carol", new Location(1, 1));
		Main.players.add(carol);
		try {
			String data = new PacketOutLocation(20.5, 0.25, 1, -1.65, -1.5, 30, 20).getData();
			assertTrue(data.startsWith(PacketOutLocation.PACKETID + ","));
			// substring(4) drops a four-character id such as 1003 and keeps its comma, turning the
			// line into 5,<uuid>,<fields>; execute gives true when it was applied.
			assertTrue(Packet.createPacket("5," + UUID0 + data.substring(4)).execute());
			assertEquals(20.5, carol.getLocation().getX(), 0);
			assertEquals(0.25, carol.getLocation().getY(), 0);
			assertEquals(1, carol.getLocation().getDir());
		} finally {
			Main.players.clear();
		}
	}
}
