/*
 * Keeps the local player's held keys, location, vertical velocity and two-frame avatar images.
 * Calling physics() repeatedly turns the held keys and the milliseconds since lastupdate into a
 * move through Location.addSave. Vertical speed is recomputed from v0Y plus gravity Main.A over
 * the time since v0Ytime. sendPosPacket sends these values and timings through Main.c. teleport
 * applies such values to this player.
 */
package velroro.whileconnect.utils;

import velroro.whileconnect.Main;
import velroro.whileconnect.packet.Packet;
import velroro.whileconnect.packet.PacketOutButtonReleased;
import velroro.whileconnect.packet.PacketOutLocation;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Player {
	
	public static final double SPEED = 5;
	/**
	 * Negative because a smaller y is higher: hitUp checks for blocks at y - height/16.
	 */
	public static final double SPRUNG = -1.65; //Sprungkraft
	
	/**
	 * Time in ms of the last physics step. Movement in each step is scaled by the time elapsed
	 * since then.
	 */
	private Long lastupdate = 0L;
	private Long lastimgchange = 0L;
	
	private UUID uuid;
	private String name;
	private Location loc;
	private int imgstate = 0;
	private BufferedImage[] skin_left;
	private BufferedImage[] skin_right;
	/**
	 * Start of the current vertical motion, so vY = v0Y + A * elapsed seconds.
	 */
	private Long v0Ytime = 0L;
	private boolean onGround;
	private double v0Y = 0;
	private double vY = 0;
	/**
	 * pressKey keeps each key code in the list at most once.
	 */
	private ArrayList<Integer> pressedKeys = new ArrayList<>();
	
	public UUID getUuid(){
		return uuid;
	}
	
	public String getName(){
		return name;
	}
	
	public Location getLocation(){
		return loc;
	}

	/**
	 * Returns the Avatar for this image state...
	 * @return
	 */
	public BufferedImage getAvatar(){
		if(loc.getDir() == 0){
			return skin_left[imgstate];
		}else{
			return skin_right[imgstate];
		}
	}
	
	public void pressKey(int keycode){
		if(pressedKeys.contains(keycode)){
			return;
		}
		
		pressedKeys.add(keycode);
	}
	
	public void releaseKey(int keycode){
		// The cast picks remove(Object). A bare int would be taken as a list index.
		pressedKeys.remove((Integer) keycode);
	}

	public void releaseAllKeys() {
		// One release packet is sent per held key before the list is cleared.
		for(int key : pressedKeys){
			Main.c.sendPacket(new PacketOutButtonReleased(key));
		}
		
		pressedKeys.clear();
	}
	
	public Player(UUID uuid, String name, Location loc){
		this.uuid = uuid;
		this.name = name;
		this.loc = loc;
		skin_left = new BufferedImage[2];//two animation frames
		skin_right = new BufferedImage[2];
		try {
			skin_left[0] = ImageIO.read(new File("utils/images/skin_0.png"));
			skin_left[1] = ImageIO.read(new File("utils/images/skin_1.png"));
			

			// Scaling x by -1 and translating by the width maps x to width - x, so the left-facing
			// frames are mirrored into right-facing ones.
			AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
	        tx.translate(-skin_left[0].getWidth(null), 0);
	        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			skin_right[0] = op.filter(skin_left[0], null);
			skin_right[1] = op.filter(skin_left[1], null);
		} catch (IOException e) {
			Main.print("Avatar not found... Setting a rectangle");
			
			// Fallback is an 8x14 grey rectangle, shared by all four frames.
			BufferedImage empty = new BufferedImage(8, 14, BufferedImage.TYPE_INT_RGB);
			int[] pixels = ((DataBufferInt)empty.getRaster().getDataBuffer()).getData();
			
			for(int y = 0; y < empty.getHeight(); y++){
				for(int x = 0; x < empty.getWidth(); x++){
					pixels[y*empty.getWidth() + x] = Color.GRAY.getRGB();
				}
			}
			
			skin_left[0] = empty;
			skin_left[1] = empty;
			skin_right[0] = empty;//Setting a rectangle
			skin_right[1] = empty;
		}
		
		// testOnGround reads loc, so it has to be skipped while loc is null.
		if(loc != null){//loc may be null
			testOnGround();
		}
		
		v0Ytime = System.currentTimeMillis();
		
		lastupdate = System.currentTimeMillis();
		
	}
	
	public void setLocation(Location loc){
		this.loc = loc;
		vY = 0;
		testOnGround();
		v0Y = 0;
		v0Ytime = System.currentTimeMillis();
		lastupdate = System.currentTimeMillis();
		imgstate = 0;
		lastimgchange = 0L;
	}
	
	public void sendPosPacket(){
		Packet packet = new PacketOutLocation(loc.getX(), loc.getY(), loc.getDir(), vY, v0Y, (int) (System.currentTimeMillis()-v0Ytime), (int) (System.currentTimeMillis()-lastupdate));
		Main.c.sendPacket(packet);
	}
	
	
	public void teleport(double x, double y, int dir, double vY, double v0Y, long v0Ytime, long lastupdate){
		// A target within 1/16 block of the current position is ignored, so velocities, timings
		// and the animation frame stay unchanged.
		if(Math.abs(loc.getY() - y) <= 1/16D && Math.sqrt((loc.getX() - x) * (loc.getX() - x) + (loc.getY() - y) * (loc.getY() - y)) <= 1/16D ){//If it has a smaller difference than 1/16---don't change...
			return;
		}
		
		// set changes the shared Location object in place rather than replacing it.
		loc.set(x, y, dir);
		
		this.vY = vY;
		testOnGround();
		this.v0Y = v0Y;
		this.v0Ytime = v0Ytime;
		this.lastupdate = lastupdate;
		imgstate = 0;
		lastimgchange = 0L;
	}
	
	public void testOnGround(){
		// Passes the skin width in pixels; Location divides it by 16 to get a width in blocks.
		onGround = loc.testOnGround(loc.getX(), loc.getY(), skin_left[0].getWidth());
	}
	
	public void physics(){
		
		double xadd = 0;
		double yadd = 0;
		
		for(int key : pressedKeys){
			switch(key){
			// Example: 20 ms since the last update gives 5 * 20 / 1000 = 0.1 block to the left.
			case KeyEvent.VK_A://movement scaled by the elapsed millis
				xadd += - SPEED * (System.currentTimeMillis() - lastupdate) / 1000;
				loc.setDir(0);
				break;
				
			case KeyEvent.VK_D:
				xadd += SPEED * (System.currentTimeMillis() - lastupdate) / 1000;
				loc.setDir(1);
				break;
			
			// A jump starts only on the ground. It sets v0Y and vY to SPRUNG and restarts v0Ytime,
			// so gravity is counted from this moment.
			case KeyEvent.VK_SPACE:
				if(onGround){
					v0Y = SPRUNG;
					vY = SPRUNG;
					v0Ytime = System.currentTimeMillis();
				}
			}
		}
		
		if(vY != 0 || !onGround){
			// yadd uses the previous step's vY. For example, vY -1.65 over 20 ms gives 16 * -1.65
			// * 20 / 1000 = -0.528. vY is then recomputed from v0Y and gravity.
			yadd = (16 * vY) * (System.currentTimeMillis() - lastupdate) / 1000;
			vY = v0Y + Main.A * (System.currentTimeMillis() - v0Ytime) / 1000;
		}
		
		if(xadd != 0 || yadd != 0){
			// addSave returns true when a block above was hit, which ends the upward motion.
			if(loc.addSave(xadd, yadd, skin_left[0].getWidth(), skin_left[0].getHeight())){
				v0Y = 0;
				vY = 0;
				v0Ytime = System.currentTimeMillis();
			}
		}
		
		if(loc != null){
			testOnGround();
		}
		
		if(onGround){
			v0Y = 0;
			vY = 0;
			v0Ytime = System.currentTimeMillis();
			
			// While walking on the ground, the frame switches between 0 and 1 at most once every
			// 150 ms.
			if(xadd != 0 && lastimgchange < System.currentTimeMillis()-150){
				imgstate += 1;
				imgstate %= 2;
				lastimgchange = System.currentTimeMillis();
			}
		}
		
		lastupdate = System.currentTimeMillis();
		
	}
}
