package velroro.whileconnect.utils;

import velroro.whileconnect.Main;

/**
 * An special x,y location object for this game
 */
public class Location {
	
	/*
	 * Information about this class...
	 * 
	 * The field x is the horizontal center of a rectangle and y is the lower border of the rectangle.
	 * The direction is: where is the player looking / going
	 */
	
	private double x;
	private double y;
	private int dir;
	
	public double getX(){
		return x;
	}
	
	public double getY(){
		return y;
	}
	
	public int getDir(){
		return dir;
	}
	
	
	/**
	 * The cast truncates toward zero, so -0.5 gives block 0, not -1.
	 */
	public int getBlockX(){
		return (int) x;
	}
	
	public int getBlockY(){
		return (int) y;
	}
	
	
	public Location(double x, double y){
		this.x = x;
		this.y = y;
		this.dir = 0;
	}
	
	public Location(double x, double y, int dir){
		this.x = x;
		this.y = y;
		this.dir = dir;
	}
	
	public double getBlock(){
		return Main.w.getBlock(getBlockX(), getBlockY());
	}
	
	/**
	 * Changes this location and returns it. Call clone() first to keep the original.
	 */
	public Location add(double x, double y){
		this.x += x;
		this.y += y;
		return this;
	}
	
	@Override
	public Location clone(){
		return new Location(x,y,dir);
	}
	
	/**
	 * Sets all informations to the given one
	 * @param x
	 * @param y
	 * @param dir
	 */
	public void set(double x, double y, int dir){
		this.x = x;
		this.y = y;
		this.dir = dir;
	}
	
	/**
	 * Just sets the dir to the given one
	 * @param dir
	 */
	public void setDir(int dir){
		this.dir = dir;
	}
	
	
	public boolean testOnGround(double x, double y, double width){
		// Ground only counts within 0.05 of a block border. y=3.02 gives 3 and 3 and goes on;
		// y=3.5 gives 4 and 3 and returns false.
		if((int) (y+0.95) != (int) (y+0.05)){
			return false;//not close enough to a block border
		}
		
		// width is in pixels, and /16 turns it into blocks. The centre and both edges are probed,
		// with each edge moved 0.01 inward so a block merely touching the side does not count.
		if(	new Location(x, y).getBlock() == 0 &&
			new Location(x + width/16d / 2d - 0.01, y).getBlock() == 0 &&
			new Location(x - width/16d / 2d + 0.01, y).getBlock() == 0){
			
			return false;
		}
		return true;
	}
	

	//tests if a block is in the way above the player
	public boolean hitUp(double x, double y, double width, double height) {
		//                                      the 16 is the parts, which blocks got (16x16)
		if(	new Location(x, y - height/16d).getBlock() == 0 &&
			new Location(x + width/16d /2d - 0.01, y - height/16d).getBlock() == 0 &&
			new Location(x - width/16d /2d + 0.01, y - height/16d).getBlock() == 0){
			
			// Free only when the centre and both inset edges are air at the head row, height/16
			// blocks above y.
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Adds the given x,y to this position and, if a block is in the way, set it to the block border
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return hitUp
	 */
	public boolean addSave(double x, double y, double width, double height){
		height = height - 1;//Will be added again if hitUp
		boolean hitUp = false;
		
		double gox = this.x;
		double goy = this.y;
		
		double dist = Math.sqrt(x*x + y*y);
		
		boolean dontchangex = false;
		//direction loop
		for(double i = 1/64D; i < dist; i+=1/64D){
			double testx = (dontchangex) ? gox : this.x + (x/dist * i);
			double testy = this.y + (y/dist * i);
			
			boolean end = false;
			
			// Landing snaps y down to the block border, e.g. 5.03 becomes 5.
			if(testOnGround(testx, testy - 0.01, width)){
				goy = (int) (testy - 0.01);
				testy = goy;
				end = true;
			}
			if(hitUp(testx, testy, width, height)){
				hitUp = true;
				// This puts the head just under the block border. With height 13 and testy 5.5,
				// the head is at 4.6875, so y becomes 4+1+0.8125 = 5.8125.
				goy = (int) (testy - height/16d) + 1 + height/16d;
				testy = goy;
				end = true;
			}
			
			// On side contact the edge is placed 0.01 off the wall and x is frozen for the rest of
			// the walk. Moving right with width 8 from testx 3.9 gives 4-0.25-0.01 = 3.74.
			if(	Main.w.getBlock((int) (testx - width/16d /2d - 0.01), (int) (testy-0.01)) != 0 ||
				Main.w.getBlock((int) (testx + width/16d /2d + 0.01), (int) (testy-0.01)) != 0){
				testx = (x > 0) ? (int) testx + 1 - width/16d /2d - 0.01 : (x < 0) ? (int) testx + width/16d /2d + 0.01 : testx;
				gox = testx;
				dontchangex = true;
			}
			
			// Stopping here keeps the snapped y. The per-step update below is skipped.
			if(end){
				break;
			}
			
			gox = testx;
			goy = testy;
			
		}
		
		this.x = gox;
		this.y = goy;
		
		return hitUp;
	}
	
}
