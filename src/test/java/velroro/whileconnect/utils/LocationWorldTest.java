/*
 * Checks Location's collision-limited moves and ground test and World's block lookup and edge
 * drawing on the 4 by 6 map above. Main.w is replaced before each test, since Location is given no
 * world and the tests set only that one.
 */
package velroro.whileconnect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import velroro.whileconnect.Main;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class LocationWorldTest {
	// a ceiling block over x=1, a wall block at x=4 and the floor in row 3
	static final double[][] RAW = {
			{0, 0, 0, 0, 0, 0},
			{0, 1, 0, 0, 0, 0},
			{0, 0, 0, 0, 1, 0},
			{1, 1, 1, 1, 1, 1}};

	@Before
	public void world() {
		Main.w = new World(4, 6, RAW, new Location(2.5, 3), new HashMap<>());
	}

	@Test
	public void addSaveStopsAtAWall() {
		Location loc = new Location(2.5, 3);
		// Moving 5 right from 2.5 is cut short by the wall block in column 4; the expected 3.74
		// leaves the player 0.26 left of that block's edge, and the call reports false.
		assertFalse(loc.addSave(5, 0, 8, 14));
		assertEquals(3.74, loc.getX(), 1e-9);
		assertEquals(3, loc.getY(), 0);
	}

	@Test
	public void addSaveStopsUnderACeiling() {
		Location loc = new Location(1.5, 3);
		// Moving 2 up from y 3 under the ceiling block in row 1 stops at 2.8125, and the call
		// reports true.
		assertTrue(loc.addSave(0, -2, 8, 14));
		assertEquals(1.5, loc.getX(), 0);
		assertEquals(2.8125, loc.getY(), 1e-9);
	}

	@Test
	public void onGroundOnlyAtABlockBorderAboveABlock() {
		Location loc = new Location(0, 0);
		// True at y 3, exactly on top of the floor row; false at 2.5, between borders, and at 2,
		// where column 2 of row 2 below is air.
		assertTrue(loc.testOnGround(2.5, 3, 8));
		assertFalse(loc.testOnGround(2.5, 2.5, 8));
		assertFalse(loc.testOnGround(2.5, 2, 8));
	}

	@Test
	public void getBlockIsAirOutsideTheMap() {
		// Arguments are column then row; anything outside the grid in any direction counts as air.
		assertEquals(1, Main.w.getBlock(4, 2), 0);
		assertEquals(0, Main.w.getBlock(-1, 3), 0);
		assertEquals(0, Main.w.getBlock(6, 3), 0);
		assertEquals(0, Main.w.getBlock(1, -1), 0);
		assertEquals(0, Main.w.getBlock(1, 4), 0);
	}

	@Test
	public void renderDrawsABlackEdgeOnlyBetweenABlockAndAir() {
		HashMap<Double, BufferedImage> textures = new HashMap<>();
		textures.put(0d, plain(Color.BLUE));
		textures.put(1d, plain(Color.RED));
		// One block next to one air cell, each drawn from a 16 pixel texture.
		World w = new World(1, 2, new double[][] {{1, 0}}, new Location(0, 0), textures);
		w.render();
		// Pixel 15 is the block's last column beside the air, so it is black, while pixel 16, the
		// first column of the air, keeps its blue.
		assertEquals(Color.BLACK.getRGB(), w.getMap().getRGB(15, 8));
		assertEquals(Color.RED.getRGB(), w.getMap().getRGB(8, 8));
		assertEquals(Color.RED.getRGB(), w.getMap().getRGB(0, 8));
		assertEquals(Color.BLUE.getRGB(), w.getMap().getRGB(16, 8));
	}

	/**
	 * A 16 by 16 image filled with one colour.
	 */
	static BufferedImage plain(Color c) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, c.getRGB());
		return img;
	}
}
