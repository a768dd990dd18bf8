/*
 * Runs a side-scrolling platform game on a MIDP Canvas. A background thread calls update() and
 * repaint() about every 45 ms, and the host thread calls paint(), the key handlers and the
 * show/hide callbacks. update() and paint() are synchronized on the canvas and both switch on
 * state (title, menu, pause, settings, help, playing); while playing, gamePhase picks level intro,
 * gameplay, level-up fanfare or victory. Key handlers only set flags in keyDown, which update
 * reads and often clears. Scrolling shifts the Level and every enemy, platform and food item by
 * the same offset while the hero keeps its screen place, so all positions compared here are screen
 * coordinates.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Main game loop, rendering and input handling.
 * State machine: STATE_TITLE -> STATE_MENU -> STATE_PLAYING <-> STATE_PAUSE
 */
public class GameCanvas extends Canvas implements Runnable {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    private static final int STATE_TITLE = 0;
    /**
     * State codes held in state; update and paint each switch on them, and STATE_PAUSE still draws
     * the game scene beneath its box.
     */
    private static final int STATE_MENU = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_SETTINGS = 3;
    private static final int STATE_HELP = 4;
    private static final int STATE_PLAYING = 5;

    /**
     * Sub-phases of STATE_PLAYING held in gamePhase; updateLevel and drawGame test these exact
     * values, so a new phase needs a branch in both.
     */
    private static final int PHASE_LEVEL_INTRO = 0;
    private static final int PHASE_GAMEPLAY = 10;
    private static final int PHASE_LEVEL_UP_FANFARE = 20;
    private static final int PHASE_GAME_WON = 30;

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    // Set by the host's thread in hideNotify/showNotify and read by the loop thread.
    private volatile boolean suspended;
    /**
     * Start time of the current frame; with currentRenderTime it gives the time already spent, and
     * the loop sleeps for the rest of renderInterval.
     */
    private long lastRenderTime;
    private long currentRenderTime;
    /**
     * Target frame length in ms. 45 gives about 22 frames a second, and every tick-counted delay
     * (20-tick intro, 80-tick fanfare, 100-tick victory) scales with it.
     */
    private int renderInterval;

    /**
     * Current screen; one of the STATE_ constants.
     */
    private int state;
    /**
     * Screen that settings and help go back to. STATE_MENU returns to the main menu; any other
     * value returns to the pause menu.
     */
    private int returnState;
    private int gamePhase;
    /**
     * Shared tick counter. The title, intro, gameplay, fanfare and victory code each reset it on
     * entry, and enemy, platform and food timing read it through modulus checks.
     */
    private int phaseTimer;

    /**
     * One flag per input slot, as listed above keyPressed; slot 0 is set by any key and read by
     * the title screen.
     */
    private boolean[] keyDown;
    /**
     * Cursor shared by the main and pause menus; both wrap it within their four options.
     */
    private int menuCursor;
    /**
     * Only the length of this array is used, for wrapping the cursor; drawMainMenu shows the
     * options as image rows from menuFontSheet.
     */
    private String[] mainMenuOptions;
    /**
     * Labels drawn as text by drawPauseMenu; their index order matches the select branches in
     * update.
     */
    private String[] pauseMenuOptions;

    /**
     * Help lines shown helpLinesPerPage at a time; an empty string is a blank row.
     */
    private String[] helpTexts;
    private int helpPage;
    /**
     * With 33 entries and 6 per page, integer division gives 5 pages, which show entries 0 to 29.
     */
    private int helpLinesPerPage;

    /**
     * Checked by playMusic before any tune is created; toggled on the settings screen.
     */
    public boolean soundOn;
    /**
     * Public and static, so the size can be read without a reference to the canvas; set once in
     * the constructor.
     */
    public static int screenWidth;
    public static int screenHeight;

    // -------------------------------------------------------------------------
    // Assets
    // -------------------------------------------------------------------------

    private Font font;
    /**
     * Stream of the MIDI file for the current tune; replaced on each playMusic call.
     */
    private InputStream midiResource;
    /**
     * The single music player, or null once stopMusic has closed it.
     */
    private Player player;

    /**
     * Splash images for the two title stages; update sets both to null when the title ends, and
     * drawTitleScreen checks for null.
     */
    private Image splashLogo;
    private Image splashLogoSmile;
    private Image gameTitleLogo;
    /**
     * Sheet of the main menu's option images in 16-px rows, one row per cursor position.
     */
    private Image menuFontSheet;

    /**
     * Hero sprite sheet; Player2 is built from it with 32×32 frames.
     */
    private Image playerSprite;
    private Image axeSprite;
    private Image bloodSprite;
    private Image healthSprite;
    /**
     * Digit glyphs in 7-px cells in digit order, read by drawNumber.
     */
    private Image numberFontSheet;
    private Image foodSprite;
    private Image movingPlatformSprite;
    /**
     * Death animation for ordinary enemies, laid out in 32-px cells.
     */
    private Image deathSprite;

    // -------------------------------------------------------------------------
    // Level state
    // -------------------------------------------------------------------------

    private int level;
    /**
     * Highest level whose food has been loaded; it stops a retry after death from rebuilding the
     * food array.
     */
    private int lastLoadedLevel;

    /**
     * The hero; update, collision and HUD code all read and change its health, lives, gold, jump
     * and death fields.
     */
    private Player2 hero;
    /**
     * Level map and spawn tables; loadLevel refills it at each level intro.
     */
    private Level world;

    /** Pool of thrown axe projectiles */
    private Enemy[] axes;

    /** Pool of boss fireballs (boss level only) */
    private Enemy[] fireballs;

    /** Temporary spawn point reference used during scene setup */
    private SpawnPoint spawnPoint;

    /** Active enemies (enemy spawn table) */
    private Monster[] enemies;

    /** Raw image sheets used to create the current level's enemy set */
    private Image[] enemySpriteSheets;

    /** Gold icon shown in the HUD */
    private Image goldSprite;

    /** Moving platforms (platform spawn table) */
    private Bullet[] movingPlatforms;

    /** Food collectibles (food spawn table) */
    private Item[] foodItems;

    // -------------------------------------------------------------------------
    // Constructor & thread
    // -------------------------------------------------------------------------

    public GameCanvas() {
        // Sets defaults, loads the images, builds the hero and the axe pool, and starts the loop
        // thread last, because the loop reads these fields at once.
        renderInterval = 45;
        gamePhase = PHASE_LEVEL_INTRO;
        phaseTimer = 0;
        // Ten slots; keyPressed writes indexes 0 to 9.
        keyDown = new boolean[10];
        menuCursor = 0;
        mainMenuOptions = new String[]{"\u0418\u0433\u0440\u0430\u0442\u044c", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", "\u041f\u043e\u043c\u043e\u0449\u044c", "\u0412\u044b\u0439\u0442\u0438"};
        pauseMenuOptions = new String[]{"\u041F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C", "\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", "\u041F\u043E\u043C\u043E\u0449\u044C", "\u0412 \u043C\u0435\u043D\u044E"};
        helpTexts = new String[]{
                "[\u041E\u043F\u0438\u0441\u0430\u043D\u0438\u0435]",
                "\u041F\u0435\u0440\u0435\u0432\u043E\u0434 \u043D\u0430 \u0440\u0443\u0441\u0441\u043A\u0438\u0439 \u043E\u0442",
                "Alex Sample & Sam Example",
                "\u0420\u0430\u0437\u0433\u0440\u043E\u043C\u0438\u0442\u0435 \u043C\u043E\u043D\u0441\u0442\u0440\u043E\u0432 \u0438 \u0434\u0435\u043C\u043E\u043D\u043E\u0432!",
                "\u041D\u0435 \u0437\u0430\u0431\u044B\u0432\u0430\u0439\u0442\u0435 \u043E \u0441\u0431\u043E\u0440\u0435",
                "\u0434\u0440\u0430\u0433\u043E\u0446\u0435\u043D\u043D\u043E\u0441\u0442\u0435\u0439!",
                "",
                "\u041A\u0430\u0436\u0434\u044B\u0435 30 \u043A\u0430\u043C\u043D\u0435\u0439 \u043F\u043E\u043F\u043E\u043B\u043D\u044F\u044E\u0442",
                "\u0442\u0432\u043E\u0438 \u0436\u0438\u0437\u043D\u0438.",
                "[\u041F\u043E\u043C\u043E\u0449\u044C]",
                "2 - \u041F\u0440\u044B\u0436\u043E\u043A",
                "4 - \u0412\u043B\u0435\u0432\u043E",
                "6 - \u0412\u043F\u0440\u0430\u0432\u043E",
                "1 - \u041F\u0440\u044B\u0436\u043E\u043A \u0432\u043B\u0435\u0432\u043E",
                "3 - \u041F\u0440\u044B\u0436\u043E\u043A \u0432\u043F\u0440\u0430\u0432\u043E",
                "5 - \u0410\u0442\u0430\u043A\u0430",
                "",
                "",
                "[\u041E\u0431 \u0438\u0433\u0440\u0435] ",
                "\u0420\u0430\u0437\u0440\u0430\u0431\u043E\u0442\u0447\u0438\u043A: ",
                "Example",
                "Studio",
                "\u041D\u043E\u043C\u0435\u0440 \u0438 E-mail:",
                "000-00000000",
                "00000000000 ",
                "contact@studio.example",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
        helpPage = 0;
        // Rows per help page; drawHelpMenu always draws exactly this many rows.
        helpLinesPerPage = 6;
        soundOn = true;

        setFullScreenMode(true);
        suspended = false;
        // The loop starts on the title screen with phaseTimer at 0.
        state = STATE_TITLE;

        // Read after full-screen mode is requested above; positions across the game are measured
        // against these two values.
        screenWidth = getWidth();
        screenHeight = getHeight();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // All images load inside one try block: if one fails, the message is printed, that image
        // and every later one stay null, and construction goes on.
        try {
            splashLogo = Image.createImage("/logo1.png");
            splashLogoSmile = Image.createImage("/logo2.png");
            gameTitleLogo = Image.createImage("/gameLogo.png");
            menuFontSheet = Image.createImage("/menu.png");
            playerSprite = Image.createImage("/p.png");
            axeSprite = Image.createImage("/axe.png");
            bloodSprite = Image.createImage("/blood.png");
            healthSprite = Image.createImage("/head.png");
            numberFontSheet = Image.createImage("/numbers.png");
            foodSprite = Image.createImage("/food.png");
            movingPlatformSprite = Image.createImage("/at.png");
            deathSprite = Image.createImage("/die.png");
            goldSprite = Image.createImage("/gold.png");
        } catch (Exception ex) {
            System.out.println("create Logo" + ex);
        }

        // Hero frames are 32×32. The axe pool has three slots, so at most three axes fly at once.
        hero = new Player2(playerSprite, 32, 32);
        axes = new Enemy[3];
        // Fireball slots stay null here; loadEnemies fills them on level 6, the only level that
        // reads them.
        fireballs = new Enemy[3];
        for (int i = 0; i < axes.length; i++) {
            axes[i] = new Enemy(axeSprite, 20, 21);
        }
        world = new Level();
        // Started after every field is set, since run() calls update straight away.
        new Thread(this).start();
    }

    // -------------------------------------------------------------------------
    // Game loop
    // -------------------------------------------------------------------------

    public void run() {
        // Runs for the life of the app. Each pass updates, asks for a repaint and sleeps for the
        // rest of renderInterval; e.g. if update and repaint take 15 ms it sleeps 30 ms, and a
        // frame over 45 ms gets no sleep. While suspended it skips both and keeps looping.
        while (true) {
            if (!suspended) {
                lastRenderTime = System.currentTimeMillis();
                update();
                // repaint only queues a paint; paint runs later on the host thread and is kept
                // apart from update because both are synchronized.
                repaint();
                currentRenderTime = System.currentTimeMillis();
                if (currentRenderTime - lastRenderTime < renderInterval) {
                    try {
                        Thread.sleep(renderInterval - (currentRenderTime - lastRenderTime));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Update
    // -------------------------------------------------------------------------

    public synchronized void update() {
        switch (state) {
            case STATE_TITLE:
                // Title stage one lasts until tick 100. A key before then jumps the count to 100,
                // so the second logo shows from the next tick; a key after that jumps to 200 and
                // leaves. E.g. a key at tick 40 gives 100, another at tick 130 gives 200 and the
                // menu.
                phaseTimer++;
                if (phaseTimer < 100 && keyDown[0]) {
                    phaseTimer = 100;
                    clearKeys();
                } else if (keyDown[0]) {
                    phaseTimer = 200;
                    clearKeys();
                }
                // Without any key the count reaches 200 on its own, about 9 s at 45 ms a frame.
                if (phaseTimer == 200) {
                    phaseTimer = 0;
                    state = STATE_MENU;
                    // The splash images are dropped here and a collection is requested, since the
                    // title is never shown again.
                    splashLogo = null;
                    splashLogoSmile = null;
                    System.gc();
                }
                break;

            case STATE_MENU:
                // The main menu steps with left and right (slots 3 and 4) while the pause menu
                // below uses up and down (slots 1 and 2); both select with 5 or the left soft key.
                if (keyDown[3]) {
                    // Previous option
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = mainMenuOptions.length - 1;
                    }
                } else if (keyDown[4]) {
                    // Next option
                    menuCursor++;
                    if (menuCursor >= mainMenuOptions.length) {
                        menuCursor = 0;
                    }
                } else if (keyDown[5] || keyDown[6]) {
                    // Select option
                    if (menuCursor == 0) {
                        // Play starts a new run at level 1; phaseTimer 0 makes the intro load the
                        // level on its first tick, and lastLoadedLevel 0 lets it load the food.
                        phaseTimer = 0;
                        state = STATE_PLAYING;
                        gamePhase = PHASE_LEVEL_INTRO;
                        hero.respawn(0);
                        level = 1;
                        lastLoadedLevel = 0;
                    } else if (menuCursor == 1) {
                        state = STATE_SETTINGS;
                        // returnState tells settings where its back key leads.
                        returnState = STATE_MENU;
                    } else if (menuCursor == 2) {
                        state = STATE_HELP;
                        returnState = STATE_MENU;
                    } else if (menuCursor == 3) {
                        // Exit asks the application instance to end.
                        Game.instance.notifyDestroyed();
                    }
                }
                // Clearing every flag each frame means a held key moves the cursor only once.
                clearKeys();
                break;

            case STATE_PAUSE:
                if (keyDown[1]) {
                    // Cursor up
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = pauseMenuOptions.length - 1;
                    }
                } else if (keyDown[2]) {
                    // Cursor down
                    menuCursor++;
                    if (menuCursor >= pauseMenuOptions.length) {
                        menuCursor = 0;
                    }
                } else if (keyDown[5] || keyDown[6]) {
                    // Resume restarts the tune for the current phase, since pausing stopped it. In
                    // the level intro no tune starts here; the intro starts one at its tick 20.
                    if (menuCursor == 0) {
                        state = STATE_PLAYING;
                        if (gamePhase == PHASE_GAMEPLAY) {
                            playMusic(0);
                        } else if (gamePhase == PHASE_LEVEL_UP_FANFARE) {
                            playMusic(1);
                        } else if (gamePhase == PHASE_GAME_WON) {
                            playMusic(2);
                        }
                    } else if (menuCursor == 1) {
                        state = STATE_SETTINGS;
                        returnState = STATE_PAUSE;
                    } else if (menuCursor == 2) {
                        state = STATE_HELP;
                        returnState = STATE_PAUSE;
                    } else if (menuCursor == 3) {
                        // Leaving to the main menu abandons the run; Play later starts again from
                        // level 1.
                        state = STATE_MENU;
                        menuCursor = 0;
                    }
                }
                clearKeys();
                break;

            case STATE_SETTINGS:
                // The right soft key returns to the screen held in returnState.
                if (keyDown[7]) {
                    if (returnState == STATE_MENU) {
                        state = STATE_MENU;
                    } else {
                        state = STATE_PAUSE;
                    }
                } else if (keyDown[6]) {
                    // Toggle sound
                    soundOn = !soundOn;
                }
                clearKeys();
                break;

            case STATE_HELP:
                if (keyDown[7]) {
                    if (returnState == STATE_MENU) {
                        state = STATE_MENU;
                    } else {
                        state = STATE_PAUSE;
                    }
                    // Page resets so help opens on page 0 next time.
                    helpPage = 0;
                }
                // Up and down step through pages and wrap; e.g. up from page 0 goes to 33 / 6 - 1
                // = 4.
                if (keyDown[1]) {
                    // Previous page
                    helpPage--;
                    if (helpPage < 0) {
                        helpPage = helpTexts.length / helpLinesPerPage - 1;
                    }
                } else if (keyDown[2]) {
                    // Next page
                    helpPage++;
                    if (helpPage >= helpTexts.length / helpLinesPerPage) {
                        helpPage = 0;
                    }
                }
                clearKeys();
                break;

            case STATE_PLAYING:
                // Pausing stops music and zeroes phaseTimer. updateLevel still runs once more in
                // this frame with state already STATE_PAUSE, and playMusic's state check keeps
                // that pass from starting a tune.
                if (keyDown[6]) {
                    // Pause
                    stopMusic();
                    state = STATE_PAUSE;
                    // Only this flag is cleared, so movement keys held while pausing stay set.
                    keyDown[6] = false;
                    phaseTimer = 0;
                }
                updateLevel();
                break;
        }
    }

    /**
     * Per-frame logic for the active level. Dispatches to sub-phases:
     * level intro, gameplay, level-up fanfare, or final victory.
     */
    public void updateLevel() {
        int i;

        if (gamePhase == PHASE_LEVEL_INTRO) {
            // Level intro: reset the player, axes and level objects
            if (phaseTimer == 0) {
                // The hero starts at the left edge, 48 px above the bottom less its own 32-px
                // height; e.g. a 320-px screen gives y = 240.
                hero.setPosition(0, screenHeight - 48 - 32);
                // Every axe goes back to the pool, including axes 0 and 1, which the main menu
                // moves and animates as decoration.
                for (i = 0; i < axes.length; i++) {
                    axes[i].reset();
                }
                // The level must load first: the three loaders below read its spawn tables.
                world.loadLevel(level);
                loadMovingPlatforms();

                // Load food only once per level (on the first attempt)
                if (level < 6 && level == lastLoadedLevel + 1) {
                    loadFoodItems();
                    lastLoadedLevel = level;
                }
                // Enemies are rebuilt on every intro, retries included, so a retry brings killed
                // enemies back.
                loadEnemies();
            }

            // The intro lasts 20 ticks, about 0.9 s, then the level tune starts and gameplay
            // begins.
            phaseTimer++;
            if (phaseTimer == 20) {
                playMusic(0);
                gamePhase = PHASE_GAMEPLAY;
                phaseTimer = 0;
            }

        } else if (gamePhase == PHASE_GAMEPLAY) {
            // Main gameplay: player, enemies, hazards all active
            phaseTimer++;
            // The counter stays within 0 to 999. Checks on %100, %50, %10 and %5 keep their rhythm
            // across the wrap because 1000 is a multiple of each.
            if (phaseTimer == 1000) {
                phaseTimer = 0;
            }

            // STATE_DEAD means the hero is dying. During that time nothing but the deathTicks
            // milestones at 1 (death tune) and 80 (respawn) act here.
            if (hero.deathState != Player2.STATE_DEAD) {
                // Alive: full gameplay update
                updatePlayer();
                // Food exists only on levels 1 to 5; on level 6 foodItems may still hold an
                // earlier level's items, so it is left alone.
                if (level < 6) {
                    updateFoodVisibility();
                    collectFood();
                }
                // Platform visibility and motion run after the hero's step, so a carried platform
                // moves the world and snaps the hero's y after the hero has moved.
                updateMovingPlatformVisibility();
                updateMovingPlatforms();
                activateEnemies();
                updateEnemies();
                updateEnemyDeaths();

            } else if (hero.deathTicks == 1) {
                // Death: play death music
                stopMusic();
                playMusic(3);

            } else if (hero.deathTicks == 80) {
                // Respawn after death animation
                stopMusic();
                // After the death tune, the hero is respawned and the level restarts through the
                // intro.
                hero.respawn(1);

                // Move food items back to their spawn points
                if (level < 6) {
                    // Entry i of foodItems was built from entry i of foodSpawns. That index
                    // pairing is what lets each item return to its own spawn point.
                    for (i = 0; i < foodItems.length; i++) {
                        spawnPoint = (SpawnPoint) world.foodSpawns.elementAt(i);
                        foodItems[i].spawnAt(spawnPoint.spawnX, spawnPoint.spawnY);
                    }
                }

                // Clearing deathTicks stops this branch from firing again; with gamePhase at intro
                // and phaseTimer 0, the next tick reloads the level, platforms and enemies.
                hero.deathTicks = 0;
                gamePhase = PHASE_LEVEL_INTRO;
                phaseTimer = 0;
            }

            // Called on every gameplay tick, whether the hero is alive or dying.
            hero.update();
            // Lives below zero end the run and return to the main menu, where Play resets the
            // level and the hero.
            if (hero.lives < 0) {
                state = STATE_MENU;
            }

        } else if (gamePhase == PHASE_LEVEL_UP_FANFARE) {
            // Level-up: wait, then advance to next level
            phaseTimer++;
            // 80 ticks is about 3.6 s. The fanfare is stopped here and the next intro starts the
            // level tune at its tick 20.
            if (phaseTimer == 80 || level == 5) {
                // After the fanfare; level 5 moves on to the boss at once
                level++;
                phaseTimer = 0;
                gamePhase = PHASE_LEVEL_INTRO;
                stopMusic();
            }

        } else if (gamePhase == PHASE_GAME_WON) {
            // Final victory fanfare
            phaseTimer++;
            // The victory tune starts on the first tick; at tick 100, about 4.5 s later, the game
            // returns to the main menu.
            if (phaseTimer == 1) {
                playMusic(2);
            }
            if (phaseTimer == 100) {
                stopMusic();
                state = STATE_MENU;
                phaseTimer = 0;
            }
        }
    }

    /**
     * Player input handling, physics, and collision response.
     * Called each frame during gameplay.
     */
    public void updatePlayer() {
        // Order matters: platform support is found first so gravity is skipped while carried, then
        // walking, jump start, jump motion, throwing and axes run, and the standing frame is
        // chosen last.
        int i;

        // --- Check player landing on moving platforms ---
        for (i = 0; i < movingPlatforms.length; i++) {
            if (movingPlatforms[i].active) {
                // Support needs the platform's box to overlap the hero and the hero's feet (y +
                // 32) to be at or above the platform top; e.g. with a platform at y 200, a hero at
                // y 168 is carried and one at y 172 is not.
                if (movingPlatforms[i].collidesWithBox(hero, 10, 0, 12, 32)
                        && hero.getY() + 32 <= movingPlatforms[i].getY()) {
                    // Player is standing on this platform
                    movingPlatforms[i].carrying = true;
                    hero.grounded = true;
                } else {
                    movingPlatforms[i].carrying = false;
                }
                // onPlatform accumulates over all platforms, so standing on any one of them counts.
                hero.onPlatform |= movingPlatforms[i].carrying;
            }
        }

        // --- Gravity & ground collision ---
        if (!hero.onSlope && !hero.jumping && !hero.onPlatform) {
            // screenHeight - levelHeight is the layer y at which the level's bottom meets the
            // screen bottom, e.g. 320 - 480 = -160. While the layer is above that, a fall scrolls
            // the world up 8 px so the hero keeps its screen row.
            if (world.getLayerY() > screenHeight - world.levelHeight) {
                // Player is still above the ground level; scroll world upward
                scrollBy(0, -8);
                hero.grounded = false;
                // Overlap with ground tiles is undone 4 px at a time and marks the hero grounded;
                // a fall that meets nothing leaves grounded false.
                while (world.collidesWithBox(hero, 1, 10, 30, 12, 1)) {
                    scrollBy(0, 4);
                    hero.grounded = true;
                }
                // Keeps the layer from scrolling past the level bottom; e.g. with a -160 limit, a
                // layer at -156 scrolled up 8 reaches -164 and is moved back 4 to -160.
                if (world.getLayerY() < screenHeight - world.levelHeight) {
                    scrollBy(0, screenHeight - world.levelHeight - world.getLayerY());
                }
            } else {
                // Fall toward ground
                hero.move(0, 8);
                hero.grounded = false;
                // Falling below the screen kills the hero right away. Health, shown as the
                // icons, drops to 0.
                if (hero.getY() > screenHeight) {
                    hero.health = 0;
                    hero.deathState = Player2.STATE_DEAD;
                }
                while (world.collidesWithBox(hero, 1, 10, 30, 12, 1)) {
                    hero.move(0, -4);
                    hero.grounded = true;
                }
            }
        }

        // --- Move left (keyDown[3]) ---
        if (keyDown[3]) {
            hero.facingLeft = true;
            // Left walk frames cycle 7, 8, 9: frames 7 and 8 advance, anything else restarts at 7.
            if (hero.getFrame() < 9 && hero.getFrame() >= 7) {
                hero.nextFrame();
            } else {
                hero.setFrame(7);
            }
            if (hero.jumping) {
                hero.setFrame(12);
            }
            // While the world is scrolled (layer x below 0), walking left scrolls it right by 4
            // and the hero stays put on screen; at the level's left end the hero itself moves
            // until x reaches 0.
            if (world.getLayerX() < 0) {
                scrollBy(4, 0);
                // A wall tile undoes the scroll, so the step is lost.
                if (world.collidesWithBox(hero, 1, 10, 1, 12, 30)) {
                    scrollBy(-4, 0);
                }
                // A slope tile met while walking left lifts the hero 4 px and marks it grounded
                // and on a slope, which skips gravity on later ticks.
                if (world.collidesWithBox(hero, 2, 10, 1, 12, 30)) {
                    hero.move(0, -4);
                    hero.onSlope = true;
                    hero.grounded = true;
                } else {
                    hero.onSlope = false;
                }
            } else if (hero.getX() > 0) {
                hero.move(-4, 0);
            }

            // --- Move right (keyDown[4]) ---
        } else if (keyDown[4]) {
            hero.facingLeft = false;
            // Right walk frames cycle 0, 1, 2 the same way.
            if (hero.getFrame() < 2 && hero.getFrame() >= 0) {
                hero.nextFrame();
            } else {
                hero.setFrame(0);
            }
            if (hero.jumping) {
                hero.setFrame(5);
            }
            // The hero walks on screen until its centre reaches the screen centre (x = screenWidth
            // / 2 - 16, e.g. 104 on a 240-px screen); after that the world scrolls until its layer
            // x reaches -(tile layer width - 180).
            if (hero.getX() < screenWidth / 2 - 16) {
                hero.move(4, 0);
            } else if (world.getLayerX() > -world.tileLayer.getWidth() + 180) {
                scrollBy(-4, 0);
                if (world.collidesWithBox(hero, 1, 10, 1, 12, 30)) {
                    scrollBy(4, 0);
                }
                // Rightward slopes use their own tile check, with the same 4-px lift.
                if (world.collidesWithBox(hero, 3, 10, 1, 12, 30)) {
                    hero.move(0, -4);
                    hero.onSlope = true;
                    hero.grounded = true;
                } else {
                    hero.onSlope = false;
                }
            } else if (level < 6) {
                // Reached right edge: level up (not in boss fight)
                stopMusic();
                playMusic(1);
                gamePhase = PHASE_LEVEL_UP_FANFARE;
                phaseTimer = 0;
            } else if (hero.getX() < screenWidth - 36) {
                hero.move(4, 0);
            }
        }

        // --- Jump input (keyDown[1]) ---
        if (keyDown[1]) {
            // The flag is consumed at once, so holding the key does not start a second jump after
            // landing.
            keyDown[1] = false;
            if (hero.facingLeft) {
                hero.setFrame(12);
            } else {
                hero.setFrame(5);
            }
            // A jump starts only from the ground and never during a jump. Every platform stops
            // carrying the hero.
            if (hero.grounded && !hero.jumping) {
                hero.rising = true;
                hero.jumping = true;
                hero.grounded = false;
                for (i = 0; i < movingPlatforms.length; i++) {
                    movingPlatforms[i].carrying = false;
                }
            }
        }

        // --- Jump physics ---
        if (hero.jumping) {
            // During a jump, jumpHeight counts the height gained, 8 px a frame, up to
            // maxJumpHeight. Near the top of the screen (y ≤ 60) the world scrolls down instead,
            // so the hero stays visible.
            if (hero.rising && hero.jumpHeight < hero.maxJumpHeight) {
                // Rising
                if (hero.getY() > 60) {
                    // E.g. with maxJumpHeight 48 the rise lasts 6 ticks, moving the hero or, near
                    // the top, the world.
                    hero.move(0, -8);
                    hero.jumpHeight += 8;
                } else {
                    scrollBy(0, 8);
                    hero.jumpHeight += 8;
                }
            } else {
                // Falling back toward ground
                hero.rising = false;
                // Falling mirrors the gravity code: the world scrolls while it is above its
                // bottom, otherwise the hero moves. Meeting a ground tile undoes the last 8-px
                // step and ends the jump.
                if (world.getLayerY() > screenHeight - world.levelHeight) {
                    scrollBy(0, -8);
                    hero.jumpHeight -= 8;
                    if (world.collidesWithBox(hero, 1, 10, 30, 12, 1)) {
                        scrollBy(0, 8);
                        hero.jumpHeight = 0;
                        hero.jumping = false;
                    }
                } else {
                    hero.move(0, 8);
                    hero.jumpHeight -= 8;
                    if (world.collidesWithBox(hero, 1, 10, 30, 12, 1)) {
                        hero.move(0, -8);
                        hero.jumpHeight = 0;
                        hero.jumping = false;
                    }
                }
                // The jump also ends when jumpHeight counts back to 0 without meeting a tile; the
                // gravity code takes over on the next tick.
                if (hero.jumpHeight == 0) {
                    hero.jumping = false;
                }
                // Also check landing on platforms
                for (i = 0; i < movingPlatforms.length; i++) {
                    if (movingPlatforms[i].active) {
                        // Landing on a platform snaps the hero's feet to its top and ends the jump
                        // there.
                        if (movingPlatforms[i].collidesWithBox(hero, 10, 0, 12, 32)
                                && hero.getY() + 32 <= movingPlatforms[i].getY()) {
                            hero.setPosition(hero.getX(), movingPlatforms[i].getY() - 32);
                            hero.jumping = false;
                            hero.jumpHeight = 0;
                            movingPlatforms[i].carrying = true;
                            hero.grounded = true;
                        } else {
                            movingPlatforms[i].carrying = false;
                        }
                    }
                }
            }
        }

        // --- Axe throw (keyDown[5]) ---
        if (keyDown[5] && hero.throwTimer == hero.throwDelay) {
            hero.throwTimer = 0;
            hero.shooting = true;
        }

        // --- Shooting animation and axe spawning ---
        if (hero.shooting) {
            // The throw lasts two frames. The first sets windingUp and shows the wind-up frame (10
            // or 3). The second shows the release frame (11 or 4) and ends the throw.
            if (hero.facingLeft) {
                if (hero.windingUp) {
                    hero.setFrame(11);
                    hero.shooting = false;
                    hero.windingUp = false;
                } else {
                    hero.setFrame(10);
                    hero.windingUp = true;
                }
            } else {
                if (hero.windingUp) {
                    hero.setFrame(4);
                    hero.shooting = false;
                    hero.windingUp = false;
                } else {
                    hero.setFrame(3);
                    hero.windingUp = true;
                }
            }

            // Spawn an axe at the correct frame of the animation
            if (hero.getFrame() == 4) {
                for (i = 0; i < axes.length; i++) {
                    if (axes[i].waiting) {
                        axes[i].spawnAt(hero.getX() + 16, hero.getY() - 10);
                        // An axe thrown facing left flies left.
                        axes[i].flyingLeft = hero.facingLeft;
                        break;
                    }
                }
            } else if (hero.getFrame() == 11) {
                for (i = 0; i < axes.length; i++) {
                    if (axes[i].waiting) {
                        axes[i].spawnAt(hero.getX(), hero.getY() - 10);
                        axes[i].flyingLeft = hero.facingLeft;
                        break;
                    }
                }
            }
        }

        // --- Update active axe projectiles ---
        for (i = 0; i < axes.length; i++) {
            // Waiting axes sit unused in the pool; only thrown ones move, animate and hit.
            if (!axes[i].waiting) {
                // Move axe horizontally with gravity-like arc
                if (axes[i].flyingLeft) {
                    // Flight arc: the axe rises 1 px a frame for 3 frames, then falls fallTicks /
                    // 3 px a frame. It falls 0 px on the first two falling frames, 1 px on the
                    // third, and so on, while moving sideways at speed.
                    if (axes[i].riseTicks < 3) {
                        axes[i].riseTicks++;
                        axes[i].move(-axes[i].speed, -1);
                    } else {
                        axes[i].fallTicks++;
                        axes[i].move(-axes[i].speed, axes[i].fallTicks / 3);
                    }
                } else {
                    if (axes[i].riseTicks < 3) {
                        axes[i].riseTicks++;
                        axes[i].move(axes[i].speed, -1);
                    } else {
                        axes[i].fallTicks++;
                        axes[i].move(axes[i].speed, axes[i].fallTicks / 3);
                    }
                }
                axes[i].nextFrame();

                // Touching a solid tile or leaving the screen sideways returns the axe to the
                // pool.
                if (world.collidesWith(axes[i], 1) || axes[i].getX() < 0 || axes[i].getX() > screenWidth) {
                    axes[i].reset();
                }

                // Axe hits enemy
                for (int j = 0; j < enemies.length; j++) {
                    // The boss (kind 17) is tested with a fixed 46×46 box, other kinds with
                    // collidesWith. Killed enemies are idle and do not stop axes.
                    if (enemies[j].kind == 17) {
                        if (axes[i].collidesWithBox(enemies[j], 0, 0, 46, 46) && !enemies[j].idle) {
                            axes[i].reset();
                            enemies[j].health--;
                            enemies[j].blinking = true;
                            // Each hit removes one point of health and starts the hit blink.
                            // At 0 or below the enemy is killed.
                            if (enemies[j].health <= 0) {
                                enemies[j].kill();
                            }
                        }
                    } else {
                        if (axes[i].collidesWith(enemies[j]) && !enemies[j].idle) {
                            axes[i].reset();
                            enemies[j].health--;
                            enemies[j].blinking = true;
                            if (enemies[j].health <= 0) {
                                enemies[j].kill();
                            }
                        }
                    }
                }
            }
        }

        // --- Idle frame assignment ---
        if (!hero.jumping && !keyDown[3] && !keyDown[4] && !keyDown[5] && !hero.invulnerable) {
            // Frames 8 and 1 are the standing poses. The invulnerable test keeps the hurt frame
            // (13 or 6) set in updateEnemies on screen.
            if (hero.facingLeft) {
                hero.setFrame(8);
            } else {
                hero.setFrame(1);
            }
        }
    }

    /**
     * Scrolls the level world by the given offset and moves all entities to match.
     * Positive dx moves everything right, positive dy moves everything down.
     */
    public void scrollBy(int dx, int dy) {
        int i;
        // The hero, axes and fireballs are not moved: the hero keeps its screen place, and that is
        // what makes the level appear to pass by.
        world.scroll(dx, dy);
        for (i = 0; i < enemies.length; i++) {
            enemies[i].move(dx, dy);
        }
        for (i = 0; i < movingPlatforms.length; i++) {
            movingPlatforms[i].move(dx, dy);
        }
        // Food is shifted only below level 6, matching where it is loaded and updated.
        if (level < 6) {
            for (i = 0; i < foodItems.length; i++) {
                foodItems[i].move(dx, dy);
            }
        }
    }

    /**
     * Instantiates food Items from level spawn data (food spawn table).
     */
    private void loadFoodItems() {
        int i;
        // One Item per food spawn. The array is rebuilt from scratch, so it always matches
        // the spawn table size.
        foodItems = new Item[world.foodSpawns.size()];
        // Items are 16×16, placed at their spawn point; the spawn's type goes into the item and is
        // later read back through its kind and tier fields.
        for (i = 0; i < foodItems.length; i++) {
            spawnPoint = (SpawnPoint) world.foodSpawns.elementAt(i);
            foodItems[i] = new Item(foodSprite, 16, 16, spawnPoint.spawnX, spawnPoint.spawnY, spawnPoint.type);
        }
    }

    /**
     * Updates food items that are on screen; items off-screen are hidden.
     */
    private void updateFoodVisibility() {
        for (int i = 0; i < foodItems.length; i++) {
            // An item counts as on screen while x is from -15 to screenWidth - 1, so a 16-px item
            // partly off the left edge still shows.
            if (foodItems[i].getX() > -16 && foodItems[i].getX() < screenWidth) {
                foodItems[i].show();
            } else {
                foodItems[i].visible = false;
            }
        }
    }

    /**
     * Checks if the player walks over any active food item. If so, the item is consumed
     * and the player receives either a gold count bonus or health restoration.
     */
    private void collectFood() {
        for (int i = 0; i < foodItems.length; i++) {
            // An item can be eaten only while it is not active. reset() is called after eating,
            // so the same item is not counted twice.
            if (!foodItems[i].active && hero.collidesWith(foodItems[i])) {
                // Kind 0 adds to the gold count; any other kind restores health by its tier.
                if (foodItems[i].kind == 0) {
                    // Bonus item: increment collected-gold count
                    hero.gold++;
                    // Every 30 collected items earns an extra life
                    if (hero.gold % 30 == 0) {
                        // E.g. the 30th and 60th pieces each add a life.
                        hero.lives++;
                    }
                } else {
                    // Restoration item: add health, capped at 9
                    hero.health += foodItems[i].tier;
                    // E.g. health 7 and a tier-3 item give 10, which is cut to 9.
                    if (hero.health > 9) {
                        hero.health = 9;
                    }
                }
                foodItems[i].reset();
            }
        }
    }

    /**
     * Instantiates moving platform (Bullet) objects from level spawn data (platform spawn table).
     */
    private void loadMovingPlatforms() {
        int i;
        // One platform per platform spawn. The spawn's type becomes the platform's behaviour
        // type.
        movingPlatforms = new Bullet[world.platformSpawns.size()];
        // One platform per spawn, built at the spawn point with the spawn's type.
        for (i = 0; i < movingPlatforms.length; i++) {
            spawnPoint = (SpawnPoint) world.platformSpawns.elementAt(i);
            movingPlatforms[i] = new Bullet(movingPlatformSprite, spawnPoint.spawnX, spawnPoint.spawnY, spawnPoint.type);
        }
    }

    /**
     * Activates platforms when they are within the visible screen region.
     * Platforms off-screen are deactivated.
     */
    private void updateMovingPlatformVisibility() {
        for (int i = 0; i < movingPlatforms.length; i++) {
            // The active window runs from half a screen left of the screen to its right edge, e.g.
            // x from -120 to 239 on a 240-px screen. Inactive platforms are not drawn and cannot
            // carry the hero, but they still move.
            if (movingPlatforms[i].getX() >= -screenWidth / 2 && movingPlatforms[i].getX() < screenWidth) {
                movingPlatforms[i].activate();
            } else {
                movingPlatforms[i].active = false;
            }
        }
    }

    /**
     * Per-platform movement logic based on its behavior type.
     *   0 = Horizontal oscillation in one direction
     *   1 = Horizontal oscillation in the other direction
     *   2 = Falls after being stood on for a while
     */
    private void updateMovingPlatforms() {
        // Every platform moves on every tick, active or not.
        for (int i = 0; i < movingPlatforms.length; i++) {
            switch (movingPlatforms[i].type) {
                case 0:
                    // range counts down one step every third tick and wraps from 0 to 32: values
                    // 32 to 17 move right 2 px a tick and 16 to 1 move left, about 48 ticks each
                    // way.
                    if (phaseTimer % 3 == 0) {
                        movingPlatforms[i].range--;
                    }
                    if (movingPlatforms[i].range == 0) {
                        movingPlatforms[i].range = 32;
                    }
                    if (movingPlatforms[i].range > 16) {
                        movingPlatforms[i].move(2, 0);
                        // With the hero aboard, the world, this platform included, scrolls back 2
                        // px, so the platform keeps its screen spot and the level slides under a
                        // still hero; the hero's y is snapped to the platform top.
                        if (movingPlatforms[i].carrying) {
                            scrollBy(-2, 0);
                            hero.setPosition(hero.getX(), movingPlatforms[i].getY() - 32);
                        }
                    } else {
                        movingPlatforms[i].move(-2, 0);
                        if (movingPlatforms[i].carrying) {
                            scrollBy(2, 0);
                            hero.setPosition(hero.getX(), movingPlatforms[i].getY() - 32);
                        }
                    }
                    break;
                // Type 1 runs the same cycle mirrored, going left while range is above 16.
                case 1:
                    if (phaseTimer % 3 == 0) {
                        movingPlatforms[i].range--;
                    }
                    if (movingPlatforms[i].range == 0) {
                        movingPlatforms[i].range = 32;
                    }
                    if (movingPlatforms[i].range > 16) {
                        movingPlatforms[i].move(-2, 0);
                        if (movingPlatforms[i].carrying) {
                            scrollBy(2, 0);
                            hero.setPosition(hero.getX(), movingPlatforms[i].getY() - 32);
                        }
                    } else {
                        movingPlatforms[i].move(2, 0);
                        if (movingPlatforms[i].carrying) {
                            scrollBy(-2, 0);
                            hero.setPosition(hero.getX(), movingPlatforms[i].getY() - 32);
                        }
                    }
                    break;
                case 2:
                    // Type 2 loses 3 from range for each tick it carries the hero, then drops 16
                    // px a tick with nothing to stop it; e.g. range 30 lasts 10 carried ticks.
                    if (movingPlatforms[i].range > 0) {
                        if (movingPlatforms[i].carrying) {
                            hero.setPosition(hero.getX(), movingPlatforms[i].getY() - 32);
                            movingPlatforms[i].range -= 3;
                        }
                    } else {
                        movingPlatforms[i].move(0, 16);
                    }
                    break;
            }
        }
    }

    /**
     * Creates enemy instances for the current level from spawn point data (enemy spawn table).
     * Each level uses a different set of sprite sheets for enemy variants.
     */
    private void loadEnemies() {
        int i;
        // Array size comes from the spawn table. Each level picks its own sheets, and the spawn's
        // type picks the sheet and the kind code passed to Monster. Frame width is sheet width
        // divided by the frame count, e.g. a 128-px sheet with 4 frames gives 32-px frames.
        enemies = new Monster[world.enemySpawns.size()];

        if (level == 1) {
            enemySpriteSheets = new Image[2];
            enemySpriteSheets[0] = ImageLoader.loadImage("/e10.png");
            enemySpriteSheets[1] = ImageLoader.loadImage("/e11.png");
            for (i = 0; i < enemies.length; i++) {
                spawnPoint = (SpawnPoint) world.enemySpawns.elementAt(i);
                if (spawnPoint.type == 0) {
                    enemies[i] = new Monster(enemySpriteSheets[0], enemySpriteSheets[0].getWidth() / 4, enemySpriteSheets[0].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 10);
                } else {
                    enemies[i] = new Monster(enemySpriteSheets[1], enemySpriteSheets[1].getWidth() / 4, enemySpriteSheets[1].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 11);
                }
            }

        } else if (level == 2) {
            enemySpriteSheets = new Image[3];
            enemySpriteSheets[0] = ImageLoader.loadImage("/e12.png");
            enemySpriteSheets[1] = ImageLoader.loadImage("/e11.png");
            enemySpriteSheets[2] = ImageLoader.loadImage("/e13.png");
            for (i = 0; i < enemies.length; i++) {
                spawnPoint = (SpawnPoint) world.enemySpawns.elementAt(i);
                if (spawnPoint.type == 0) {
                    enemies[i] = new Monster(enemySpriteSheets[0], enemySpriteSheets[0].getWidth() / 6, enemySpriteSheets[0].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 12);
                } else if (spawnPoint.type == 1) {
                    enemies[i] = new Monster(enemySpriteSheets[1], enemySpriteSheets[1].getWidth() / 4, enemySpriteSheets[1].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 11);
                } else {
                    enemies[i] = new Monster(enemySpriteSheets[2], enemySpriteSheets[2].getWidth() / 12, enemySpriteSheets[2].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 13);
                }
            }

        } else if (level == 3) {
            enemySpriteSheets = new Image[3];
            enemySpriteSheets[0] = ImageLoader.loadImage("/e10.png");
            enemySpriteSheets[1] = ImageLoader.loadImage("/e12.png");
            enemySpriteSheets[2] = ImageLoader.loadImage("/e13.png");
            for (i = 0; i < enemies.length; i++) {
                spawnPoint = (SpawnPoint) world.enemySpawns.elementAt(i);
                if (spawnPoint.type == 0) {
                    enemies[i] = new Monster(enemySpriteSheets[0], enemySpriteSheets[0].getWidth() / 4, enemySpriteSheets[0].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 10);
                } else if (spawnPoint.type == 1) {
                    enemies[i] = new Monster(enemySpriteSheets[1], enemySpriteSheets[1].getWidth() / 6, enemySpriteSheets[1].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 12);
                } else {
                    enemies[i] = new Monster(enemySpriteSheets[2], enemySpriteSheets[2].getWidth() / 12, enemySpriteSheets[2].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 13);
                }
            }

        } else if (level == 4) {
            enemySpriteSheets = new Image[3];
            enemySpriteSheets[0] = ImageLoader.loadImage("/e10.png");
            enemySpriteSheets[1] = ImageLoader.loadImage("/e11.png");
            enemySpriteSheets[2] = ImageLoader.loadImage("/e13.png");
            for (i = 0; i < enemies.length; i++) {
                spawnPoint = (SpawnPoint) world.enemySpawns.elementAt(i);
                if (spawnPoint.type == 0) {
                    enemies[i] = new Monster(enemySpriteSheets[0], enemySpriteSheets[0].getWidth() / 4, enemySpriteSheets[0].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 10);
                } else if (spawnPoint.type == 1) {
                    enemies[i] = new Monster(enemySpriteSheets[1], enemySpriteSheets[1].getWidth() / 4, enemySpriteSheets[1].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 11);
                } else {
                    enemies[i] = new Monster(enemySpriteSheets[2], enemySpriteSheets[2].getWidth() / 12, enemySpriteSheets[2].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 13);
                }
            }

        } else if (level == 5) {
            enemySpriteSheets = new Image[4];
            enemySpriteSheets[0] = ImageLoader.loadImage("/e11.png");
            enemySpriteSheets[1] = ImageLoader.loadImage("/e13.png");
            enemySpriteSheets[2] = ImageLoader.loadImage("/e14.png");
            for (i = 0; i < enemies.length; i++) {
                spawnPoint = (SpawnPoint) world.enemySpawns.elementAt(i);
                if (spawnPoint.type == 0) {
                    enemies[i] = new Monster(enemySpriteSheets[0], enemySpriteSheets[0].getWidth() / 4, enemySpriteSheets[0].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 14);
                } else if (spawnPoint.type == 1) {
                    enemies[i] = new Monster(enemySpriteSheets[1], enemySpriteSheets[1].getWidth() / 12, enemySpriteSheets[1].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 13);
                } else {
                    enemies[i] = new Monster(enemySpriteSheets[2], enemySpriteSheets[2].getWidth() / 3, enemySpriteSheets[2].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 15);
                }
            }

        } else if (level == 6) {
            // Boss fight: two boss entities and the fireball pool
            enemySpriteSheets = new Image[2];
            enemySpriteSheets[0] = ImageLoader.loadImage("/bossE.png");
            enemySpriteSheets[1] = ImageLoader.loadImage("/boss.png");
            for (i = 0; i < enemies.length; i++) {
                spawnPoint = (SpawnPoint) world.enemySpawns.elementAt(i);
                // On level 6 slots are fixed by type, not spawn order: index 0 holds the minion
                // (kind 16) and index 1 the boss (kind 17), and activateEnemies relies on those
                // indexes.
                if (spawnPoint.type == 0) {
                    enemies[0] = new Monster(enemySpriteSheets[0], enemySpriteSheets[0].getWidth() / 2, enemySpriteSheets[0].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 16);
                } else if (spawnPoint.type == 1) {
                    enemies[1] = new Monster(enemySpriteSheets[1], enemySpriteSheets[1].getWidth() / 3, enemySpriteSheets[1].getHeight(), spawnPoint.spawnX, spawnPoint.spawnY, 17);
                    // Activate the boss right away
                    enemies[1].activate();
                }
            }
            // Three fireball slots with 15×22 frames, rebuilt on each level-6 intro.
            Image fireballSprite = ImageLoader.loadImage("/fire.png");
            for (i = 0; i < fireballs.length; i++) {
                fireballs[i] = new Enemy(fireballSprite, 15, 22);
            }
        }
    }

    /**
     * Activates enemies when they become visible on screen.
     * Enemy type 15 activates only at a certain x-position; type 17 is the boss.
     */
    private void activateEnemies() {
        // Below level 6, on-screen enemies are switched on and off-screen ones off each tick.
        if (level < 6) {
            for (int i = 0; i < enemies.length; i++) {
                // The enemy is on screen when x + frameWidth > 0 and x < screenWidth.
                if (enemies[i].getX() + enemies[i].frameWidth > 0 && enemies[i].getX() < screenWidth) {
                    if (enemies[i].kind == 15) {
                        // Falling enemy: activate when it reaches a certain x-position
                        if (enemies[i].getX() == screenWidth / 2 + 16) {
                            enemies[i].activate();
                        }
                    } else {
                        enemies[i].activate();
                    }
                } else {
                    // Inactive enemies are neither updated nor drawn as live enemies.
                    enemies[i].active = false;
                }
            }

        } else if (phaseTimer % 100 == 0) {
            // Boss level: every 100 ticks while the boss is alive
            if (!enemies[1].idle) {
                enemies[0].respawn();
            }
        }
    }

    /**
     * Per-frame update for all active level enemies. Each enemy type has
     * its own movement pattern.
     * Also checks for player collision damage.
     */
    private void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) {
                // Gravity while the enemy is not moving through the air on its own
                if (!enemies[i].airborne) {
                    enemies[i].move(0, 8);
                    while (world.collidesWithBox(enemies[i], 1, 8, 1, enemies[i].getWidth() - 16, enemies[i].getHeight() - 2)) {
                        enemies[i].move(0, -4);
                    }
                }

                switch (enemies[i].kind) {
                    case 10:
                        // Jumping enemy
                        if (enemies[i].getX() > hero.getX()) {
                            enemies[i].facing = 1;
                        } else if (enemies[i].getX() + 32 < hero.getX()) {
                            enemies[i].facing = -1;
                        }
                        if (enemies[i].facing == 1) {
                            enemies[i].setFrame(0);
                        } else {
                            enemies[i].setFrame(2);
                        }
                        // Kind 10 jumps every 33 ticks. moveCounter 8 gives two rising frames of 4
                        // px each. It then falls, gaining back 4 per frame, until it touches
                        // ground.
                        if (phaseTimer % 33 == 0 && !enemies[i].airborne) {
                            enemies[i].airborne = true;
                            enemies[i].rising = true;
                            enemies[i].moveCounter = 8;
                        }
                        if (enemies[i].airborne) {
                            if (enemies[i].facing == 1) {
                                enemies[i].setFrame(1);
                            } else {
                                enemies[i].setFrame(3);
                            }
                            if (enemies[i].rising) {
                                if (enemies[i].moveCounter >= 4) {
                                    // Each rising step also drifts 2 px toward the facing side;
                                    // meeting a tile undoes the step and starts the fall.
                                    enemies[i].move(-2 * enemies[i].facing, -4);
                                    if (world.collidesWithBox(enemies[i], 1, 8, 1, enemies[i].getWidth() - 16, enemies[i].getHeight() - 2)) {
                                        enemies[i].rising = false;
                                        enemies[i].move(2 * enemies[i].facing, 4);
                                    }
                                    enemies[i].moveCounter -= 4;
                                } else {
                                    enemies[i].rising = false;
                                }
                            } else {
                                enemies[i].moveCounter += 4;
                                enemies[i].move(-2 * enemies[i].facing, 4);
                                if (world.collidesWithBox(enemies[i], 1, 8, 1, enemies[i].getWidth() - 16, enemies[i].getHeight() - 2)) {
                                    enemies[i].move(2 * enemies[i].facing, -4);
                                    enemies[i].airborne = false;
                                }
                            }
                        }
                        break;

                    case 11:
                        // Bouncing dasher
                        enemies[i].airborne = true;
                        // Same facing rule as kind 10 but with a 64-px margin.
                        if (enemies[i].getX() > hero.getX()) {
                            enemies[i].facing = 1;
                        } else if (enemies[i].getX() + 64 < hero.getX()) {
                            enemies[i].facing = -1;
                        }
                        // moveCounter cycles 8 down to 1, one step every third tick. It descends
                        // while above 4 and rises otherwise, which gives a wave path about 12
                        // frames each way.
                        if (phaseTimer % 3 == 0) {
                            enemies[i].moveCounter--;
                        }
                        if (enemies[i].moveCounter == 0) {
                            enemies[i].moveCounter = 8;
                        }
                        if (enemies[i].moveCounter > 4) {
                            // Move forward (descending)
                            enemies[i].move(-2 * enemies[i].facing, 4);
                            if (enemies[i].facing == 1) {
                                enemies[i].setFrame(0);
                            } else {
                                enemies[i].setFrame(2);
                            }
                        } else {
                            // Move forward (ascending)
                            enemies[i].move(-2 * enemies[i].facing, -4);
                            if (enemies[i].facing == 1) {
                                enemies[i].setFrame(1);
                            } else {
                                enemies[i].setFrame(3);
                            }
                        }
                        break;

                    case 12:
                        // Walker: changes direction on collision
                        if (enemies[i].facing == 1) {
                            if (enemies[i].getFrame() == 0) {
                                enemies[i].setFrame(1);
                            } else if (enemies[i].getFrame() == 1) {
                                enemies[i].setFrame(2);
                            } else if (enemies[i].getFrame() == 2) {
                                enemies[i].setFrame(0);
                            }
                        } else {
                            if (enemies[i].getFrame() == 3) {
                                enemies[i].setFrame(4);
                            } else if (enemies[i].getFrame() == 4) {
                                enemies[i].setFrame(5);
                            } else if (enemies[i].getFrame() == 5) {
                                enemies[i].setFrame(3);
                            }
                        }
                        // Walks 4 px a tick; a wall tile undoes the step and turns it round on its
                        // first frame for the new side.
                        enemies[i].move(-enemies[i].facing * 4, 0);
                        if (world.collidesWithBox(enemies[i], 1, 8, 1, enemies[i].getWidth() - 16, enemies[i].getHeight() - 2)) {
                            enemies[i].move(enemies[i].facing * 4, 0);
                            enemies[i].facing = -enemies[i].facing;
                            if (enemies[i].facing == 1) {
                                enemies[i].setFrame(0);
                            } else {
                                enemies[i].setFrame(3);
                            }
                        }
                        break;

                    case 13:
                        // Lunger: three-phase behavior (patrol -> windup -> charge)
                        if (enemies[i].collidesWithBox(hero, 6, 1, 18, 30) && enemies[i].attackPhase == 0) {
                            enemies[i].attackPhase = 1;
                        }
                        if (enemies[i].attackPhase == 0) {
                            // Phase 0: patrol
                            if (enemies[i].facing == 1) {
                                if (enemies[i].getFrame() == 0) {
                                    enemies[i].setFrame(1);
                                } else {
                                    enemies[i].setFrame(0);
                                }
                            } else {
                                if (enemies[i].getFrame() == 6) {
                                    enemies[i].setFrame(7);
                                } else {
                                    enemies[i].setFrame(6);
                                }
                            }
                            // Patrol moves 1 px a tick and turns at walls.
                            enemies[i].move(-enemies[i].facing, 0);
                            if (world.collidesWithBox(enemies[i], 1, 8, 1, enemies[i].getWidth() - 16, enemies[i].getHeight() - 2)) {
                                enemies[i].move(enemies[i].facing, 0);
                                enemies[i].facing = -enemies[i].facing;
                            }
                        } else if (enemies[i].attackPhase == 1) {
                            // Phase 1: windup
                            if (enemies[i].facing == 1) {
                                // On the first windup tick it shows frame 3 and lunges 4 px; it
                                // then holds until phaseTimer reaches a multiple of 10, so the
                                // hold lasts up to 10 ticks.
                                if (enemies[i].getFrame() == 2) {
                                    enemies[i].setFrame(3);
                                    enemies[i].move(-4, 0);
                                } else if (enemies[i].getFrame() == 3) {
                                    if (phaseTimer % 10 == 0) {
                                        enemies[i].attackPhase = 2;
                                        // facing flips before the charge, so the charge runs
                                        // opposite to the way it was patrolling.
                                        enemies[i].facing = -enemies[i].facing;
                                    }
                                } else {
                                    enemies[i].setFrame(2);
                                }
                            } else {
                                if (enemies[i].getFrame() == 8) {
                                    enemies[i].setFrame(9);
                                    enemies[i].move(4, 0);
                                } else if (enemies[i].getFrame() == 9) {
                                    if (phaseTimer % 10 == 0) {
                                        enemies[i].attackPhase = 2;
                                        enemies[i].facing = -enemies[i].facing;
                                    }
                                } else {
                                    enemies[i].setFrame(8);
                                }
                            }
                        } else if (enemies[i].attackPhase == 2) {
                            // Phase 2: fast charge until hitting a wall
                            if (enemies[i].facing == 1) {
                                if (enemies[i].getFrame() == 10) {
                                    enemies[i].setFrame(11);
                                } else {
                                    enemies[i].setFrame(10);
                                }
                            } else {
                                if (enemies[i].getFrame() == 4) {
                                    enemies[i].setFrame(5);
                                } else {
                                    enemies[i].setFrame(4);
                                }
                            }
                            // Charges 6 px a tick until a wall; the wall flips facing again and
                            // sends it back to patrol.
                            enemies[i].move(-enemies[i].facing * 6, 0);
                            if (world.collidesWithBox(enemies[i], 1, 8, 1, enemies[i].getWidth() - 16, enemies[i].getHeight() - 2)) {
                                enemies[i].move(enemies[i].facing * 6, 0);
                                enemies[i].facing = -enemies[i].facing;
                                enemies[i].attackPhase = 0;
                            }
                        }
                        break;

                    case 14:
                        // Diving enemy
                        enemies[i].airborne = true;
                        if (enemies[i].attackPhase == 0) {
                            // Phase 0: approach
                            if (phaseTimer % 10 == 0) {
                                if (enemies[i].getFrame() == 0) {
                                    enemies[i].setFrame(1);
                                } else {
                                    enemies[i].setFrame(0);
                                }
                            }
                            enemies[i].move(-2, 0);
                            // Flies left 2 px a tick and starts the dive once its x is less than
                            // 30 px right of the hero's x.
                            if (enemies[i].getX() < hero.getX() + 30) {
                                enemies[i].attackPhase = 1;
                            }
                        } else if (enemies[i].attackPhase == 1) {
                            // Phase 1: dive down
                            enemies[i].setFrame(0);
                            enemies[i].move(-2, 6);
                            // Once level with the hero, the box test chooses the exit path: phase
                            // 2 climbs to the right, phase 3 climbs on to the left.
                            if (enemies[i].getY() >= hero.getY()) {
                                if (hero.collidesWithBox(enemies[i], 20, 0, 10, 42)) {
                                    enemies[i].attackPhase = 2;
                                } else {
                                    enemies[i].attackPhase = 3;
                                }
                            }
                        } else if (enemies[i].attackPhase == 2) {
                            // Phase 2: fly back up to the right (hit the player)
                            if (phaseTimer % 5 == 0) {
                                if (enemies[i].getFrame() == 2) {
                                    enemies[i].setFrame(3);
                                } else {
                                    enemies[i].setFrame(2);
                                }
                            }
                            enemies[i].move(6, -6);
                        } else if (enemies[i].attackPhase == 3) {
                            // Phase 3: fly on up to the left (missed the player)
                            if (phaseTimer % 5 == 0) {
                                if (enemies[i].getFrame() == 0) {
                                    enemies[i].setFrame(1);
                                } else {
                                    enemies[i].setFrame(0);
                                }
                            }
                            enemies[i].move(-6, -6);
                        }
                        break;

                    case 15:
                        // Falling enemy: dies when it hits the ground
                        enemies[i].move(0, 8);
                        if (world.collidesWith(enemies[i], 1)) {
                            enemies[i].kill();
                        }
                        break;

                    case 16:
                        // Boss minion: flies left, animating
                        enemies[i].move(-3, 0);
                        enemies[i].nextFrame();
                        break;

                    case 17:
                        // Boss: hovers and shoots fireballs periodically
                        if (phaseTimer % 50 == 0) {
                            // Throw a burst of 3 fireballs
                            enemies[i].setFrame(1);
                            enemies[i].attackPhase = 1;
                            for (int k = 0; k < fireballs.length; k++) {
                                fireballs[k].spawnAt(enemies[i].getX() + 16, enemies[i].getY() + 20);
                            }
                        }
                        if (enemies[i].attackPhase == 0) {
                            // Phase 0: hover left and right with a slight bob
                            enemies[i].setFrame(0);
                            int dy;
                            // Bob: up 1 px when phaseTimer % 5 is 0, down 1 when it is 1, still
                            // otherwise, so the net drift over 5 ticks is zero.
                            if (phaseTimer % 5 == 0) {
                                dy = -1;
                            } else if (phaseTimer % 5 == 1) {
                                dy = 1;
                            } else {
                                dy = 0;
                            }
                            enemies[i].move(-enemies[i].facing * 2, dy);
                            // Turns at x 80 and 150, a patrol band of about 70 px.
                            if (enemies[i].getX() < 80) {
                                enemies[i].facing = -1;
                            } else if (enemies[i].getX() > 150) {
                                enemies[i].facing = 1;
                            }
                        } else if (enemies[i].attackPhase == 1) {
                            // Phase 1: stationary during fireball throw
                            enemies[i].moveCounter--;
                            if (enemies[i].moveCounter == 0) {
                                enemies[i].moveCounter = 8;
                                enemies[i].attackPhase = 0;
                            }
                        }
                        break;
                }

                // Hit blink timer
                if (enemies[i].blinking) {
                    // A hit blink lasts 5 frames. drawGame draws the enemy only on even values of
                    // blinkTicks.
                    enemies[i].blinkTicks++;
                    // blinkTicks runs 1 to 4 and the blink ends when it reaches 5.
                    if (enemies[i].blinkTicks == 5) {
                        enemies[i].blinkTicks = 0;
                        enemies[i].blinking = false;
                    }
                }

                // Enemy collides with player: deal damage
                if (!hero.invulnerable && enemies[i].kind != 17
                        && enemies[i].collidesWithBox(hero, 10, 1, 10, 30)) {
                    hero.invulnerable = true;
                    hero.health -= enemies[i].damage;
                    if (hero.facingLeft) {
                        hero.setFrame(13);
                    } else {
                        hero.setFrame(6);
                    }
                }
            }
        }

        // Update fireballs (level 6 only)
        if (level == 6) {
            for (int i = 0; i < fireballs.length; i++) {
                if (!fireballs[i].waiting) {
                    // Each slot flies its own angle: slot 0 moves (-5, 1), slot 1 (-3, 3) and slot
                    // 2 (-1, 5) px a tick, fanning out from one start point.
                    fireballs[i].move(-5 + 2 * i, 1 + 2 * i);
                    fireballs[i].nextFrame();
                    // A fireball leaving past the left edge or below the screen goes back to the
                    // pool.
                    if (fireballs[i].getX() + 15 < 0 || fireballs[i].getY() > screenHeight) {
                        fireballs[i].reset();
                    }
                    // Fireball collides with player
                    if (fireballs[i].collidesWithBox(hero, 11, 11, 10, 10)) {
                        hero.invulnerable = true;
                        hero.health--;
                        if (hero.facingLeft) {
                            hero.setFrame(13);
                        } else {
                            hero.setFrame(6);
                        }
                        fireballs[i].reset();
                    }
                }
            }
        }
    }

    /**
     * Counts down death animations of killed enemies.
     * The boss's death triggers the game-won sequence.
     */
    private void updateEnemyDeaths() {
        for (int i = 0; i < enemies.length; i++) {
            // deathTimer counts down each killed (idle) enemy's death animation. drawGame uses
            // its value to choose the frame.
            if (enemies[i].idle && enemies[i].deathTimer > 0) {
                enemies[i].deathTimer--;
                // Boss death -> game won
                if (enemies[i].kind == 17 && enemies[i].deathTimer == 1) {
                    stopMusic();
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }
                    gamePhase = PHASE_GAME_WON;
                    phaseTimer = 0;
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    /**
     * Main rendering dispatcher. Called by the system.
     * Draws the current state's screen.
     */
    public synchronized void paint(Graphics g) {
        // Synchronized with update, so a frame is never drawn while update is halfway through a
        // tick. The pause screen draws the game first and its box on top.
        g.setFont(font);
        switch (state) {
            case STATE_TITLE:
                drawTitleScreen(g);
                break;
            case STATE_MENU:
                drawMainMenu(g);
                break;
            case STATE_PAUSE:
                drawGame(g);
                drawPauseMenu(g);
                break;
            case STATE_SETTINGS:
                drawSettingsMenu(g);
                break;
            case STATE_HELP:
                drawHelpMenu(g);
                break;
            case STATE_PLAYING:
                drawGame(g);
                break;
        }
    }

    /**
     * Draws a sub-region of an image, clipped to the destination rectangle.
     * Used for frame-based sprite rendering from sprite sheets.
     */
    private void drawImageClipped(int x, int y, int w, int h, int xOffset, int yOffset, Image img, Graphics g) {
        // Clips to the target rectangle and shifts the sheet so the wanted cell lands in it, then
        // restores a full-screen clip. E.g. xOffset 64 draws the sheet at x - 64, so the third
        // 32-px cell shows. Anchor 20 is TOP|LEFT.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - xOffset, y - yOffset, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws text with a black outline and white fill for readability on any background.
     */
    private void drawWhiteOutlinedText(String text, int x, int y, int anchor, Graphics g) {
        // Four black copies, offset 1 px left, right, up and down, form the outline; the white
        // copy is drawn last on top.
        g.setColor(0);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws text with a black outline and red fill (used for highlighted menu items).
     */
    private void drawRedOutlinedText(String text, int x, int y, int anchor, Graphics g) {
        // Same outline as drawWhiteOutlinedText; only the fill colour differs.
        g.setColor(0);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(0xFF0000);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws a blue panel with a double white border and white corner squares.
     */
    private void drawFrame(int x, int y, int w, int h, Graphics g) {
        // The outer border is (w - 1) × (h - 1) so it fits inside w × h, the inner one sits 4 px
        // in, and 10×10 squares mark the four corners.
        g.setColor(0x4097EE);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 4, y + 4, w - 9, h - 9);
        g.drawRect(x, y, 9, 9);
        g.drawRect(x, y + h - 10, 9, 9);
        g.drawRect(x + w - 10, y, 9, 9);
        g.drawRect(x + w - 10, y + h - 10, 9, 9);
    }

    /**
     * Renders a number below 100 using the numbers sprite sheet.
     * Single digits take one glyph; two-digit numbers take two.
     */
    private void drawNumber(int value, int x, int y, Graphics g) {
        // Each glyph is a 7×9 cell and the sheet is shifted left by digit × 7. E.g. 23: the 2 is
        // drawn with the sheet at x - 14, and the 3 at x + 8 - 21, one cell to the right. Anchor 0
        // is taken as top-left.
        if (value < 10) {
            g.setClip(x, y, 7, 9);
            g.drawImage(numberFontSheet, x - value * 7, y, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            g.setClip(x, y, 7, 9);
            // value / 10 * 7 is evaluated as (value / 10) * 7, the tens digit's cell offset.
            g.drawImage(numberFontSheet, x - value / 10 * 7, y, 0);
            g.setClip(x + 8, y, 7, 9);
            g.drawImage(numberFontSheet, x + 8 - value % 10 * 7, y, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    // -------------------------------------------------------------------------
    // Screen drawing methods
    // -------------------------------------------------------------------------

    private void drawTitleScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Stage one (phaseTimer up to 100) shows the first logo, later ticks the second; the
        // prompt is the same in both. Anchor 17 is HCENTER|TOP. The null checks cover paints after
        // update has dropped the images.
        if (phaseTimer <= 100) {
            if (splashLogo != null) {
                g.drawImage(splashLogo, screenWidth / 2, (screenHeight - splashLogo.getHeight()) / 2, 17);
            }
            g.setColor(255, 0, 0);
            g.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443", screenWidth / 2, screenHeight - 20, 17);
        } else {
            if (splashLogoSmile != null) {
                g.drawImage(splashLogoSmile, screenWidth / 2, (screenHeight - splashLogoSmile.getHeight()) / 2, 17);
            }
            g.setColor(255, 0, 0);
            g.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443", screenWidth / 2, screenHeight - 20, 17);
        }
    }

    private void drawMainMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Game title logo
        g.drawImage(gameTitleLogo, screenWidth / 2, (screenHeight - gameTitleLogo.getHeight()) / 2, 17);

        // Decorative axes on each side of the menu
        axes[0].setPosition(40, screenHeight - 70);
        // Axes 0 and 1 are borrowed from the gameplay pool; the level intro resets every axe
        // before play.
        axes[1].setPosition(screenWidth - 40 - 20, screenHeight - 70);
        axes[0].draw(g);
        axes[1].draw(g);
        // Advancing frames in paint animates the axes; below, the menu row for the cursor is cut
        // from the 16-px-high rows, so cursor 2 shows the row 32 px down.
        axes[0].nextFrame();
        axes[1].nextFrame();

        // Highlighted menu option taken from the menu sheet
        drawImageClipped(screenWidth / 2 - menuFontSheet.getWidth() / 2, screenHeight - 65, menuFontSheet.getWidth(), 16, 0, menuCursor * 16, menuFontSheet, g);
    }

    private void drawPauseMenu(Graphics g) {
        // Three 100×100 fills offset by 0, 2 and 1 px leave a white edge at the top left and a
        // black shadow at the bottom right around the blue panel.
        int w = 100;
        int h = 100;
        g.setColor(0xFFFFFF);
        g.fillRect(screenWidth / 2 - w / 2, screenHeight / 2 - h / 2, w, h);
        g.setColor(0);
        g.fillRect(screenWidth / 2 - w / 2 + 2, screenHeight / 2 - h / 2 + 2, w, h);
        g.setColor(0x4097EE);
        g.fillRect(screenWidth / 2 - w / 2 + 1, screenHeight / 2 - h / 2 + 1, w, h);

        for (int i = 0; i < pauseMenuOptions.length; i++) {
            if (i == menuCursor) {
                // Options are 22 px apart and the block is centred; on a 320-px screen (320 - 88 +
                // 5) / 2 = 118, so rows sit at 118, 140, 162 and 184.
                drawRedOutlinedText(pauseMenuOptions[i], screenWidth / 2, (screenHeight - pauseMenuOptions.length * 22 + 5) / 2 + i * 22, 17, g);
            } else {
                drawWhiteOutlinedText(pauseMenuOptions[i], screenWidth / 2, (screenHeight - pauseMenuOptions.length * 22 + 5) / 2 + i * 22, 17, g);
            }
        }
    }

    private void drawSettingsMenu(Graphics g) {
        // Anchor 17 centres text, 20 aligns it left and 24 aligns it right, so the two soft-key
        // labels sit in the bottom corners.
        drawFrame(0, 0, screenWidth, screenHeight, g);
        drawWhiteOutlinedText("\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", screenWidth / 2, 10, 17, g);
        drawWhiteOutlinedText("\u0417\u0432\u0443\u043A", screenWidth / 2 + 20, screenHeight / 2 - 10, 17, g);
        drawWhiteOutlinedText("\u0412\u044B\u0431\u043E\u0440", 10, screenHeight - 30, 20, g);
        drawWhiteOutlinedText("\u041D\u0430\u0437\u0430\u0434", screenWidth - 10, screenHeight - 30, 24, g);

        // Sound checkbox
        g.setColor(0);
        // Checkbox: a 12-px black square under an 11-px white one gives a shadow edge, and a 9-px
        // red square inside marks sound on.
        g.fillRect(screenWidth / 2 - 30, screenHeight / 2 - 10, 12, 12);
        g.setColor(0xFFFFFF);
        g.fillRect(screenWidth / 2 - 30, screenHeight / 2 - 10, 11, 11);
        if (soundOn) {
            g.setColor(0xFF0000);
            g.fillRect(screenWidth / 2 - 30 + 1, screenHeight / 2 - 10 + 1, 9, 9);
        }
    }

    private void drawHelpMenu(Graphics g) {
        drawFrame(0, 0, screenWidth, screenHeight, g);
        drawWhiteOutlinedText("\u041F\u043E\u043C\u043E\u0449\u044C", screenWidth / 2, 10, 17, g);
        drawWhiteOutlinedText("\u041D\u0430\u0437\u0430\u0434", screenWidth - 10, screenHeight - 30, 24, g);
        // Draws the current page's six entries, 22 px apart from y 40; e.g. page 2 shows entries
        // 12 to 17.
        for (int i = 0; i < helpLinesPerPage; i++) {
            drawWhiteOutlinedText(helpTexts[i + helpPage * helpLinesPerPage], 30, 40 + i * 22, 20, g);
        }
    }

    /**
     * Main gameplay rendering. Delegates based on current gamePhase:
     *   - 0: Level intro / demon intro screen
     *  10: Active gameplay
     *  20: Level complete screen
     *  30: Game won screen
     */
    private void drawGame(Graphics g) {
        int i;

        if (gamePhase == PHASE_LEVEL_INTRO) {
            // Level intro screen
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            // Levels 1 to 5 show their number after the label; level 6 shows its own title
            // instead.
            if (level < 6) {
                g.drawString("\u0423\u0440\u043e\u0432\u0435\u043d\u044c " + level + " ", screenWidth / 2, screenHeight / 2 - 20, 17);
            } else {
                g.drawString("\u0414\u0435\u043c\u043e\u043d!", screenWidth / 2, screenHeight / 2 - 20, 17);
            }

        } else if (gamePhase == PHASE_GAMEPLAY || gamePhase == PHASE_LEVEL_UP_FANFARE) {
            // Full gameplay scene
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Drawing order sets layering: world, platforms, food, enemies, hero, axes, fireballs,
            // then the HUD on top.
            world.draw(g);

            for (i = 0; i < movingPlatforms.length; i++) {
                if (movingPlatforms[i].active) {
                    movingPlatforms[i].draw(g);
                }
            }

            if (level < 6) {
                for (i = 0; i < foodItems.length; i++) {
                    if (foodItems[i].visible) {
                        if (foodItems[i].kind == 0) {
                            // Flashing bonus item animation
                            if (foodItems[i].getFrame() == 0 && phaseTimer % 8 < 4) {
                                foodItems[i].setFrame(1);
                            } else {
                                foodItems[i].setFrame(0);
                            }
                        }
                        foodItems[i].draw(g);
                    }
                }
            }

            for (i = 0; i < enemies.length; i++) {
                if (enemies[i].active) {
                    // Live enemies are drawn; killed ones play their death animation while
                    // deathTimer is above 0.
                    if (enemies[i].blinking) {
                        // Blink when being hit
                        if (enemies[i].blinkTicks % 2 == 0) {
                            enemies[i].draw(g);
                        }
                    } else {
                        enemies[i].draw(g);
                    }
                } else if (enemies[i].deathTimer > 0 && enemies[i].idle) {
                    // Show death animation at the killed enemy's position
                    if (enemies[i].kind != 15 && enemies[i].kind != 17) {
                        // Death frames are 32-px cells. For example, deathTimer 4 gives cell (6 -
                        // 4) / 2 = 1, 32 px into the sheet.
                        drawImageClipped(enemies[i].getX(), enemies[i].getY(), 32, 32, 32 * ((6 - enemies[i].deathTimer) / 2), 0, deathSprite, g);
                    } else if (enemies[i].kind == 15) {
                        // Falling enemies use their own sheet: deathTimer 6 gives frame 1 and 3
                        // gives frame 2.
                        enemies[i].setFrame((6 - enemies[i].deathTimer) / 3 + 1);
                        enemies[i].draw(g);
                    } else if (enemies[i].kind == 17) {
                        // The boss holds frame 2 while it dies.
                        enemies[i].setFrame(2);
                        enemies[i].draw(g);
                    }
                }
            }

            // Player (blinking when invulnerable)
            if (hero.invulnerable) {
                // While invulnerable, the hero is drawn only on even invulnerableTicks, which
                // makes it blink.
                if (hero.invulnerableTicks % 2 == 0) {
                    hero.draw(g);
                }
            } else {
                hero.draw(g);
            }

            // Active axes
            for (i = 0; i < axes.length; i++) {
                if (!axes[i].waiting) {
                    axes[i].draw(g);
                }
            }
            if (level == 6) {
                // Active fireballs
                for (i = 0; i < fireballs.length; i++) {
                    if (!fireballs[i].waiting) {
                        fireballs[i].draw(g);
                    }
                }
            }

            // --- HUD ---
            g.setColor(0);
            // A black box behind the lives icon and count keeps them readable over the level.
            g.fillRect(0, 0, 22, 12);
            g.drawImage(healthSprite, 0, 0, 20);
            drawNumber(hero.lives, 14, 2, g);
            g.drawImage(goldSprite, 0, screenHeight - 12, 20);
            // The gold count sits in the bottom-left corner; drawNumber handles up to two digits.
            drawNumber(hero.gold, 12, screenHeight - 12, g);
            // Health is shown as one 16-px icon per point, starting at x = 28.
            for (i = 0; i < hero.health; i++) {
                // E.g. 9 health fills x from 28 to 172.
                g.drawImage(bloodSprite, 28 + i * 16, 0, 20);
            }

            // Death overlays
            if (hero.deathState == Player2.STATE_DEAD) {
                // The dying message has two texts: one while lives remain, another at 0 lives.
                if (hero.lives > 0) {
                    drawRedOutlinedText("\u042f \u0432\u0435\u0440\u043D\u0443\u0441\u044C...", screenWidth / 2, screenHeight / 2 - 20, 17, g);
                } else {
                    drawRedOutlinedText("\u041A\u043E\u043D\u0435\u0446 \u0438\u0433\u0440\u044B!", screenWidth / 2, screenHeight / 2 - 20, 17, g);
                }
            }
            // The level-complete banner shows on levels 1 to 4; level 5 leaves the fanfare on its
            // first tick.
            if (gamePhase == PHASE_LEVEL_UP_FANFARE && level < 5) {
                drawRedOutlinedText("\u0423\u0440\u043E\u0432\u0435\u043D\u044C \u043F\u0440\u043E\u0439\u0434\u0435\u043D!", screenWidth / 2, screenHeight / 2 - 20, 17, g);
            }

        } else if (gamePhase == PHASE_GAME_WON) {
            // Victory screen
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("\u041F\u043E\u0437\u0434\u0440\u0430\u0432\u043B\u044F\u0435\u043C!", screenWidth / 2, screenHeight / 2 - 20, 17);
            g.drawString("\u0412\u044B \u0441\u0442\u0430\u043B\u0438 \u043B\u0443\u0447\u0448\u0438\u043C!", screenWidth / 2, screenHeight / 2 + 10, 17);
        }
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    // Key mappings (keyDown[0] is set while any key is held):
    //   2 / UP     -> keyDown[1]  jump / menu up
    //   8 / DOWN   -> keyDown[2]  menu down
    //   4 / LEFT   -> keyDown[3]  move left / previous menu option
    //   6 / RIGHT  -> keyDown[4]  move right / next menu option
    //   5 / FIRE   -> keyDown[5]  throw axe / select
    //   left soft  -> keyDown[6]  pause / select / toggle sound
    //   right soft -> keyDown[7]  back
    //   0          -> keyDown[8]
    //   1          -> keyDown[3] + keyDown[1]  jump left
    //   3          -> keyDown[4] + keyDown[1]  jump right
    //   #          -> keyDown[9]

    public void keyPressed(int keyCode) {
        // Any press sets slot 0, which the title screen uses as "any key".
        keyDown[0] = true;
        if (keyCode == 50 || keyCode == -1) {
            keyDown[1] = true; // '2' or UP
        } else if (keyCode == 56 || keyCode == -2) {
            keyDown[2] = true; // '8' or DOWN
        } else if (keyCode == 52 || keyCode == -3) {
            keyDown[3] = true; // '4' or LEFT
        } else if (keyCode == 54 || keyCode == -4) {
            keyDown[4] = true; // '6' or RIGHT
        } else if (keyCode == 53 || keyCode == -5) {
            keyDown[5] = true; // '5' or FIRE
        } else if (keyCode == -6) {
            keyDown[6] = true; // left soft key
        } else if (keyCode == -7) {
            keyDown[7] = true; // right soft key
        } else if (keyCode == 48) {
            keyDown[8] = true; // '0'
        } else if (keyCode == 49) {
            // Keys 1 and 3 set a move flag and the jump flag together, giving diagonal jumps.
            keyDown[3] = true; // '1' -> left + up
            keyDown[1] = true;
        } else if (keyCode == 51) {
            keyDown[4] = true; // '3' -> right + up
            keyDown[1] = true;
        } else if (keyCode == 35) {
            keyDown[9] = true; // '#'
        }
    }

    public void keyReleased(int keyCode) {
        // Any release clears slot 0, even if another key stays down.
        keyDown[0] = false;
        if (keyCode == 50 || keyCode == -1) {
            keyDown[1] = false;
        } else if (keyCode == 56 || keyCode == -2) {
            keyDown[2] = false;
        } else if (keyCode == 52 || keyCode == -3) {
            keyDown[3] = false;
        } else if (keyCode == 54 || keyCode == -4) {
            keyDown[4] = false;
        } else if (keyCode == 53 || keyCode == -5) {
            keyDown[5] = false;
        } else if (keyCode == -6) {
            keyDown[6] = false;
        } else if (keyCode == -7) {
            keyDown[7] = false;
        } else if (keyCode == 48) {
            keyDown[8] = false;
        } else if (keyCode == 49) {
            // Releasing a diagonal key clears both flags that its press set.
            keyDown[3] = false;
            keyDown[1] = false;
        } else if (keyCode == 51) {
            keyDown[4] = false;
            keyDown[1] = false;
        } else if (keyCode == 35) {
            keyDown[9] = false;
        }
    }

    public void clearKeys() {
        // Used by the menu-like states each tick so that one press acts once.
        for (int i = 0; i < keyDown.length; i++) {
            keyDown[i] = false;
        }
    }

    // -------------------------------------------------------------------------
    // Music
    // -------------------------------------------------------------------------

    /**
     * Starts background music based on the type requested.
     * @param type 0 = level music (per level group), 1 = level-up fanfare,
     *             2 = game-won fanfare, 3 = death sound
     */
    public void playMusic(int type) {
        // With sound off, or once the game is paused in this frame, nothing is created. stopMusic
        // then finds player null and does nothing.
        if (!soundOn || state != STATE_PLAYING) {
            return;
        }
        try {
            if (type == 0) {
                // Level tunes are shared by groups of three: levels 1 to 3 play "/0.mid" and
                // levels 4 to 6 play "/1.mid". A loop count of -1 repeats without end.
                midiResource = getClass().getResourceAsStream("/" + (level - 1) / 3 + ".mid");
                player = Manager.createPlayer(midiResource, "audio/midi");
                // setLoopCount comes after realize and before start, since a Player accepts a loop
                // count only while not started.
                player.realize();
                player.setLoopCount(-1); // Loop forever
            } else if (type == 1) {
                midiResource = getClass().getResourceAsStream("/levelup.mid");
                player = Manager.createPlayer(midiResource, "audio/midi");
                player.realize();
                // Fanfares and the death tune play once.
                player.setLoopCount(1);
            } else if (type == 2) {
                midiResource = getClass().getResourceAsStream("/pass.mid");
                player = Manager.createPlayer(midiResource, "audio/midi");
                player.realize();
                player.setLoopCount(1);
            } else if (type == 3) {
                midiResource = getClass().getResourceAsStream("/die.mid");
                player = Manager.createPlayer(midiResource, "audio/midi");
                player.realize();
                player.setLoopCount(1);
            }
            // Any failure, such as a missing resource or no MIDI support, is printed and play goes
            // on without sound. An earlier player is not closed here; the level-up, death and
            // respawn paths call stopMusic first.
            player.start();
        } catch (Exception ex) {
            System.out.println("playMusic " + ex);
        }
    }

    /**
     * Stops and releases the currently playing music.
     */
    public void stopMusic() {
        try {
            // stop then close releases the player; setting the field to null makes a second call
            // do nothing.
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception ex) {
            System.out.println("stopMusic " + ex);
        }
    }

    // -------------------------------------------------------------------------
    // MIDlet lifecycle
    // -------------------------------------------------------------------------

    public void showNotify() {
        // Only unsuspends the loop; a game paused by hideNotify stays on the pause menu until the
        // player resumes it.
        suspended = false;
    }

    public synchronized void hideNotify() {
        // Synchronized, so the state change cannot land in the middle of an update. A running game
        // becomes the pause menu, and music stops.
        suspended = true;
        if (state == STATE_PLAYING) {
            state = STATE_PAUSE;
        }
        stopMusic();
    }

}
