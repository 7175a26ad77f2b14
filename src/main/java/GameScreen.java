/*
 * Runs the game as a full-screen canvas with its own loop thread. The constructor builds the
 * subsystems, reads the save record into saveData and starts the thread. Each frame of run updates
 * music, keys, logic and scripts while holding the lock on this, then repaints and sleeps to an 80
 * ms pace. paint, processKeys and updateLogic each branch on screenState, and updateFade and
 * pauseGame switch it. saveGame copies live state into saveData slot by slot and stores it as one
 * record, and restoreGame copies the same slots back during initState's step 55.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen
        extends FullCanvas
        implements Runnable {

    public gameMidlet midlet;

    /**
     * Screen state and player phase held while the 888 pause prompt is up; pauseGame fills them
     * and resumeAfterKey puts them back.
     */
    public int savedScreen;
    public int savedPhase;

    /**
     * Selects the branch in processKeys, updateLogic and paint; the values handled here are 2 to 8
     * and 888, the pause prompt. The constructor starts it at 3.
     */
    public int screenState;

    /**
     * Picks the setup step in initState, which reads it but does not change it.
     */
    public int loadStep = 0;

    public boolean running = true;

    public TileMap tileMap;

    public Player player;

    public Menu menu;

    public Dialog dialog;

    public Effects effects;

    public Loader loader;

    /**
     * At 1, initState takes its new-game branches at steps 0 and 53; step 55 sets it back to 0.
     */
    public int newGameFlag;

    public Background background;

    public ItemBank itemBank;

    public Camera camera;

    public SceneManager sceneManager;

    public boolean loaded = false;

    public Font font;

    /**
     * Flat save layout, one short per slot. 0 version, 1 selected task, 2-6 and 8,10,11 player
     * stats, 12-49 and 401-408 items, 50-87 and 409-416 flags, 88-104 map and records, 105 on
     * task states, 176-215 and 275-284 effect counters and timers, 216-241 and 291-298 companions and
     * party, 242-263 quest flags, 264-274 position and slots, 285-290 equipment, 299 progress
     * flag, 300-399 switches, 400 play time. Slots outside these keep whatever was loaded.
     */
    public short saveData[] = new short[425];

    /**
     * Opened and closed inside each of saveGame, writeSave and loadGame, so it is open only during
     * those calls.
     */
    public RecordStore saveStore;

    /**
     * Level index passed to background, dialog and the paint layers; updateFade sets it from
     * selectedLevel when a closing fade ends.
     */
    public int level = 0;

    public int selectedLevel;

    /**
     * Half the gap between the two black bars in state 5: 0 leaves the screen fully covered and
     * 140 leaves a 20-pixel bar at each edge.
     */
    public int fadeOffset;

    public boolean showHud;

    /**
     * Copy of save slot 0; the constructor reads it after loadGame, so it is 0 when no record was
     * read, and saveGame sets it to 1.
     */
    public short savedVersion;

    /**
     * Direction of the state 5 fade in updateFade: true widens the gap, false closes it.
     */
    public boolean fadingIn;

    /**
     * Number of images stored so far by the running loadImages call; it is set back to 0 when that
     * call returns.
     */
    public int imageIndex;

    /**
     * Length prefix of the image blob loadImages is about to read.
     */
    public int pendingLength;

    /**
     * Set to 1 by pauseGame, which stops updateMusic from starting a track; resumeGame clears it
     * unless the 888 prompt is up, in which case resumeAfterKey does.
     */
    public int pauseFlag = 0;

    /** The answer to the first-boot music question. */
    public SoundSettings options = new SoundSettings();

    /** The phone's SMS payment service; it answers the charge screens' requests. */
    public SmsBilling billing = new SmsBilling();

    /**
     * The loader is set up before the other subsystems, and loadGame fills saveData before slot 0
     * is read into savedVersion.
     */
    public GameScreen(gameMidlet midlet) {
        this.midlet = midlet;
        screenState = 3;

        loader = new Loader(this);
        loader.init();
        loader.loadResources();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        camera = new Camera();
        sceneManager = new SceneManager();
        player = new Player(this, camera);
        background = new Background(this);
        tileMap = new TileMap(this, camera, background);
        menu = new Menu(this);
        effects = new Effects(this);
        dialog = new Dialog();

        itemBank = new ItemBank();

        loadGame();
        savedVersion = saveData[0];
        // The loop thread starts last, so run never sees an unset field.
        new Thread(this).start();
    }

    /**
     * Runs one step of level setup for the current loadStep. Steps other than 0, 6, 12, 48, 53
     * and 55 only collect garbage and process the tile layer.
     */
    public final void initState() {
        switch (loadStep) {
            case 0:
                // When continuing a save, storyProgress is taken from slot 299 at the first step;
                // restoreGame writes it again at step 55.
                if (player.loadSaved == 1) {
                    player.storyProgress = saveData[299];
                }
                if (player.animationFrames != null) {
                    player.animationFrames = null;
                }

                // Only a new game also resets progress and the item bank. Other setups keep both.
                if (newGameFlag == 1) {
                    tileMap.loadNew();
                    effects.reset();
                    background.reset();
                    dialog.close();
                    menu.init();
                    player.clearCaches();
                    player.resetProgress();
                    itemBank.reset();

                } else {
                    tileMap.loadContinue();
                    effects.clear();
                    background.reset();
                    dialog.close();

                    Menu.release();
                    player.clearCaches();

                }
                // Collects after dropping the animation frames and caches so the next steps have
                // memory to load into.
                System.gc();
                break;
            case 6:
                // Runs while loadSaved is still 1, so a continued save starts at level 0 before
                // step 12 loads the background for level.
                resetLevel();
                effects.init();
                break;
            case 12:
                background.load(level);
                break;
            case 48:
                player.resetState();
                menu.reset();
                // weatherData comes from the background loaded at step 12, so this step must
                // follow it.
                effects.applySettings(background.weatherData);
                camera.reset();
                break;
            case 53:
                if (newGameFlag == 1) {
                    itemBank.prepare();
                }
                break;
            case 55:
                // newGameFlag is cleared here, so the new-game branches above and at step 53 apply
                // only to the setup run that follows a new game.
                newGameFlag = 0;
                // Runs after the setup of steps 0 to 48, so the restored values are the last ones
                // written into the player, map and effects.
                restoreGame();
                effects.applyScene(background.sceneData);
                // The camera is aimed at cells[0][0]; for level 0 its startY is then set to 256.
                camera.follow(tileMap.cells[0][0], background);
                if (level == 0) {
                    camera.startY = 256;

                    player.applyTaskEffects();
                }
                sceneManager.init(this);
                break;
            default:
                break;
        }
        // Shared tail of every step, including the steps that do nothing else.
        System.gc();
        tileMap.processLayer(background.tileLayer);
    }

    private void updateScene() {

        // run calls this only in state 2, so in practice the phase 3 check is the one that can
        // skip the event and script updates.
        if (screenState != 3 && player.phase != 3 && screenState != 5) {
            sceneManager.updateEvents(tileMap, this, player, menu);
            sceneManager.updateScripts(this, tileMap, camera, player);
        }
    }

    private void processKeys() {
        // After pauseGame sets enabled to false, key state is cleared every frame until a resume
        // turns input back on.
        if (KeyInput.enabled) {
            KeyInput.update();
        } else {
            KeyInput.clear();
        }

        switch (screenState) {
            case 2:
                // A busy player makes states 2 and 3 fall through to the break with no key
                // handling that frame.
                if (player.busy) {
                    break;
                }
                tileMap.handleKeys();
                return;
            case 3:
                if (player.busy) {
                    break;
                }

                player.handleKeys();
                return;
            case 4:
                // Levels 9, 10, 24 and 25 take no menu keys; for those levels updateLogic calls
                // menu.updateEnding instead of setting the camera mode.
                if (level != 9 && level != 10 && level != 24 && level != 25) {
                    menu.handleKeys();
                }
                if (player.phase == 3) {
                    player.handleKeys();
                    return;
                }
                break;

            case 6:
                // State 6 ignores keys entirely.
                return;
            case 7:
                menu.handleCutsceneKeys();
                return;
            case 8:
                menu.handleMapKeys();
                break;
            case 888:
                // In the pause prompt the only input checked is the resume key.
                resumeAfterKey();
                return;
            default:
                break;
        }
    }

    private void updateLogic() {
        switch (screenState) {
            case 2:
                if (player.busy) {
                    break;
                }

                System.currentTimeMillis();
                tileMap.update();
                System.currentTimeMillis();
                effects.update(tileMap, player, background);
                System.currentTimeMillis();
                camera.track(tileMap.cells[0][0], 12, camera.speed, background);
                player.update(tileMap);
                camera.refresh(0, showHud);
                System.currentTimeMillis();
                return;
            case 3:
                player.updateMenu(tileMap);
                // Charge requests are served in states 3 and 4 each frame.
                billing.serve(player);
                return;
            case 4:
                if (player.phase == 3) {
                    player.updateMenu(tileMap);
                }
                billing.serve(player);
                if (level != 9 && level != 10 && level != 24 && level != 25) {
                    // The camera mode is set again every frame: 3 on level 18, 2 on level 13,
                    // unchanged elsewhere.
                    if (level == 18) {
                        camera.mode = 3;
                    } else if (level == 13) {
                        camera.mode = 2;
                    }
                } else {
                    menu.updateEnding();
                }
                menu.update();
                effects.update(tileMap, player, background);
                tileMap.update();
                return;
            case 5:
                // State 5 only advances the fade; the world, menu and effects are frozen.
                updateFade();
                return;
            case 7:
                effects.update(tileMap, player, background);
                tileMap.update();
                camera.track(tileMap.cells[0][0], 12, camera.speed, background);
                menu.updateCutscene();
                return;
            case 8:
                menu.updateMap();
                break;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // While the loader is in phase 0 every press goes to it; keyReleased has no such check.
        if (loader.phase == 0) {
            loader.handleKey(keyCode);
            return;
        }

        // The second argument is false in state 2 or player phase 5 and true otherwise.
        // keyReleased makes the same split, so a press and its release pass the same flag unless
        // the state changes between them.
        if (screenState == 2 || (player.phase == 5)) {
            KeyInput.press(keyCode, false);
            return;
        }

        KeyInput.press(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        if (screenState == 2 || (player.phase == 5)) {
            KeyInput.release(keyCode, false);
            return;
        }

        KeyInput.release(keyCode, true);
    }

    public final void run() {
        // If the loader is still in phase 0 when the thread starts, run returns at once and the
        // frame loop is never entered.
        if (loader.phase == 0) {
            loader.start();
            return;
        }

        while (running) {
            try {
                frameStart = System.currentTimeMillis();

                // hideNotify's pauseGame waits for the frame's update, so it cannot be overwritten.
                synchronized (this) {
                    // The whole update runs under the lock that pauseGame also takes, so a pause
                    // lands between frames and never in the middle of an update.
                    updateMusic();

                    processKeys();

                    updateLogic();

                    if (screenState == 2) {
                        updateScene();
                    }
                }

                System.currentTimeMillis();
                // serviceRepaints waits for paint to finish, so frameEnd includes drawing time.
                repaint();
                serviceRepaints();

                frameEnd = System.currentTimeMillis();
                // Cap the loop at one frame per 80 ms
                if (frameEnd - frameStart < 80) {
                    Thread.sleep(80 - (frameEnd - frameStart));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Taken from the Graphics of each paint call, so it is valid only while that paint runs.
     */
    public DirectGraphics directGraphics;
    public Graphics graphics;

    /**
     * The screen is a fixed 240x320 and is cleared to black every frame. graphics is kept so drawSprite
     * and drawImageAt can draw, and those helpers are valid only during paint.
     */
    public final void paint(Graphics g) {

        this.graphics = g;

        g.setFont(font);
        g.setColor(0x000000);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);

        // Fetched after the black clear and before the loader check, so the loader's paint can use
        // it too.
        directGraphics = DirectUtils.getDirectGraphics(g);
        // During loading only the loader draws, and the player's message overlay at the end is
        // skipped.
        if (loader.phase == 0) {
            loader.paint(g);
            return;
        }

        switch (screenState) {
            case 2:
                System.currentTimeMillis();
                // Layers draw back to front: background 0, 2, 3 and 4, then effects, then the back
                // tile layer. On levels 11 to 15, layers 3 and 4 draw again with foreground set,
                // this time over the back tiles, before the front tile layer.
                background.paint(g, camera, level, 0);
                background.paint(g, camera, level, 2);
                background.foreground = false;
                background.paint(g, camera, level, 3);
                background.paint(g, camera, level, 4);
                System.currentTimeMillis();
                effects.paint(g);
                effects.advance();
                System.currentTimeMillis();
                tileMap.processLayer(tileMap.backLayer);

                if (level >= 11 && level <= 15) {
                    background.foreground = true;
                    background.paint(g, camera, level, 3);
                    background.paint(g, camera, level, 4);
                }
                tileMap.processLayer(tileMap.frontLayer);
                System.currentTimeMillis();
                if (player.phase == 0) {
                    player.paintUi(g);
                }
                System.currentTimeMillis();
                break;
            case 3:
                // In these player phases the world is not drawn and only the player's UI appears
                // over the black clear.
                if (player.phase != 35 && player.phase != -2 && player.phase != -1 && player.phase != 12 && player.phase != 13 && player.phase != 5 && player.phase != 16 && player.phase != 15 && player.phase != 17 && player.phase != 27) {
                    background.paint(g, camera, level, 0);
                    background.paint(g, camera, level, 2);
                    background.foreground = false;
                    background.paint(g, camera, level, 3);
                    background.paint(g, camera, level, 4);
                    tileMap.processLayer(tileMap.backLayer);

                    if (level >= 11 && level <= 15) {
                        background.foreground = true;
                        background.paint(g, camera, level, 3);
                        background.paint(g, camera, level, 4);
                    }
                    tileMap.processLayer(tileMap.frontLayer);
                }
                player.paintUi(g);
                break;
            case 4:
                background.paint(g, camera, level, 0);
                background.paint(g, camera, level, 2);
                background.foreground = false;
                background.paint(g, camera, level, 3);
                background.paint(g, camera, level, 4);
                tileMap.processLayer(tileMap.backLayer);

                if (level >= 11 && level <= 15) {
                    background.foreground = true;
                    background.paint(g, camera, level, 3);
                    background.paint(g, camera, level, 4);
                }
                tileMap.processLayer(tileMap.frontLayer);

                if (player.phase == 3) {
                    player.paintUi(g);
                }
                menu.paintEnding();


                break;

            case 5:
                // Underneath the bars: the world when no map is pending, only the two tile layers
                // on menu page 0, and the map screen otherwise.
                if (menu.pendingMap == -1) {
                    background.paint(g, camera, level, 0);
                    background.paint(g, camera, level, 2);
                    background.foreground = false;
                    background.paint(g, camera, level, 3);
                    background.paint(g, camera, level, 4);
                    tileMap.processLayer(tileMap.backLayer);
                    if (level >= 11 && level <= 15) {
                        background.foreground = true;
                        background.paint(g, camera, level, 3);
                        background.paint(g, camera, level, 4);
                    }
                    tileMap.processLayer(tileMap.frontLayer);
                } else if (menu.page == 0) {
                    tileMap.processLayer(tileMap.backLayer);
                    tileMap.processLayer(tileMap.frontLayer);
                } else {
                    menu.paintMap(g);
                }

                // Black bars closing in from the top and bottom edges
                g.setColor(0);
                // Example: with fadeOffset 60 the top bar covers rows 0 to 99 and the bottom bar
                // rows 220 to 319, leaving a 120-row gap in the middle.
                g.fillRect(0, 0, 240, 160 - fadeOffset);
                g.fillRect(0, 160 + fadeOffset, 240, 160 - fadeOffset);
                break;
            case 6:
                player.paintUi(g);

                break;

            case 7:
                background.paint(g, camera, level, 0);
                background.paint(g, camera, level, 2);
                background.foreground = false;
                background.paint(g, camera, level, 3);
                background.paint(g, camera, level, 4);
                effects.paint(g);
                effects.advance();
                tileMap.processLayer(tileMap.backLayer);
                player.drawHud();
                menu.paint(g);
                break;
            case 8:
                menu.paintMap(g);
                if (menu.page == 5) {
                    // On map page 5 a prompt is drawn centred at the bottom edge.
                    g.drawString("按0键跳过", 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 888:
                // The pause prompt: a black screen with red text at the centre, waiting for
                // resumeAfterKey.
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xff0000);
                g.drawString("按5键继续游戏", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            default:
                break;
        }

        // Drawn after every screen state, so the message overlay sits on top of everything.
        player.renderMessage(g);
    }

    /**
     * The offsets are added to x and y, and transform moves to Graphics.drawRegion's sixth place.
     * A null image draws nothing.
     */
    public final void drawSprite(Image img, int srcX, int srcY, int width,
            int height, int x, int y, int anchor, int transform, int xOff, int yOff) {
        // Uses the Graphics saved by the latest paint, so calls made outside paint draw through a
        // stale context.
        if (null != img) {
            graphics.drawRegion(img, srcX, srcY, width, height, transform, x + xOff, y + yOff, anchor);
        }
    }

    /**
     * Draws the whole image at the offset point; it has the same paint-only rule and null skip as
     * drawSprite.
     */
    public final void drawImageAt(Image img, int x, int y, int anchor, int xOff, int yOff) {
        if (null != img) {
            graphics.drawImage(img, x + xOff, y + yOff, anchor);
        }
    }

    public long frameStart;
    public long frameEnd;

    public final void saveGame() throws Exception {
        // Slot 0 is set to 1 so the next loadGame reads a non-zero version.
        savedVersion = 1;
        saveData[0] = savedVersion;
        saveData[1] = (short) player.selectedTask;
        // A non-positive stats[3] is replaced by stats[7] before saving, so a save never holds
        // zero or less there.
        if (tileMap.cells[0][0].stats[3] <= 0) {
            tileMap.cells[0][0].stats[3] = tileMap.cells[0][0].stats[7];
        }

        // Example: at i = 0 stats[3] goes to slot 2 and stats[41] to slot 8, and at i = 4 stats[7]
        // goes to slot 6 with no second write.
        for (int i = 0; i < 5; i++) {
            saveData[2 + i] = (short) tileMap.cells[0][0].stats[3 + i];
            // i = 0, 2 and 3 only, so stats 41, 43 and 44 go to slots 8, 10 and 11. Slot 9 is not
            // written.
            if (i < 4 && i != 1) {
                saveData[8 + i] = (short) tileMap.cells[0][0].stats[41 + i];
            }
        }

        // Items 0 to 37 go to slots 12 to 49 and 50 to 87, and items 38 to 45 to slots 401 to 408
        // and 409 to 416, so 46 items are saved in all.
        for (int i = 0; i < 38; i++) {
            saveData[12 + i] = (short) tileMap.cells[0][0].amounts[i];
            saveData[50 + i] = (short) player.itemIds[i];

        }
        for (int i = 0; i < 8; i++) {
            saveData[401 + i] = (short) tileMap.cells[0][0].amounts[38 + i];
            saveData[409 + i] = (short) player.itemIds[38 + i];
        }

        saveData[88] = (short) player.offeredTask;

        saveData[89] = (short) player.collectedCount;
        for (int i = 0; i < 14; i++) {
            saveData[90 + i] = (short) menu.progress[i];
        }

        saveData[104] = (short) menu.recordCount;

        // Task states start at 105 and must end before 176, so itemBank.entries holds at most 71
        // entries before states overwrite the effect counters.
        for (int i = 0; i < itemBank.entries.length; i++) {
            saveData[105 + i] = (short) itemBank.entries[i].status;
        }
        for (int i = 0; i < 20; i++) {
            saveData[176 + i] = (short) effects.counters[i];
            saveData[196 + i] = (short) effects.timers[i];
        }

        // The first companion's slots are written only when row 25 exists; otherwise they keep the
        // values last loaded or saved.
        if (tileMap.cells[25] != null) {
            saveData[216] = (short) tileMap.companionFlags[0];
            saveData[291] = (short) tileMap.cells[25][0].stats[5];
            saveData[292] = (short) tileMap.cells[25][0].stats[14];
            for (int i = 0; i < 6; i++) {
                saveData[217 + i] = (short) tileMap.cells[25][0].skills[i];
            }

            saveData[230] = (short) tileMap.cells[25][0].skills[6];
        }

        // At most six combo rows are saved, in slots 223 to 228, taking only column 0 of each.
        for (int i = 0; i < player.comboTable.length && i < 6; i++) {
            saveData[223 + i] = player.comboTable[i][0];
        }

        saveData[293] = player.levelPage;
        saveData[294] = player.bonusFlag;
        saveData[295] = player.coins;
        // The second companion's skills 6 to 11 go to slots 236 to 241; slot 297 is not written by
        // this method.
        if (tileMap.cells[26] != null) {
            saveData[229] = (short) tileMap.companionFlags[1];
            saveData[296] = (short) tileMap.cells[26][0].stats[5];
            saveData[298] = (short) tileMap.cells[26][0].stats[14];
            for (int i = 6; i < 12; i++) {
                saveData[230 + i] = (short) tileMap.cells[26][0].skills[i];
            }

        }

        for (int i = 0; i < 22; i++) {
            saveData[242 + i] = (short) player.albumEntries[i];
        }

        saveData[264] = (short) menu.pendingMap;
        saveData[265] = (short) player.savedCol;
        saveData[266] = (short) player.savedRow;

        saveData[267] = (short) tileMap.scrollX;
        saveData[268] = (short) tileMap.scrollY;

        for (int i = 0; i < 6; i++) {
            saveData[269 + i] = (short) itemBank.counters[i];
        }

        for (int i = 0; i < 5; i++) {
            saveData[275 + i] = (short) effects.counters[20 + i];
            saveData[280 + i] = (short) effects.timers[20 + i];
        }
        for (int i = 0; i < 3; i++) {
            saveData[285 + i] = (short) player.petSkillSlots[0][i];
            saveData[288 + i] = (short) player.petSkillSlots[1][i];
        }

        saveData[299] = (short) player.storyProgress;


        for (int i = 0; i < 100; i++) {
            saveData[300 + i] = tileMap.switches[i];
        }
        saveData[400] = (short) player.playTime;


        // The 425 shorts become 850 big-endian bytes, the size loadGame reads back.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        for (int i = 0; i < saveData.length; i++) {
            dos.writeShort(saveData[i]);
        }

        // Opened with create set to true, so a missing store is created empty.
        saveStore = RecordStore.openRecordStore("yerendao3", true);
        try {
            // A store with records is overwritten at record 1; an empty store gets an add, and the
            // first record added to a store gets id 1.
            if (saveStore.getNumRecords() != 0) {
                saveStore.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                saveStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
        } finally {
            // Closed in finally so a failed write still releases the store; the exception still
            // reaches the caller.
            saveStore.closeRecordStore();
        }
        dos.close();
        baos.close();

    }

    /**
     * Stores saveData exactly as it is, with none of saveGame's copying from the live objects,
     * using the same record rules.
     */
    public final void writeSave() throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        for (int i = 0; i < saveData.length; i++) {
            dos.writeShort(saveData[i]);
        }

        saveStore = RecordStore.openRecordStore("yerendao3", true);
        try {
            if (saveStore.getNumRecords() != 0) {
                saveStore.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                saveStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
        } finally {
            saveStore.closeRecordStore();
        }
        dos.close();
        baos.close();
    }

    /**
     * Leaves saveData all zeros when the store is empty. Any exception is printed and swallowed. A
     * record shorter than 850 bytes stops at EOF, keeping the shorts read so far and zeros after
     * them; the store is closed either way.
     */
    private void loadGame() {
        try {
            saveStore = RecordStore.openRecordStore("yerendao3", true);
            try {
                if (saveStore.getNumRecords() != 0) {
                    // Only record 1 is read, matching the id saveGame writes.
                    ByteArrayInputStream bais = new ByteArrayInputStream(saveStore.getRecord(1));
                    DataInputStream dis = new DataInputStream(bais);
                    for (int i = 0; i < saveData.length; i++) {
                        saveData[i] = dis.readShort();
                    }
                    dis.close();
                    bais.close();
                }
            } finally {
                saveStore.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetLevel() {
        // A continued save always begins at level 0; without a pending save the current level is
        // kept.
        if (player.loadSaved == 1) {
            level = 0;

        }
    }

    /**
     * Mirrors saveGame slot for slot, including the same null checks on rows 25 and 26 and the
     * six-row combo limit.
     */
    private void restoreGame() {
        int i;
        if (player.loadSaved == 1) {
            player.selectedTask = saveData[1];

            for (i = 0; i < 5; i++) {
                tileMap.cells[0][0].stats[3 + i] = saveData[2 + i];
                if (i < 4 && i != 1) {
                    tileMap.cells[0][0].stats[41 + i] = saveData[8 + i];
                }
            }
            for (i = 0; i < 38; i++) {
                tileMap.cells[0][0].amounts[i] = saveData[12 + i];
                player.itemIds[i] = saveData[50 + i];

            }
            for (i = 0; i < 8; i++) {
                tileMap.cells[0][0].amounts[38 + i] = saveData[401 + i];
                player.itemIds[38 + i] = saveData[409 + i];
            }
            player.offeredTask = saveData[88];

            player.collectedCount = saveData[89];

            for (i = 0; i < 14; i++) {
                menu.progress[i] = saveData[90 + i];
            }

            menu.recordCount = saveData[104];

            for (i = 0; i < itemBank.entries.length; i++) {
                itemBank.entries[i].status = saveData[105 + i];
            }
            for (i = 0; i < 20; i++) {
                effects.counters[i] = saveData[176 + i];
                effects.timers[i] = saveData[196 + i];
            }

            if (tileMap.cells[25] != null) {
                tileMap.companionFlags[0] = saveData[216];
                tileMap.cells[25][0].stats[5] = saveData[291];
                tileMap.cells[25][0].stats[14] = saveData[292];
                for (i = 0; i < 6; i++) {
                    tileMap.cells[25][0].skills[i] = saveData[217 + i];
                }

                tileMap.cells[25][0].skills[6] = saveData[230];
            }

            for (i = 0; i < player.comboTable.length && i < 6; i++) {
                player.comboTable[i][0] = saveData[223 + i];
            }

            player.levelPage = saveData[293];
            player.bonusFlag = saveData[294];
            player.coins = saveData[295];
            if (tileMap.cells[26] != null) {
                tileMap.companionFlags[1] = saveData[229];
                tileMap.cells[26][0].stats[5] = saveData[296];
                tileMap.cells[26][0].stats[14] = saveData[298];
                for (i = 6; i < 12; i++) {
                    tileMap.cells[26][0].skills[i] = saveData[230 + i];
                }
            }
            for (i = 0; i < 22; i++) {
                player.albumEntries[i] = saveData[242 + i];
            }

            menu.pendingMap = saveData[264];
            player.savedCol = saveData[265];
            player.savedRow = saveData[266];

            tileMap.scrollX = saveData[267];
            tileMap.scrollY = saveData[268];

            for (i = 0; i < 6; i++) {
                itemBank.counters[i] = saveData[269 + i];
            }

            for (i = 0; i < 5; i++) {
                effects.counters[20 + i] = saveData[275 + i];
                effects.timers[20 + i] = saveData[280 + i];
            }

            for (i = 0; i < 3; i++) {
                player.petSkillSlots[0][i] = saveData[285 + i];
                player.petSkillSlots[1][i] = saveData[288 + i];
            }

            player.storyProgress = saveData[299];

            for (i = 0; i < 100; i++) {
                tileMap.switches[i] = saveData[300 + i];
            }
            player.playTime = saveData[400];

            // Cleared so later setups do not restore the save again through step 0, resetLevel or
            // this method.
            player.loadSaved = 0;

        } else {
            // Without a pending save only the coin count is taken, from slot 295; with no record
            // read it is 0.
            player.coins = saveData[295];
        }
    }

    // The resource is a sequence of big-endian length-prefixed image blobs;
    // a non-positive length ends the list.
    public final void loadImages(Image[] images, String resourceName, int firstIndex) {
        try {
            InputStream resource = (getClass().getResourceAsStream(resourceName));
            // Reads four bytes as a big-endian int. At the end of the stream each read returns -1,
            // masked to 255, so the length becomes 0xFFFFFFFF, which is -1, and the loop ends.
            pendingLength = (resource.read() & 0xff) << 24;
            pendingLength |= (resource.read() & 0xff) << 16;
            pendingLength |= (resource.read() & 0xff) << 8;
            pendingLength |= resource.read() & 0xff;
            while (pendingLength > 0) {
                // A fresh buffer per image, sized by its prefix.
                byte buffer[] = new byte[pendingLength];
                // readFully throws if the stream ends inside a blob, which lands in the catch with
                // the earlier images kept.
                new DataInputStream(resource).readFully(buffer);
                // Images fill images[firstIndex], images[firstIndex + 1], and so on. imageIndex is
                // reset on both exit paths so the next call starts again at firstIndex.
                images[imageIndex + firstIndex] = Image.createImage(buffer, 0, buffer.length);
                imageIndex++;
                pendingLength = (resource.read() & 0xff) << 24;
                pendingLength |= ((resource.read() & 0xff) << 16);
                pendingLength |= ((resource.read() & 0xff) << 8);
                pendingLength |= resource.read() & 0xff;
            }
            resource.close();

            imageIndex = 0;
            pendingLength = 0;
            System.gc();
        } catch (Exception e) {
            // A missing resource gives a null stream and lands here as an exception. Images stored
            // before the failure stay in images.
            imageIndex = 0;
            pendingLength = 0;
            e.printStackTrace();
        }
    }

    /**
     * Called when the canvas leaves the screen, for example during an incoming call.
     */
    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
        resumeGame();
    }

    /**
     * Synchronized on this, so it waits for the current frame's update block in run to finish.
     */
    private synchronized void pauseGame() {
        KeyInput.enabled = false;
        try {
            dialog.close();
            pauseFlag = 1;


            // From gameplay the pause opens the system menu instead: state 3, phase 11, with its
            // scene loaded once and cached in systemMenuScene.
            if (screenState == 2) {
                screenState = 3;
                player.phase = 11;
                if (player.systemMenuScene == null) {
                    player.systemMenuScene = player.loadScene(player.menuNames[4]);
                }
                player.currentScene = player.systemMenuScene;
            } else if (screenState == 888 || player.phase == 11) {
            } else {
                // Any other state is saved and replaced by the 888 prompt, so gameplay resumes
                // only after the resume key.
                savedScreen = screenState;
                savedPhase = player.phase;
                screenState = 888;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Input is enabled again at once. The pause flag stays set while the prompt is up, so music
     * stays held until resumeAfterKey.
     */
    private void resumeGame() {
        KeyInput.enabled = true;
        if (screenState != 888) {
            pauseFlag = 0;
        }
    }

    private void updateMusic() {
        // Outside states 2, 4 and 7 the music is closed, except under ui state 5.
        if (screenState != 2 && screenState != 7 && screenState != 4) {
            // Outside states 2, 4 and 7, and when the player is not in phase 5, the track is
            // closed every frame.
            if (player.phase != 5) {
                dialog.close();
                return;
            }
        }

        // A track is opened only once. While one is current it is left running, and a pause
        // stops new ones from starting.
        if (player.musicFlag == 2 && pauseFlag == 0) {
            // Marks music as wanted while the player's flag is 2 and no pause is active.
            dialog.wanted = true;
            if (dialog.current == null) {
                if (player.phase != 5) {
                    // Phase 5 opens the default track, and every other phase opens the one for the
                    // current level.
                    dialog.open(level, -1);
                    dialog.musicFlag = player.musicFlag;
                    dialog.start();
                } else {
                    dialog.openDefault();
                    dialog.musicFlag = player.musicFlag;
                    dialog.start();
                }
            }
        }
    }

    private void resumeAfterKey() {
        KeyInput.enabled = true;
        // Only key 32 ends the prompt; it restores the saved state and phase and clears the pause
        // flag.
        if (KeyInput.pressed(32)) {
            screenState = savedScreen;
            player.phase = savedPhase;
            pauseFlag = 0;
        }
    }

    /**
     * Fades run in 20-pixel steps, one per frame. Opening goes 0, 20 ... 120, then snaps to 140
     * once past 114. Closing steps down from 140 and clamps to 0 once it drops below zero, then
     * acts on reviveState.
     */
    private void updateFade() {
        if (!fadingIn) {
            fadeOffset -= 20;
            if (fadeOffset >= 0) {
                return;
            }
            fadeOffset = 0;
            // reviveState decides where a finished close leads: 0 goes to the next level or the
            // map, 2 to level 0, 3 back to phase 13. Any other value returns with the offset held
            // at 0, so the same check repeats next frame.
            if (player.reviveState == 0) {
                if (menu.pendingMap == -1) {
                    if (level == 0) {
                        // From level 0, picks 14 or 19 lead to level 26 and picks 11 or 12 to
                        // level 27. Any other pick is used as the level directly.
                        if (selectedLevel == 14 || selectedLevel == 19) {
                            level = 26;
                        } else if (level == 0 && (selectedLevel == 11 || selectedLevel == 12)) {
                            level = 27;
                        } else {
                            level = selectedLevel;

                        }
                    } else {
                        level = selectedLevel;

                    }

                    // Phase 13 in state 3 follows every closing fade that picks a level.
                    screenState = 3;
                    player.phase = 13;
                    return;
                } else {
                    // A pending map turns the close into the map screen and clears the pending
                    // mark.
                    screenState = 8;
                    menu.pendingMap = -1;
                    return;
                }
            } else if (player.reviveState == 2) {
                level = 0;
                selectedLevel = 0;
                screenState = 3;
                player.phase = 13;
            } else {
                if (player.reviveState == 3) {
                    screenState = 3;
                    player.phase = 13;
                } else {
                    return;
                }
            }
        } else {
            fadeOffset += 20;
            if (fadeOffset >= 114) {
                fadeOffset = 140;
            } else {
                return;
            }
            if (menu.pendingMap == -1) {
                // Levels 15, 20, 26 and 27 open into the cutscene state 7, and the others into
                // state 3; both show the level title scene.
                if (level == 15 || level == 20 || level == 26 || level == 27) {
                    screenState = 7;
                } else {
                    screenState = 3;
                }
                player.phase = 25;
                player.currentScene = player.levelTitleScene;
                player.setMenuLabels(player.levelNames, level);
                player.titleShown = true;
            } else {
                screenState = 8;
                menu.pendingMap = -1;
            }
        }

        // Reached after revive states 2 and 3 and after an opening fade; state 0 returns earlier
        // with the value already 0.
        player.reviveState = 0;

    }

}
