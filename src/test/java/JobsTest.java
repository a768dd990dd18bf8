/*
 * Drives the running MIDlet through GameHost: each test first resets the one shared canvas with
 * show or play, then holds keys until a reflected field reaches a value and asserts on fields,
 * painted pixels or the tune identified by its MIDI tick length. Every test in the JVM runs on the
 * same canvas and the same loop, so a test that leaves the canvas hidden, silent or on an odd
 * screen must put it back before it ends. Several fields that must change together are set inside
 * synchronized(screen()), the lock that show, play and frame also take.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * One test a job, through the MIDlet as the host runs it: keys in, the loop, state out.
 */
public class JobsTest extends GameHost {

	@Test
	public void titleShowsTwoSplashesThenTheMenu() throws Exception {
		show(TITLE);
		// Holding FIRE through the first splash only runs phaseTimer past 100; the next line
		// checks that this alone has not left the title screen.
		pressUntil(FIRE, "second splash", () -> num("phaseTimer") > 100);
		assertEquals(TITLE, num("state"));
		pressUntil(FIRE, "menu", () -> num("state") == MENU);
	}

	@Test
	public void menuMovesWrapsAndSelects() throws Exception {
		show(MENU);
		// The main menu has four entries, 0 to 3: RIGHT from 3 wraps to 0 and LEFT from 0 wraps to
		// 3.
		step(RIGHT, "menuCursor", 1);
		step(RIGHT, "menuCursor", 2);
		step(RIGHT, "menuCursor", 3);
		step(RIGHT, "menuCursor", 0);
		step(LEFT, "menuCursor", 3);
		step(LEFT, "menuCursor", 2);
		step(SOFT_LEFT, "state", HELP);
		step(SOFT_RIGHT, "state", MENU);
		step(LEFT, "menuCursor", 1);
		// Entry 1 opens settings, entry 0 starts play at level 1 and entry 3 ends the MIDlet.
		step(FIRE, "state", SETTINGS);
		step(SOFT_RIGHT, "state", MENU);
		step(LEFT, "menuCursor", 0);
		step(FIRE, "state", PLAYING);
		assertEquals(1, num("level"));
		show(MENU);
		step(LEFT, "menuCursor", 3);
		pressUntil(FIRE, "the MIDlet destroyed", () -> ((Boolean) get(Game.instance, "destroyed")).booleanValue());
		// the host's launcher takes the display and hides the canvas: let the loop run on for the other tests
		waitFor("canvas hidden", () -> ((Boolean) get(screen(), "suspended")).booleanValue());
		// The later tests in this JVM use the same canvas, so it is shown again by hand.
		screen().showNotify();
	}

	@Test
	public void settingsToggleSoundAndGoBack() throws Exception {
		show(MENU);
		step(RIGHT, "menuCursor", 1);
		step(FIRE, "state", SETTINGS);
		GameCanvas s = screen();
		// SOFT_LEFT toggles soundOn here; the pixel at (95, 155), 25 left of and 5 above the
		// centre of the 240x320 frame, is white with sound off and red with it on.
		pressUntil(SOFT_LEFT, "sound off", () -> !s.soundOn);
		assertEquals(0xFFFFFF, pixel(frame(), 120 - 25, 160 - 5));
		pressUntil(SOFT_LEFT, "sound on", () -> s.soundOn);
		assertEquals(0xFF0000, pixel(frame(), 120 - 25, 160 - 5));
		step(SOFT_RIGHT, "state", MENU);
	}

	@Test
	public void helpPagesWrapBothWays() throws Exception {
		show(MENU);
		step(LEFT, "menuCursor", 3);
		step(LEFT, "menuCursor", 2);
		step(FIRE, "state", HELP);
		step(DOWN, "helpPage", 1);
		step(UP, "helpPage", 0);
		step(UP, "helpPage", 4);
		// Paints the last help page once, so drawing page 4 is run as well.
		frame();
		step(DOWN, "helpPage", 0);
		step(DOWN, "helpPage", 1);
		step(SOFT_RIGHT, "state", MENU);
		// Leaving help puts helpPage back to 0 although it was 1.
		assertEquals(0, num("helpPage"));
	}

	@Test
	public void levelIntroThenWalkScrollJumpAndWalls() throws Exception {
		show(MENU);
		step(FIRE, "state", PLAYING);
		assertEquals(INTRO, num("gamePhase"));
		waitFor("play", () -> num("gamePhase") == GAMEPLAY);
		assertEquals(1, world().levelId);
		// Level 1's counts: 3 moving platforms, 22 food items, 7 enemies, and tune "0".
		assertEquals(3, ((Bullet[]) get(screen(), "movingPlatforms")).length);
		assertEquals(22, food().length);
		assertEquals(7, enemies().length);
		assertEquals("0", tune());
		Player2 hero = hero();
		synchronized (screen()) {
			// Dropped from y 100, the hero must fall and land grounded at the floor height of 240.
			hero.setPosition(0, 100);
		}
		waitFor("fall to the floor", () -> hero.grounded && hero.getY() == 240);
		int blood = pixel(ImageLoader.loadImage("/blood.png"), 0, 0);
		Image hud = frame();
		// HUD slots sit 16 px apart from x 28; probing 4 px into each, slot 2 (x 64) shows the
		// blood colour and slot 3 (x 80) does not.
		assertEquals(blood, pixel(hud, 28 + 2 * 16 + 4, 4));
		assertNotEquals(blood, pixel(hud, 28 + 3 * 16 + 4, 4));

		// The hero walks until x 104, after which the layer scrolls instead, so layerX goes
		// negative.
		pressUntil(RIGHT, "scroll", () -> world().getLayerX() < 0);
		assertEquals(104, hero.getX());
		pressUntil(UP, "jump", () -> hero.getY() < 240);
		waitFor("land", () -> hero.getY() == 240 && !hero.jumping);
		pressUntil(LEFT, "scroll back", () -> world().getLayerX() == 0);
		pressUntil(LEFT, "walk left", () -> hero.getX() < 104);

		// a wall in front stops the scroll; a rising slope lifts the hero
		pressUntil(RIGHT, "scroll", () -> world().getLayerX() < -8);
		TileLayer layer = world().tileLayer;
		// Converts the hero's x plus 22 into layer coordinates by subtracting the negative layerX,
		// then to a 16 px tile column, plus one for the column just ahead; e.g. x 104, layerX -10
		// gives (136 / 16) + 1 = 9.
		int column = (hero.getX() + 22 - world().getLayerX()) / 16 + 1;
		synchronized (screen()) {
			layer.setFlag(column, 15, 1);
			layer.setFlag(column, 16, 1);
		}
		int x = world().getLayerX();
		screen().keyPressed(RIGHT);
		// Ten ticks of RIGHT against the wall may scroll less than 20 px, and the 12x30 probe at
		// offset (10, 1) must not be inside a flag-1 tile.
		ticks(10);
		screen().keyReleased(RIGHT);
		assertTrue(world().getLayerX() > x - 20);
		assertFalse(world().collidesWithBox(hero, 1, 10, 1, 12, 30));
		synchronized (screen()) {
			layer.setFlag(column, 15, 0);
			// An open row 15 over flag 3 in row 16 is what the climb below must rise on, lifting
			// the hero above 240.
			layer.setFlag(column, 16, 3);
		}
		pressUntil(RIGHT, "climb", () -> hero.getY() < 240);
	}

	@Test
	public void platformsCarryAndFall() throws Exception {
		play(1);
		Player2 hero = hero();
		Bullet platform = ((Bullet[]) get(screen(), "movingPlatforms"))[0];
		synchronized (screen()) {
			// The platform goes under the hero at y 200 and the hero 32 px above it, so once
			// activated it carries the hero and the layer scrolls while the hero stays at y 168.
			platform.setPosition(hero.getX(), 200);
			platform.activate();
			hero.setPosition(hero.getX(), 200 - 32);
		}
		int x = world().getLayerX();
		waitFor("carried", () -> world().getLayerX() != x);
		assertEquals(168, hero.getY());
		synchronized (screen()) {
			// Type 2 makes the platform fall, and the hero must then drop back to the floor.
			platform.type = 2;
		}
		waitFor("platform falls", () -> platform.getY() > 200);
		waitFor("hero back on the floor", () -> hero.getY() == 240);
	}

	@Test
	public void axeHitsBlinksAndKills() throws Exception {
		play(1);
		Player2 hero = hero();
		Monster enemy = enemies()[2];
		synchronized (screen()) {
			hero.health = 9;
			// Health 9 keeps contact from killing the hero; enemy 2 is kind 10, which takes 2
			// points, so one axe leaves it at 1 and blinking and a second one kills it.
			enemy.setPosition(hero.getX() + 60, 240);
		}
		assertEquals(10, enemy.kind);
		pressUntil(FIRE, "hit", () -> enemy.health == 1);
		assertTrue(enemy.blinking);
		assertFalse(enemy.idle);
		pressUntil(FIRE, "killed", () -> enemy.idle);
		waitFor("death animation", () -> enemy.deathTimer == 0);
		Enemy[] axes = (Enemy[]) get(screen(), "axes");
		// After the kill all three axes must return to waiting.
		waitFor("axes back", () -> axes[0].waiting && axes[1].waiting && axes[2].waiting);
	}

	@Test
	public void enemyKindsMoveTheirOwnWay() throws Exception {
		play(1);
		Image sheet = image(12 * 32, 32);
		Monster[] kinds = new Monster[7];
		synchronized (screen()) {
			hero().health = 9;
			// Kinds 10 to 16 all start at x 136 on the floor; every kind but 15 must leave x 136,
			// while kind 15 must turn idle instead.
			for (int k = 0; k < kinds.length; k++)
				kinds[k] = new Monster(sheet, 32, 32, 136, 240, 10 + k);
			set(screen(), "enemies", kinds);
		}
		waitFor("every kind moved", () -> {
			for (int k = 0; k < kinds.length; k++)
				if (k != 5 && kinds[k].getX() == 136)
					return false;
			return kinds[5].idle;
		});
	}

	@Test
	public void contactDeathAndRespawn() throws Exception {
		play(1);
		Player2 hero = hero();
		Monster enemy = enemies()[2];
		Item item = food()[0];
		synchronized (screen()) {
			hero.health = 9;
			enemy.setPosition(hero.getX(), hero.getY());
			// Item 0 is moved away so that the restart below can be checked to put it back on its
			// spawn.
			item.setPosition(5, 5);
		}
		waitFor("hit", () -> hero.invulnerable);
		waitFor("blinking", () -> hero.invulnerableTicks > 20);
		assertEquals(9 - enemy.damage, hero.health);
		synchronized (screen()) {
			hero.health = 1;
		}
		// With health 1 the next contact kills the hero, the "die" tune plays and the level
		// restarts from INTRO with one life fewer.
		waitFor("death", () -> hero.deathState == Player2.STATE_DEAD);
		waitFor("death tune", () -> "die".equals(tune()));
		waitFor("restart", () -> num("gamePhase") == INTRO);
		assertEquals(1, hero.lives);
		SpawnPoint spawn = (SpawnPoint) world().foodSpawns.elementAt(0);
		assertEquals(spawn.spawnX, item.getX());
		assertEquals(spawn.spawnY, item.getY());
		waitFor("play", () -> num("gamePhase") == GAMEPLAY);
		synchronized (screen()) {
			hero.lives = 0;
			// Below the 320 px screen with no lives left, the hero is lost for good: the game
			// returns to the menu with lives at -1.
			hero.setPosition(50, 330);
		}
		waitFor("game over", () -> num("state") == MENU);
		assertEquals(-1, hero.lives);
	}

	@Test
	public void goldAndFoodAreCollected() throws Exception {
		play(1);
		Player2 hero = hero();
		Item gold = food()[0], food = food()[20], more = food()[21];
		synchronized (screen()) {
			// Gold 29 plus one piece reaches 30, at which lives must read 3.
			hero.gold = 29;
			hero.health = 3;
			gold.setPosition(hero.getX() + 8, hero.getY() + 8);
		}
		waitFor("gold", () -> hero.gold == 30);
		assertEquals(3, hero.lives);
		synchronized (screen()) {
			food.setPosition(hero.getX() + 8, hero.getY() + 8);
		}
		waitFor("food", () -> hero.health == 4);
		synchronized (screen()) {
			hero.health = 9;
			more.setPosition(hero.getX() + 8, hero.getY() + 8);
		}
		// At full health the food is still taken, but health stays at 9 and gold at 30.
		waitFor("eaten", () -> more.active);
		ticks(5);
		assertEquals(9, hero.health);
		assertEquals(30, hero.gold);
		assertFalse(gold.visible);
	}

	@Test
	public void rightEndLeadsToTheNextLevelAndLevelFiveToTheBoss() throws Exception {
		play(1);
		GameCanvas s = screen();
		synchronized (s) {
			hero().setPosition(104, 240);
			// Scrolls the layer left by its width less 184, putting the level's right end 184 px
			// from the screen's left, 80 px ahead of the hero at 104.
			s.scrollBy(-world().tileLayer.getWidth() + 184, 0);
		}
		pressUntil(RIGHT, "level complete", () -> num("gamePhase") == FANFARE);
		assertEquals("levelup", tune());
		waitFor("level 2", () -> num("gamePhase") == GAMEPLAY && world().levelId == 2);
		synchronized (s) {
			set(s, "level", 5);
			set(s, "gamePhase", FANFARE);
			set(s, "phaseTimer", 0);
			// Ending level 5's fanfare by hand moves on to level 6 and its intro, under the lock
			// so the loop cannot step in between.
			s.updateLevel();
			assertEquals(6, num("level"));
			assertEquals(INTRO, num("gamePhase"));
		}
	}

	@Test
	public void bossThrowsFireballsAndDies() throws Exception {
		play(6);
		Enemy[] fireballs = (Enemy[]) get(screen(), "fireballs");
		Monster minion = enemies()[0], boss = enemies()[1];
		// Level 6 holds two enemies: a minion and the boss with 30 health.
		assertEquals(30, boss.health);
		waitFor("a burst of three", () -> {
			synchronized (screen()) {
				// Read under the lock so that all three fireballs are seen out at one moment.
				return !fireballs[0].waiting && !fireballs[1].waiting && !fireballs[2].waiting;
			}
		});
		waitFor("minion", () -> minion.active);
		synchronized (screen()) {
			hero().health = 9;
			// Boss health 1 lets a single axe kill it, which leads to WON, the "pass" tune and the
			// menu.
			boss.health = 1;
		}
		pressUntil(FIRE, "boss killed", () -> boss.idle);
		waitFor("victory", () -> num("gamePhase") == WON);
		waitFor("victory tune", () -> "pass".equals(tune()));
		waitFor("menu", () -> num("state") == MENU);
	}

	@Test
	public void pauseMenuAndHiding() throws Exception {
		play(1);
		GameCanvas s = screen();
		step(SOFT_LEFT, "state", PAUSE);
		// Pausing stops the music, and the pause menu's four entries wrap; entry 0 resumes with
		// the level's tune.
		assertNull(get(s, "player"));
		step(DOWN, "menuCursor", 1);
		step(UP, "menuCursor", 0);
		step(UP, "menuCursor", 3);
		step(DOWN, "menuCursor", 0);
		step(FIRE, "state", PLAYING);
		assertEquals("0", tune());
		step(SOFT_LEFT, "state", PAUSE);
		step(DOWN, "menuCursor", 1);
		step(FIRE, "state", SETTINGS);
		// From settings and help the soft key returns to the pause menu, not the main one, and
		// entry 3 leaves for the main menu with its cursor at 0.
		step(SOFT_RIGHT, "state", PAUSE);
		step(DOWN, "menuCursor", 2);
		step(FIRE, "state", HELP);
		step(SOFT_RIGHT, "state", PAUSE);
		step(DOWN, "menuCursor", 3);
		step(FIRE, "state", MENU);
		assertEquals(0, num("menuCursor"));

		play(1);
		// Hiding while playing pauses the game and stops the music, as the host does when it takes
		// the display.
		s.hideNotify();
		assertEquals(PAUSE, num("state"));
		assertNull(get(s, "player"));
		// hidden long enough for the waiting loop to be compiled
		Thread.sleep(2000);
		s.showNotify();
		// After showing again, the pause menu must still answer keys.
		step(DOWN, "menuCursor", 1);
	}

	@Test
	public void musicForThePhaseAndNoneWithSoundOff() throws Exception {
		GameCanvas s = screen();
		play(4);
		// Level 4 plays tune "1"; stopMusic must close that player and clear the field.
		assertEquals("1", tune());
		Player old = (Player) get(s, "player");
		s.stopMusic();
		assertNull(get(s, "player"));
		assertEquals(Player.CLOSED, old.getState());
		s.soundOn = false;
		try {
			play(1);
			assertNull(get(s, "player"));
		} finally {
			// soundOn is restored even on failure, since every later test shares this canvas.
			s.soundOn = true;
		}
	}
}
