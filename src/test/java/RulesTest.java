/*
 * Tests the game's building blocks directly, without the loop: tile collision and drawing, level
 * loading, sprite frames, rectangle overlap, and the rules of Player2, Monster, Item and SafeList.
 * Images come from GameHost.image, which starts the host before creating them. The level tests use
 * the running canvas's static screenHeight and its lock, while the other tests build their own
 * objects and share nothing.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules that the jobs rest on, tested on their classes with images made by the host.
 */
public class RulesTest {

	private static Actor box(int x, int y, int w, int h) {
		// An empty anonymous Actor whose bounds are sized by hand serves as a plain collision box
		// at (x, y).
		Actor actor = new Actor() {
		};
		actor.setPosition(x, y);
		actor.bounds.width = w;
		actor.bounds.height = h;
		return actor;
	}

	private static Rect rect(int x, int y, int w, int h) {
		return box(x, y, w, h).bounds;
	}

	@Test
	public void tileCollisionByFlagAndBox() {
		// Four columns by three rows of 16 px tiles: the flag-1 tile at column 2, row 1 covers x
		// 32–47, y 16–31, and the flag-2 tile at column 1, row 2 covers x 16–31, y 32–47.
		TileLayer layer = new TileLayer(4, 3, GameHost.image(32, 16), 16, 16);
		layer.setFlag(2, 1, 1);
		layer.setFlag(1, 2, 2);
		assertTrue(layer.collidesWith(box(34, 18, 8, 8), 1));
		assertFalse(layer.collidesWith(box(34, 18, 8, 8), 2));
		assertTrue(layer.collidesWith(box(20, 36, 8, 8), 2));
		// edges that touch count; one pixel short does not
		assertTrue(layer.collidesWith(box(24, 18, 8, 8), 1));
		assertFalse(layer.collidesWith(box(23, 18, 8, 8), 1));
		// past the layer's edges nothing collides
		assertFalse(layer.collidesWith(box(100, 100, 8, 8), 1));
		assertFalse(layer.collidesWith(box(-20, -20, 8, 8), 1));
		// the probe box is moved and sized by the offsets
		Actor actor = box(0, 0, 8, 8);
		// Offsets (34, 18) and size 4x4 from an actor at the origin put the probe inside the
		// flag-1 tile; at x 0 it is in column 0.
		assertTrue(layer.collidesWithBox(actor, 1, 34, 18, 4, 4));
		assertFalse(layer.collidesWithBox(actor, 1, 0, 18, 4, 4));
		// collisions follow the layer when it moves
		layer.setPosition(-16, 0);
		// With the layer at x -16, the flag-1 tile spans x 16–31 on screen, so x 18 hits and x 34
		// now lands in unflagged column 3.
		assertTrue(layer.collidesWith(box(18, 18, 8, 8), 1));
		assertFalse(layer.collidesWith(box(34, 18, 8, 8), 1));
	}

	@Test
	public void tilesDrawAtTheirWidthInsideTheCallersClip() {
		// tile 1 is red and tile 2 green, each 8 wide and 16 high
		Image tileset = GameHost.image(16, 16);
		Graphics g = tileset.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 8, 16);
		g.setColor(0x00FF00);
		g.fillRect(8, 0, 8, 16);
		// Tiles are indexed from 1, counting through the sheet by the 8 px tile width.
		TileLayer layer = new TileLayer(2, 1, tileset, 8, 16);
		layer.setTile(0, 0, 1);
		layer.setTile(1, 0, 2);
		Image out = GameHost.image(16, 16);
		layer.draw(out.getGraphics());
		assertEquals(0xFF0000, GameHost.pixel(out, 4, 8));
		assertEquals(0x00FF00, GameHost.pixel(out, 12, 8));
		Image clipped = GameHost.image(16, 16);
		g = clipped.getGraphics();
		g.setClip(0, 0, 4, 16);
		layer.draw(g);
		assertEquals(0xFF0000, GameHost.pixel(clipped, 2, 8));
		assertNotEquals(0xFF0000, GameHost.pixel(clipped, 6, 8));
		// The clip the caller set must still be 4 wide after draw.
		assertEquals(4, g.getClipWidth());
	}

	@Test
	public void levelReadsTheWholeMapFromShortReads() throws Exception {
		GameHost.screen();
		URL classes = Level.class.getProtectionDomain().getCodeSource().getLocation();
		// Level is loaded again here, so that its map stream hands out 100 bytes a read
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, RulesTest.class.getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("Level"))
					return super.loadClass(name, resolve);
				Class c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Each read returns at most 100 bytes, so a map loader that trusts a
						// single read would leave later tiles unread.
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		Object level = loader.loadClass("Level").newInstance();
		level.getClass().getMethod("loadLevel", int.class).invoke(level, 1);
		int[][] tiles = (int[][]) GameHost.get(GameHost.get(level, "tileLayer"), "tiles");
		// Column 119 is the last of level 1's 120 columns, so it is filled only if the whole map
		// was read.
		assertEquals(1, tiles[119][19]);
	}

	@Test
	public void levelLoadsTilesFlagsAndSpawnsPerTileset() throws Exception {
		GameCanvas screen = GameHost.screen();
		Level level = new Level();
		synchronized (screen) {
			int height = GameCanvas.screenHeight;
			// a taller screen puts the layer's top at 32
			GameCanvas.screenHeight = height + 32;
			try {
				level.loadLevel(1);
			} finally {
				GameCanvas.screenHeight = height;
			}
		}
		assertEquals(32, level.getLayerY());
		assertEquals(120 * 16, level.levelWidth);
		SpawnPoint platform = (SpawnPoint) level.platformSpawns.elementAt(2);
		assertEquals(704, platform.spawnX);
		// Spawn y is shifted by the same 32 as the layer's top.
		assertEquals(144 + 32, platform.spawnY);
		assertEquals(22, level.foodSpawns.size());
		assertEquals(7, level.enemySpawns.size());
		// Level 1's tileset is 17 tiles wide, level 3's 19 and level 5's 12.
		assertEquals(17 * 16, level.mapImage.getWidth());
		int[][] tiles = (int[][]) GameHost.get(level.tileLayer, "tiles");
		int[][] flags = (int[][]) GameHost.get(level.tileLayer, "flags");
		assertEquals(1, tiles[7][19]);
		assertEquals(1, flags[7][19]);
		// Tile and flag arrays are indexed [column][row].
		assertEquals(0, tiles[7][16]);
		assertEquals(0, flags[7][16]);

		level.loadLevel(3);
		assertEquals(19 * 16, level.mapImage.getWidth());
		level.loadLevel(5);
		assertEquals(12 * 16, level.mapImage.getWidth());
		assertNull(level.backgroundFar);
		assertEquals(1, ((int[][]) GameHost.get(level.tileLayer, "flags"))[3][18]);

		// Level 6 is the boss level: 15 columns, no near background, no food and two enemies.
		level.loadLevel(6);
		assertNull(level.backgroundNear);
		assertEquals(15 * 16, level.levelWidth);
		assertEquals(0, level.foodSpawns.size());
		assertEquals(2, level.enemySpawns.size());
	}

	@Test
	public void spriteFramesStepWrapAndRejectOutOfRange() {
		// 4 columns by 2 rows of 16x16 frames; frame 5 is green
		Image sheet = GameHost.image(64, 32);
		Graphics g = sheet.getGraphics();
		g.setColor(0x00FF00);
		g.fillRect(16, 16, 16, 16);
		Sprite sprite = new Sprite(sheet, 16, 16);
		sprite.setFrame(5);
		Image out = GameHost.image(16, 16);
		sprite.draw(out.getGraphics());
		assertEquals(0x00FF00, GameHost.pixel(out, 8, 8));
		Image clipped = GameHost.image(16, 16);
		g = clipped.getGraphics();
		g.setClip(0, 0, 4, 16);
		sprite.draw(g);
		// With a 4 px clip, the green at x 8 must not be drawn.
		assertNotEquals(0x00FF00, GameHost.pixel(clipped, 8, 8));
		sprite.setFrame(7);
		// Stepping past the last frame, 7, wraps to 0.
		sprite.nextFrame();
		assertEquals(0, sprite.getFrame());
		// a sheet of exactly one frame
		Sprite single = new Sprite(sheet, 64, 32);
		single.setFrame(0);
		single.nextFrame();
		assertEquals(0, single.getFrame());
		try {
			sprite.setFrame(8);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			sprite.setFrame(-1);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}

	@Test
	public void rectanglesOverlapAtTouchingEdges() {
		Rect a = rect(0, 0, 10, 10);
		// Box a covers 0–10, so a box starting at 10 touches it and counts, while one at 11 does
		// not.
		assertTrue(a.intersects(rect(10, 10, 5, 5)));
		assertFalse(a.intersects(rect(11, 0, 5, 5)));
		assertTrue(a.overlaps(0, 10, 5, 5));
		assertFalse(a.overlaps(0, 11, 5, 5));
		// The first four values give a's box: placed at x 20 its right edge 30 touches the other
		// box, but at x 0 it does not.
		assertTrue(a.overlapsMoved(20, 0, 10, 10, 30, 0, 5, 5));
		assertFalse(a.overlapsMoved(0, 0, 10, 10, 30, 0, 5, 5));
	}

	@Test
	public void playerRespawnModesAndUpdate() {
		Player2 p = new Player2(GameHost.image(64, 32), 32, 32);
		p.gold = 12;
		p.health = 0;
		p.invulnerable = true;
		p.deathState = Player2.STATE_DEAD;
		// Mode 1 sets one life and 3 health, keeps gold and clears invulnerability and death.
		p.respawn(1);
		assertEquals(1, p.lives);
		assertEquals(3, p.health);
		assertEquals(12, p.gold);
		assertFalse(p.invulnerable);
		assertEquals(Player2.STATE_ALIVE, p.deathState);
		p.health = 5;
		// Mode 2 keeps both health and lives.
		p.respawn(2);
		assertEquals(1, p.lives);
		assertEquals(5, p.health);
		// Mode 0 gives 2 lives and 3 health and clears gold.
		p.respawn(0);
		assertEquals(2, p.lives);
		assertEquals(0, p.gold);
		assertEquals(3, p.health);

		p.invulnerable = true;
		// Invulnerability lasts exactly 30 updates: still set after 29 and gone after the 30th.
		for (int i = 0; i < 29; i++)
			p.update();
		assertTrue(p.invulnerable);
		assertEquals(p.throwDelay, p.throwTimer);
		p.update();
		assertFalse(p.invulnerable);
		assertEquals(Player2.STATE_ALIVE, p.deathState);
		p.health = 0;
		// At zero health two updates leave the player dead with deathTicks counting them.
		p.update();
		p.update();
		assertEquals(Player2.STATE_DEAD, p.deathState);
		assertEquals(2, p.deathTicks);
	}

	@Test
	public void monsterHealthDamageActivateAndKill() {
		Image sheet = GameHost.image(64, 32);
		// kind, points it takes to kill, health it costs the hero
		int[][] kinds = { { 10, 2, 1 }, { 11, 2, 1 }, { 12, 2, 1 }, { 13, 5, 2 }, { 14, 2, 1 }, { 15, 10, 1 },
				{ 16, 2, 1 }, { 17, 30, 1 }, { 9, 0, 0 } };
		for (int i = 0; i < kinds.length; i++) {
			Monster m = new Monster(sheet, 32, 32, 0, 0, kinds[i][0]);
			assertEquals(kinds[i][1], m.health);
			assertEquals(kinds[i][2], m.damage);
		}
		Monster m = new Monster(sheet, 32, 32, 0, 0, 16);
		m.activate();
		assertFalse(m.idle);
		assertTrue(m.active);
		assertEquals(6, m.deathTimer);
		m.kill();
		// Once killed, activate no longer wakes the monster; only respawn does.
		m.activate();
		assertTrue(m.idle);
		assertFalse(m.active);
		m.health = 0;
		m.respawn();
		assertEquals(2, m.health);
		assertEquals(160, m.getX());
		// Respawn puts the monster at (160, 174), not at the (0, 0) it was made at.
		assertEquals(174, m.getY());
		assertTrue(m.active);
	}

	@Test
	public void itemTiersAndNoShowAfterReset() {
		Image sheet = GameHost.image(96, 16);
		assertEquals(0, new Item(sheet, 16, 16, 0, 0, 0).tier);
		// Type 0 is tier 0, type 3 tier 1 and type 4 tier 2, shown with frame 5.
		assertEquals(1, new Item(sheet, 16, 16, 0, 0, 3).tier);
		Item food = new Item(sheet, 16, 16, 0, 0, 4);
		assertEquals(2, food.tier);
		assertEquals(5, food.getFrame());
		food.show();
		// Before a reset, show makes the item visible but not active; after reset it makes it
		// active and keeps it hidden.
		assertFalse(food.active);
		assertTrue(food.visible);
		food.reset();
		food.show();
		assertTrue(food.active);
		assertFalse(food.visible);
	}

	@Test
	public void safeListGetOutOfRange() {
		try {
			// An empty list refuses index 0 and -1 alike.
			new SafeList().get(0);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			new SafeList().get(-1);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		// an animated tile looks itself up in the layer's empty list
		try {
			new TileLayer(1, 1, GameHost.image(16, 16), 16, 16).resolveTile(-1);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}
}
