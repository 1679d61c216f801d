/*
 * Holds the tile grid raw[y][x] of block ids, where 0 counts as empty, together with its size,
 * default location and the id-to-16x16-texture map. getBlock does bounds-checked lookups for
 * collision code. render() paints the whole grid into one image at 16 pixels per tile and outlines
 * solid tiles in black wherever they border empty tiles.
 */
package velroro.whileconnect.utils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.HashMap;

public class World {
	
	private int height;
	private int width;
	private double[][] raw;
	private Location defaultLoc;
	
	private BufferedImage map;
	
	//block id -> 16x16 texture
	private HashMap<Double, BufferedImage> blocks = new HashMap<>();

	public int getHeight(){
		return height;
	}
	
	public int getWidth(){
		return width;
	}
	
	public double[][] getRaw(){
		return raw;
	}
	
	public BufferedImage getMap(){
		return map;
	}
	
	public Location getDefaultLocation(){
		return defaultLoc;
	}
	
	public World(int height, int width, double[][] raw, Location defaultLoc, HashMap<Double, BufferedImage> blocks){
		this.height = height;
		this.width = width;
		this.raw = raw;
		this.defaultLoc = defaultLoc;
		this.blocks = blocks;
	}
	
	/**
	 * Returns the block at this coordinate or 0 if outside the raw map
	 * @param x
	 * @param y
	 * @return
	 */
	public double getBlock(int x, int y){
		// Coordinates outside the grid count as empty (0).
		if(y < 0 || x < 0 || y >= height || x >= width){
			return 0;
		}else{
			return raw[y][x];
		}
	}
	
	public void render(){
		// 16 pixels per block. The TYPE_INT_RGB raster is backed by an int array, so pixels are
		// written straight into it.
		map = new BufferedImage(width*16, height*16, BufferedImage.TYPE_INT_RGB);
		int[] pixels = ((DataBufferInt)map.getRaster().getDataBuffer()).getData();
		
		for(int y = 0; y < height; y++){
			for(int x = 0; x < width; x++){
				for(int yy = 0; yy < 16; yy++){
					for(int xx = 0; xx < 16; xx++){
						// Empty tiles and the inner pixels of solid tiles copy their texture.
						// blocks needs an entry for every id in raw, 0 included, because the
						// result of get is used directly.
						if(raw[y][x] == 0 || yy != 0 && yy != 15 && xx != 0 && xx != 15){
							// Index = row (y*16+yy) times the image width width*16, plus column
							// x*16+xx. For example, width 10, tile (2,1), pixel (3,4) gives 20*160
							// + 35 = 3235.
							pixels[((y*16+yy) * width*16) + x*16 + xx] = blocks.get(raw[y][x]).getRGB(xx, yy);
						}else if(yy == 0 && y-1 >= 0 && raw[y-1][x] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(yy == 15 && y+1 < height && raw[y+1][x] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(xx == 0 && x-1 >= 0 && raw[y][x-1] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(xx == 15 && x+1 < width && raw[y][x+1] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(yy == 0 && xx == 0 && y-1 >= 0 && x-1 >= 0 && raw[y-1][x-1] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(yy == 0 && xx == 15 && y-1 >= 0 && x+1 < width && raw[y-1][x+1] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(yy == 15 && xx == 0 && y+1 < height && x-1 >= 0 && raw[y+1][x-1] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else if(yy == 15 && xx == 15 && y+1 < height && x+1 < width && raw[y+1][x+1] == 0){
							pixels[((y*16+yy) * width*16) + x*16 + xx] = Color.BLACK.getRGB();
						}else{
							pixels[((y*16+yy) * width*16) + x*16 + xx] = blocks.get(raw[y][x]).getRGB(xx, yy);
						}
					}
				}
			}
		}
	}

}
