/*
 * Loads one numbered level and keeps its map, backgrounds, scroll offsets and spawn lists.
 * loadLevel reads a map resource whose first two bytes give the width and height in tiles,
 * followed by one byte per tile in row-major order. It picks the tileset and backgrounds by id and
 * turns each byte into a TileLayer tile and collision flag, using thresholds that differ per
 * tileset, then fills the three spawn vectors from the per-level triple tables. scroll, draw and
 * the collision methods all go through tileLayer, so they need a loadLevel that got past building
 * it.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Manages a level (tiles, background) and spawn points around it.
 */
public class Level {

	/**
	 * When backgroundNear is null, draw shows mapImage as one whole picture instead of drawing the
	 * tile layer.
	 */
	public Image mapImage, backgroundFar, backgroundNear;
	public TileLayer tileLayer;
	/**
	 * Kept as a field so the finally block in loadLevel can close whatever stream was opened.
	 */
	public InputStream mapStream	= null; 
	/**
	 * Raw signed bytes from the map file, one per tile, row by row; width and height count tiles,
	 * while levelWidth and levelHeight are in pixels.
	 */
	public byte[] tileData;	
	public int width, height;
	public int levelWidth,levelHeight;
	/**
	 * Offset of the near background; scroll keeps scrollX between -200 and 0, while scrollY is
	 * never wrapped.
	 */
	public int scrollX, scrollY;
	public int levelId;
	/**
	 * Each vector holds SpawnPoint objects and is rebuilt on every load.
	 */
	public Vector platformSpawns		= new Vector();
	public Vector foodSpawns		= new Vector();
	public Vector enemySpawns		= new Vector(); 
	
	// Spawn points per level, stored as (x, y, type) triples
	public int[][] platformSpawnData = {
			// LEVEL 1
			{ 1008, 112, 0,	
			  1264, 112, 1, 
			   704, 144, 0 },
			  // LEVEL 2
			 {  752, 128, 0, 
			   1008, 128, 1, 
			   1328, 256, 0 },
			  // LEVEL 3
			 {  944, 112, 0, 
			   1200, 112, 1 },
			  // LEVEL 4
			 { 1536, 128, 2, 
			    464, 224, 2, 
				816, 224, 0 },
			  // LEVEL 5
			 {  704, 224, 2 },
			  // LEVEL 6
			 { 0, 0, 2 }
	};

	/**
	 * Has rows only for levels 1 to 5, which is why loadLevel handles level 6 separately.
	 */
	public int[][] foodSpawnData = { 
			// LEVEL 1
               { 720, 64, 0,     
                 752, 64, 0,
                 784, 64, 0, 
                 1040, 64, 0, 
                 1072, 64, 0,
                 1104, 64, 0, 
                 1136, 64, 0,
                 1168, 64, 0, 
                 1200, 64, 0,
                 1232, 64, 0, 
                 1264, 64, 0,
                 1296, 64, 0,
                  112, 80, 0, 
                  528, 80, 0,
                  912, 96, 0,
                  192, 128, 0,
                  608, 128, 0,
                  640, 128, 0,
 				 1296, 176, 0, 
                 1600, 176, 0,
                  736, 224, 2, 
                 1200, 224, 2	 
			 }, 
			 
			 // LEVEL 2
			 {
			     192,   80, 0, 
                 224,   80, 0,
                 256,   80, 0, 
                 480,   80, 0,
                 512,   80, 0,
                 592,   80, 0, 
                 672,   80, 0,
                 816,   80, 0, 
                 848,   80, 0,
                 880,   80, 0, 
                 912,   80, 0,
                 944,   80, 0,
                 976,   80, 0, 
                 1008,   80, 0, 
				1360, 176, 0, 
			    1408, 176, 0,
			    1456, 176, 0, 
			     512, 192, 0,
			     848, 224, 2, 
			     368, 240, 1	 
			 },
			 
			 // LEVEL 3
			 {
				240,     16,     0,             
			    800,     64,     0,  
			    192,     96,     0,       
			    288,     96,     2,       
			    560,    112,     0,       
			    640,    112,     0,             
			    720,    112,     0,     
			    128,    128,     0,     
 			   1072,    192,     0,     
 			   1104,    192,     0,     
 			   1136,    192,     0,     
 			   1168,    192,     0,     
 			   1200,    192,     0,     
 			   1232,    192,     0,     
 			    736,    224,     4,  		 
			 },
			 
			 // LEVEL 4
			 {
				 1456, 80, 0,
				 1264, 96, 0,
				  464, 112, 0,
				  496, 112, 0,
				  464, 144, 0,
				  496, 144, 0,
				  848, 144, 0,
				  896, 144, 0,
				  256, 176, 0,
				  288, 176, 0,
				  384, 176, 4,
				  464, 176, 0,
				  496, 176, 0,
				  144, 192, 0,
				  672, 240, 2,
				 1088, 240, 4
			 },
			 
			 // LEVEL 5
			 {
				  672, 144, 0,
				  704, 144, 0,
				  736, 144, 0,
				  768, 144, 0,
				 1376, 144, 0,
				 1440, 144, 0,
				 1504, 144, 0,
				 1568, 144, 0,
				 1088, 160, 0,
				 1152, 160, 0,
				 1216, 160, 0,
				 1280, 160, 0,
				  176, 176, 0,
				  192, 176, 0,
				  368, 176, 0,
				  384, 176, 0,
				  528, 224, 3,
				 1152, 224, 4
			 }
	};
	
	// Enemy spawns per level, stored as (x, y, type) triples
	public int[][] enemySpawnData = {
			// LEVEL 1
			{  656, 96, 1,  
			  1520, 112, 1, 
			   304, 176, 0,
			   656, 192, 0, 
			   400, 208, 0, 
			   880, 208, 0, 
			  1328, 208, 0 }, 
			  
			  //LEVEL 2
			 { 640, 80, 1, 
			  1008, 96, 1, 
			   352, 112, 1, 
			   208, 160, 0, 
			  1472, 160, 1, 
			   624, 176, 0,
			   496, 208, 2, 
			  1008, 208, 2, 
			  1232, 208, 0, 
			 },
			 
			 //LEVEL 3
			{  288, 64, 0,
			   560, 112, 0,
			   720, 112, 0,
			   128, 128, 0,
 			   560, 192, 1,
 			   800, 192, 1,
 			  1072, 208, 2,
 			  1216, 208, 2,
 			  1520, 208, 2,
   			 },
   			 
   			 // LEVEL 4
   			 {
   				 1536, 80, 1,
   				 864, 96, 1,
   				 1264, 96, 0,
   				 224, 128, 1,
   				 400, 144, 0,
   				 1376, 144, 0,
   				 272, 176, 0,
   				 736, 208, 2,
   				 1072, 208, 2
   			 },
   			 
   			 // LEVEL 5
   			 {
					1200,    0, 2,
					1232,    0, 2,
					1264,    0, 2,
					1296,    0, 2,
					1328,    0, 2,
					1360,    0, 2,
					1392,    0, 2,
					1424,    0, 2,
					1456,    0, 2,
					1488,    0, 2,
					1520,    0, 2,
					1552,    0, 2,

   				 192, 80, 0,
   				 384, 80, 0,
   				 560, 80, 0, 
   				1136, 192, 1,
   				 880, 208, 1,
   				 992, 208, 1,
   			 },
   			 
   		     // LEVEL BOSS
   			 {
   				 160, 174, 0,
   				 140, 112, 1
   			 }
	};
	
	// Method used to populate the level
	public void loadLevel(int id) {
		// -100 is the same value scroll jumps back to, so the near background starts in the middle
		// of its wrap range.
		levelId = id;
		scrollX = -100;
		scrollY = 220;
		
		// Loads level data and spawn points, according to level id
		try {
       	    try {
       	    	// For id 3 this opens "/3.MAP". If the resource is absent the stream is null, the
       	    	// first read throws, and the catch below prints it; fields set earlier in this
       	    	// load are kept.
       	    	mapStream = getClass().getResourceAsStream("/"+ id +".MAP");
       	    	
       	    	// Levels 1 and 2 share one tileset, and so do levels 3 and 4. An id outside 1 to 6
       	    	// keeps the images of the previous load.
       	    	if (id == 1 || id == 2) {
					mapImage = ImageLoader.loadImage("/map1.png");
					backgroundFar = ImageLoader.loadImage("/bg0.png");
					backgroundNear = ImageLoader.loadImage("/bg1.png");
				} else if (id == 3 || id == 4) { 
					mapImage = ImageLoader.loadImage("/map2.png");
					backgroundFar = ImageLoader.loadImage("/bg2.png");
					backgroundNear = ImageLoader.loadImage("/bg3.png");	
				} else if (id == 5) {
					backgroundFar = null;
					backgroundNear = ImageLoader.loadImage("/bg3.png");
					mapImage = ImageLoader.loadImage("/map3.png");
				} else if (id == 6) {
					backgroundNear = null;
					mapImage = ImageLoader.loadImage("/bossMap.png");
				} 
    	
				// InputStream.read gives one unsigned byte, so each dimension is 0 to 255 tiles,
				// or -1 at end of stream.
				width = mapStream.read();
				height = mapStream.read();
				
				// A map 100 wide and 15 high needs 1500 tile bytes.
				tileData = new byte[width * height];
				// A single read may return fewer bytes than asked for, so reading goes on until the
				// array is full or the file ends; tiles past the end stay 0, which means empty.
				for (int read = 0, count; read < tileData.length && (count = mapStream.read(tileData, read, tileData.length - read)) > 0; read += count);
				
				// Tiles are 16 by 16 pixels. The layer is placed so its bottom edge meets the
				// screen's bottom: a 15-row map is 240 pixels tall, so its top sits 240 pixels
				// above the bottom of the screen, and that is negative on a shorter screen.
				tileLayer = new TileLayer(width, height, mapImage, 16, 16);
				tileLayer.setPosition(0, GameCanvas.screenHeight - 16 * height);
				
				// Index i is row-major: with width 100, i = 250 is column 50, row 2. Byte 12 gives
				// tile 12 with flag 2, byte 15 gives tile 15 with flag 0, and byte 20 gives tile 0
				// with flag 0. Bytes are signed, so raw values of 128 or more are negative; they
				// stay as negative tiles, which TileLayer.draw resolves through its animation
				// list, and they get flag 1.
				if (id == 1 || id == 2) {
					for(int i = 0; i < tileData.length; i++) {
						if (tileData[i] > 17) {
							tileLayer.setTile(i % width, i / width, 0);
						} else {
							tileLayer.setTile(i % width, i / width, tileData[i]);
						}
						if (tileData[i] == 0 || tileData[i] > 13) tileLayer.setFlag(i % width, i / width, 0);
						else if (tileData[i] == 12) tileLayer.setFlag(i % width, i / width, 2);
						else if (tileData[i] == 13) tileLayer.setFlag(i % width, i / width, 3);
						else tileLayer.setFlag(i % width, i / width, 1);
    	    		}
				} else if (id == 3 || id == 4) { 
					// The same scheme with this tileset's limits: tiles above 19 are blanked, 13
					// gets flag 2, 14 gets flag 3, and values from 15 up get flag 0.
					for(int i = 0; i < tileData.length; i++) {
						if (tileData[i] > 19) {
							tileLayer.setTile(i % width, i / width, 0);
						} else {
							tileLayer.setTile(i % width, i / width, tileData[i]);
						}
						if (tileData[i] == 0 || tileData[i] > 14) tileLayer.setFlag(i % width, i / width, 0);
						else if (tileData[i] == 13) tileLayer.setFlag(i % width, i / width, 2);
						else if (tileData[i] == 14) tileLayer.setFlag(i % width, i / width, 3);
						else tileLayer.setFlag(i % width, i / width, 1);
    	    		}
				} else if (id == 5) {
					// Only flags 0 and 1 here. Bytes 11 and 12 are drawn but get flag 0, while 1
					// to 10 get flag 1.
					for(int i = 0; i < tileData.length; i++) {
						if (tileData[i] > 12) {
							tileLayer.setTile(i % width, i / width, 0);
						} else {
							tileLayer.setTile(i % width, i / width, tileData[i]);
						}
						if (tileData[i] == 0 || tileData[i] > 10) tileLayer.setFlag(i % width, i / width, 0);
						else tileLayer.setFlag(i % width, i / width, 1);
    	    		}
				} else if (id == 6) {
					// Every byte is kept as a tile; only 1 to 3 get flag 1. This level has no near
					// background, so draw shows mapImage rather than these tiles, and the grid
					// matters only for collisions.
					for(int i = 0; i < tileData.length; i++) {
    	    			tileLayer.setTile(i % width, i / width, tileData[i]);
    					
						if (tileData[i] == 0 || tileData[i] > 3) tileLayer.setFlag(i % width, i / width, 0);
						else tileLayer.setFlag(i % width, i / width, 1);
    	    		}
				}
				
				// Rows are indexed from 0, so level 1 reads row 0. An id above 6 indexes past the
				// tables, and the exception is caught below.
				if (id < 6) {
					loadSpawns(platformSpawnData[id - 1], platformSpawns);
					loadSpawns(foodSpawnData[id - 1], foodSpawns);
					loadSpawns(enemySpawnData[id - 1], enemySpawns);
				} else {
					loadSpawns(platformSpawnData[id - 1], platformSpawns);
					// The boss level has no food spawn row, so its list is cleared instead of
					// keeping the entries of the previous level.
					foodSpawns.removeAllElements();
					loadSpawns(enemySpawnData[id - 1], enemySpawns);					
				}
				
    	    	// Pixel size of the layer: columns and rows times 16.
    	    	levelWidth = tileLayer.getWidth();
    	    	levelHeight = tileLayer.getHeight(); 				
				
			} catch (Exception e) {
				// Any failure lands here, from a missing resource to an id with no spawn row, and
				// leaves the fields set before it in place.
				System.out.println("map dat " + e);
			}
         } finally {
        	 // The inner catch also absorbs the NullPointerException raised when the resource was
        	 // never found.
        	 try {
        		 mapStream.close();
        	 } catch(Exception e) { }
         }	
	}

	// Loads coordinates to a vector, from spawns data
	public void loadSpawns(int[] spawns, Vector vector) {
		// Clearing first keeps the spawns of one level from piling onto the next.
		vector.removeAllElements();
		
		// Only indices 0, 3, 6 and so on start a triple, so the array length must be a multiple of
		// 3, or spawns[i + 2] runs past the end.
		for (int i = 0; i < spawns.length; i++) {
			if (i % 3 == 0) {
				// y is shifted by the layer's y so spawns follow the bottom-aligned map. With the
				// layer at y -288, the triple (1008, 112, 0) becomes a SpawnPoint at (1008, -176)
				// with type 0.
				vector.addElement(new SpawnPoint(spawns[i],spawns[i + 1] + tileLayer.getY(), spawns[i + 2]));
			}
		}		
	}
	
	// Scrolls the level and both background parts
	public void scroll(int dx, int dy) {
		// The tile layer moves by the full step, and the near background offset moves with it.
		tileLayer.move(dx, dy);
		scrollX += dx;
		scrollY += dy;
		
		// The near copies are drawn 100 pixels apart, so a jump of 100 puts them back where their
		// neighbours were. For example, -195 moved by -5 reaches -200 and becomes -100. A step
		// that overshoots, such as -198 by -4, also lands on -100.
		if (scrollX <= -200 || scrollX >= 0) scrollX = -100;
	}

	// Returns X coordinate of layer
	public int getLayerX() {
		// Read from tileLayer, so it is valid only after loadLevel has built the layer.
		return tileLayer.getX();
	}
	
	// Returns Y coordinate of layer
	public int getLayerY() {
		return tileLayer.getY();
	}
	
	// Check for collision with flag
	public boolean collidesWith(Actor actor, int flag) {
		// flag is compared with the values set in loadLevel: 0, 1, 2 or 3.
		return tileLayer.collidesWith(actor, flag);
	}
	
	// Check for place-free collision with a flag (with tiles around)
	public boolean collidesWithBox(Actor actor, int flag, int offsetX, int offsetY, int boxWidth, int boxHeight) {
		// The box is offset from the actor's position and sized independently of the actor.
		return tileLayer.collidesWithBox(actor, flag, offsetX, offsetY, boxWidth, boxHeight);		
	}
	
	// Draw the backgrounds and the map
	public void draw(Graphics g) {
		// The far background is fixed at the origin; only the near one scrolls, drawn as five
		// copies 100 pixels apart starting at scrollX.
		if (backgroundFar != null)
			g.drawImage(backgroundFar, 0, 0, Graphics.LEFT | Graphics.TOP); 
		if (backgroundNear != null) {
			g.drawImage(backgroundNear, scrollX, scrollY, Graphics.LEFT | Graphics.TOP);
			g.drawImage(backgroundNear, scrollX + 100, scrollY, Graphics.LEFT | Graphics.TOP); 
			g.drawImage(backgroundNear, scrollX + 200, scrollY, Graphics.LEFT | Graphics.TOP);  
			g.drawImage(backgroundNear, scrollX + 300, scrollY, Graphics.LEFT | Graphics.TOP);    
			g.drawImage(backgroundNear, scrollX + 400, scrollY, Graphics.LEFT | Graphics.TOP);
		}
		// Anchor 0 is treated as TOP | LEFT in MIDP, so the whole map image sits at the screen
		// origin.
		if (backgroundNear == null)
			g.drawImage(mapImage, 0, 0, 0);
		else
			tileLayer.draw(g);
	}
}
