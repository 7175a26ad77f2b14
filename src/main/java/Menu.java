import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The story controller. State 4: a story dialog once per entry of levels 9, 10, 24 and 25 (rows
 * 1-4), then play; level 25 then shows the ending and fades back to the village. State 7: the
 * cutscene of levels 15, 20, 26 and 27 (dialog row 5-8 shown line by line between letterbox
 * bars, key 0 skips), then Player's phase 25 hands over to play. State 8: the area map, shown
 * the first time a level opening an area (1, 6, 11, 16, 21) is loaded; progress[13] keeps one
 * bit per area whose map was shown.
 */
public final class Menu {
    // Frames per cutscene line, per map page, and of the last map page at most
    private static final int LINE_FRAMES = 30;
    private static final int PAGE_FRAMES = 8;
    private static final int LAST_PAGE_FRAMES = 60;
    // Frames the ending shows before a key may close it, and at most
    private static final int ENDING_MIN = 20;
    private static final int ENDING_MAX = 120;
    // progress[] slot holding the bits of the areas whose map was shown
    private static final int MAP_SLOT = 13;

    /** Load slot; -1 so that every finished level load fades in. */
    public int currentSlot = -1;
    /** Page of the map scene, 0..5; 0 outside it. */
    public int page;
    /** -1 none; any other value makes the next fade end in the map scene (state 8). */
    public int pendingMap = -1;
    /** Story records unlocked; Player raises it to 10 with task 4. */
    public int recordCount;
    /** Story steps, 0 not started .. 3 done; [13] is the map bits. */
    public int[] progress;
    public int[] slotLevels = new int[1];

    private final GameScreen game;
    // Level whose story dialog was opened in this entry, -1 none
    private int beatLevel = -1;
    // Ending frames shown, 0 = no ending up
    private int endingTimer;
    // Frames into the cutscene or the current map page
    private int timer;
    private boolean skipped;

    public Menu(GameScreen game) {
        this.game = game;
    }

    public static void release() {
        // Menu holds no images.
    }

    /** New game. */
    public final void init() {
        progress = new int[14];
        recordCount = 0;
        pendingMap = -1;
        page = 0;
    }

    /** Every level setup (step 48). */
    public final void reset() {
        if (progress == null) {
            progress = new int[14];
        }
        beatLevel = -1;
        endingTimer = 0;
        timer = 0;
        skipped = false;
        // A level that opens an area shows the map the first time: after its fade-in (drawn
        // already on page 1) the map runs, then the level opens with a second fade-in.
        int lv = game.level;
        if (lv >= 1 && lv <= 21 && lv % 5 == 1) {
            int bit = 1 << (lv / 5);
            if ((progress[MAP_SLOT] & bit) == 0) {
                progress[MAP_SLOT] |= bit;
                pendingMap = lv / 5;
                page = 1;
            }
        }
    }

    /** State 4, levels other than 9/10/24/25: the story dialog takes its keys in Player. */
    public final void handleKeys() {
    }

    /** State 4, every level: back to play once no dialog or ending is up. */
    public final void update() {
        // updateEnding may have just started the closing fade (state 5) in this frame.
        if (game.screenState == 4 && game.player.phase == 0 && endingTimer == 0) {
            game.screenState = 2;
        }
    }

    /** State 4 on levels 9, 10, 24 and 25, before update(). */
    public final void updateEnding() {
        Player p = game.player;
        if (beatLevel != game.level) {
            beatLevel = game.level;
            int row = game.level == 9 ? 1 : game.level == 10 ? 2 : game.level == 24 ? 3 : 4;
            if (hasRow(row)) {
                p.phase = 3;
                p.dialogIndex = row;
                p.dialogLine = 0;
                p.dialogMode = 2;
                p.currentScene = p.gameScene;
            }
            if (game.level == 25) {
                endingTimer = 1;
            }
            return;
        }
        if (p.phase != 0 || endingTimer == 0) {
            return;
        }
        // Level 25: the ending, then a closing fade back to the village
        endingTimer++;
        if (endingTimer >= ENDING_MAX
                || (endingTimer >= ENDING_MIN && KeyInput.pressed(262177 | 65536))) {
            endingTimer = 0;
            game.selectedLevel = 0;
            p.reviveState = 0;
            game.fadeOffset = 140;
            game.fadingIn = false;
            game.screenState = 5;
        }
    }

    /** State 4: the ending text over the world. */
    public final void paintEnding() {
        if (endingTimer == 0 || game.player.phase != 0) {
            return;
        }
        Graphics g = game.graphics;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("全剧终", 120, 150, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("感谢游玩", 120, 175, Graphics.BASELINE | Graphics.HCENTER);
        if (endingTimer >= ENDING_MIN) {
            g.drawString("按5键返回村子", 120, 316, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /** State 7. */
    public final void handleCutsceneKeys() {
        if (KeyInput.pressed(1)) {
            skipped = true;
        }
    }

    /** State 7: when the lines are done, Player's phase 25 (still set) hands over to play. */
    public final void updateCutscene() {
        timer++;
        if (skipped || timer >= LINE_FRAMES * cutsceneLines().length) {
            timer = 0;
            skipped = false;
            game.screenState = 3;
        }
    }

    /** State 7: letterbox bars, the level name above and the current line below. */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 48);
        g.fillRect(0, 272, 240, 48);
        g.setColor(0xffffff);
        String[] names = game.player.levelNames;
        if (names != null && game.level < names.length) {
            g.drawString(names[game.level], 120, 6, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("按0键跳过", 236, 46, Graphics.BOTTOM | Graphics.RIGHT);
        String[] lines = cutsceneLines();
        int i = Math.min(timer / LINE_FRAMES, lines.length - 1);
        drawWrapped(g, lines[i], 276);
    }

    /** State 8. */
    public final void handleMapKeys() {
        if (page == 5 && KeyInput.pressed(1)) {
            skipped = true;
        }
    }

    /** State 8: pages 0..5, then the level that is already set up opens with a fade. */
    public final void updateMap() {
        timer++;
        if (page < 5) {
            if (timer >= PAGE_FRAMES) {
                timer = 0;
                page++;
            }
            return;
        }
        if (skipped || timer >= LAST_PAGE_FRAMES) {
            timer = 0;
            skipped = false;
            page = 0;
            // The level is already set up behind the map: it opens with the usual fade.
            game.fadingIn = true;
            game.fadeOffset = 0;
            game.screenState = 5;
        }
    }

    /** State 8 (and fades with page != 0): the five areas, one more per page, the target lit. */
    public final void paintMap(Graphics g) {
        String[] names = game.player.mapNames;
        int target = game.selectedLevel >= 1 && game.selectedLevel <= 25 ? (game.selectedLevel - 1) / 5 : -1;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("地图", 120, 20, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < names.length && i < page; i++) {
            int y = 60 + i * 46;
            if (i > 0) {
                g.setColor(0x808080);
                g.drawLine(120, y - 16, 120, y);
            }
            if (i == target && (page < 5 || timer % 6 < 4)) {
                g.setColor(0xe0a020);
                g.fillRect(50, y, 140, 30);
                g.setColor(0);
            } else {
                g.setColor(0xffffff);
                g.drawRect(50, y, 140, 30);
            }
            g.drawString(names[i], 120, y + 15 - g.getFont().getHeight() / 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    // A story dialog row Player can show (text and portraits loaded)
    private boolean hasRow(int row) {
        Player p = game.player;
        return p.dialogTexts != null && row < p.dialogTexts.length && p.dialogTexts[row].length > 0
                && p.portraitIds != null && row < p.portraitIds.length
                && p.secondPortraitIds != null && row < p.secondPortraitIds.length;
    }

    // The cutscene lines: dialog row 5-8 for levels 15, 20, 26, 27, else the level name
    private String[] cutsceneLines() {
        int row = game.level == 15 ? 5 : game.level == 20 ? 6 : game.level == 26 ? 7 : 8;
        Player p = game.player;
        if (p.dialogTexts != null && row < p.dialogTexts.length && p.dialogTexts[row].length > 0) {
            return p.dialogTexts[row];
        }
        String[] names = p.levelNames;
        return new String[] {names != null && game.level < names.length ? names[game.level] : ""};
    }

    // Draws text centred from y down, wrapped to 220 pixels
    private static void drawWrapped(Graphics g, String text, int y) {
        Font f = g.getFont();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && f.substringWidth(text, start, end + 1 - start) <= 220) {
                end++;
            }
            g.drawString(text.substring(start, end), 120, y, Graphics.TOP | Graphics.HCENTER);
            y += f.getHeight();
            start = end;
        }
    }
}
