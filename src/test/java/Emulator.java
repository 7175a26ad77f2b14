import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Base for the tests: starts the game headless in this JVM on the project's 240x320 device,
 * with its RecordStore in memory, and plays it through GameScreen's key events.
 *
 * The emulator keeps its state in statics (MIDletBridge holds the current MIDlet, the Display and
 * the device are set once) and cannot be started twice in one JVM, so start() starts it once and
 * then gives the same MIDlet: the test methods of one class share one game. Surefire runs each
 * test class in a fresh JVM (reuseForks false), so every class starts on a clean emulator.
 *
 * "--appclassloader system" makes the emulator load the MIDlet with the JVM's own class loader,
 * not its instrumenting one, so the test sees the same gameMidlet and GameScreen classes and can
 * read their fields; without it the cast to gameMidlet fails.
 */
public abstract class Emulator {

    /** Phone key codes as GameScreen receives them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_0 = 48, KEY_5 = 53, STAR = 42, POUND = 35;

    public static gameMidlet midlet;
    public static GameScreen screen;
    public static Player player;

    /** A condition on the running game. */
    public interface Check {
        boolean holds();
    }

    /** Starts the game, once per JVM, and waits until its screen is shown. */
    public static gameMidlet start() throws InterruptedException {
        if (midlet == null) {
            Headless.main(new String[] {"--device", "device240/device.xml", "--rms", "memory",
                    "--appclassloader", "system", "gameMidlet"});
            for (int i = 0; i < 200 && screen == null; i++) {
                midlet = (gameMidlet) MIDletBridge.getCurrentMIDlet();
                if (midlet != null) {
                    screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
                }
                if (screen == null) {
                    Thread.sleep(50);
                }
            }
            if (screen == null) {
                throw new IllegalStateException("the game screen was not shown");
            }
            player = screen.player;
        }
        return midlet;
    }

    /** Presses and releases a key, as the phone would, and lets the game see it. */
    public static void key(int keyCode) throws InterruptedException {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        waitFrames(3);
    }

    /** Presses a key n times. */
    public static void keys(int keyCode, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            key(keyCode);
        }
    }

    /** Holds a key down until the condition holds (at most about 40 s of frames). */
    public static void holdUntil(int keyCode, String what, Check check) throws InterruptedException {
        screen.keyPressed(keyCode);
        try {
            waitUntil(what, check);
        } finally {
            screen.keyReleased(keyCode);
            waitFrames(2);
        }
    }

    /** Waits about n frames of the game loop (80 ms each, plus slack). */
    public static void waitFrames(int n) throws InterruptedException {
        Thread.sleep(n * 90L);
    }

    /** Waits until the condition holds, failing after about 40 s. */
    public static void waitUntil(String what, Check check) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            if (check.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + " (state " + screen.screenState
                + ", phase " + player.phase + ", subState " + player.subState + ")");
    }

    /** From launch: the first-boot music question (answered yes), the intro, the main menu. */
    public static void toMainMenu() throws InterruptedException {
        toMainMenu(SOFT_LEFT);
    }

    /** As toMainMenu(), the music question answered with this key (SOFT_RIGHT: no). */
    public static void toMainMenu(int answer) throws InterruptedException {
        start();
        waitUntil("the first-boot question", () -> player.phase == 27);
        key(answer);
        introToMenu();
    }

    /** The intro to its last stage, 0, the main menu. */
    private static void introToMenu() throws InterruptedException {
        waitUntil("the intro", () -> player.phase == 12 && player.animPhase == 4);
        key(KEY_0);
        waitUntil("the main menu", () -> player.phase == 5);
    }

    /** From launch: a new game, through the village's opening dialog, to play in the village. */
    public static void newGame() throws InterruptedException {
        toMainMenu();
        key(FIRE);
        openingDialog();
    }

    /** After new game is chosen: the village's opening dialog, read through, to play in the village. */
    public static void openingDialog() throws InterruptedException {
        waitUntil("the opening dialog", () -> screen.screenState == 4 && player.phase == 3);
        while (player.phase == 3) {
            key(FIRE);
        }
        waitUntil("play in the village", () -> screen.screenState == 2 && screen.level == 0);
    }

    /** Play to the system menu (right soft key). */
    public static void systemMenu() throws InterruptedException {
        key(SOFT_RIGHT);
        waitUntil("the system menu", () -> player.phase == 11);
    }

    /** Runs entry n of the open system menu. */
    public static void entry(int n) throws InterruptedException {
        while (player.currentScene.cursor != n) {
            int next = player.currentScene.cursor + 1;
            key(DOWN);
            waitUntil("entry " + next, () -> player.currentScene.cursor == next);
        }
        key(FIRE);
    }

    /** From the system menu: 返回主菜单, yes, the loading and the intro, the main menu. */
    public static void backToMainMenu() throws InterruptedException {
        entry(4);
        waitUntil("the return question", () -> player.phase == 1111);
        key(SOFT_LEFT);
        introToMenu();
    }

    /** From play: the system menu's 商城, the SMS shop on its first product. */
    public static void smsShop() throws InterruptedException {
        systemMenu();
        entry(3);
        waitUntil("the SMS shop", () -> player.phase == 4 && player.subState == 0 && player.chargeOption == 0);
    }

    /** The SMS stand-in answers 3, paid (tests only; the program's own answers 2, unpaid). */
    public static void payBilling() {
        screen.billing = new SmsBilling() {
            protected short answer(int product, int variant) {
                return 3;
            }
        };
    }

    /** The hero. */
    public static Cell hero() {
        return screen.tileMap.cells[0][0];
    }

    /** Walks the hero until it stands within 20 px of x. */
    public static void walkTo(int x) throws InterruptedException {
        int dir = hero().stats[8] < x ? RIGHT : LEFT;
        holdUntil(dir, "the hero at " + x, () -> Math.abs(hero().stats[8] - x) < 20);
    }

    /** Walks to the actor of a row and uses FIRE on it (talk, sign, chest). */
    public static void use(int row) throws InterruptedException {
        walkTo(screen.tileMap.cells[row][0].stats[8]);
        key(FIRE);
    }

    /** Walks right to x; monsters ahead (also those still coming) are first beaten with the flame. */
    public static void fightTo(int x) throws InterruptedException {
        try {
            for (int i = 0; i < 600 && screen.screenState == 2 && (hero().stats[8] < x || monsterAhead(150)); i++) {
                if (monsterAhead(90)) {
                    screen.keyReleased(RIGHT);
                    key(FIRE);
                } else if (hero().stats[8] < x) {
                    screen.keyPressed(RIGHT);
                    waitFrames(1);
                } else {
                    screen.keyReleased(RIGHT);
                    waitFrames(1);
                }
            }
        } finally {
            screen.keyReleased(RIGHT);
        }
        assertTrue("alive at " + x, hero().stats[8] >= x && hero().stats[3] > 0);
    }

    /** Whether a living monster stands less than reach px ahead of the hero (or 10 px behind). */
    private static boolean monsterAhead(int reach) {
        Cell[][] cells = screen.tileMap.cells;
        for (int row = 2; row <= 24; row++) {
            for (int i = 0; cells[row] != null && i < cells[row].length; i++) {
                int dx = cells[row][i].stats[8] - hero().stats[8];
                if (cells[row][i].stats[3] > 0 && dx > -10 && dx < reach) {
                    return true;
                }
            }
        }
        return false;
    }

    /** From play in the village: the sign's level select. */
    public static void levelSelect() throws InterruptedException {
        use(49);
        waitUntil("the level select", () -> player.phase == 28);
    }

    /** From the level select on level 1: FIRE, the fade, the area map to its last page, 0 leaves it. */
    public static void areaMap() throws InterruptedException {
        key(FIRE);
        waitUntil("the fade", () -> screen.screenState == 5);
        waitUntil("the area map's last page", () -> screen.screenState == 8 && screen.menu.page == 5);
        key(KEY_0);
    }

    /** From the level select on level 1: the area map, then play in level 1. */
    public static void levelOne() throws InterruptedException {
        areaMap();
        waitUntil("play in level 1", () -> screen.screenState == 2 && screen.level == 1 && player.phase == 0);
    }

    /** Walks to the trainer and opens his menu. */
    public static void trainer() throws InterruptedException {
        use(79);
        waitUntil("the trainer's menu", () -> player.phase == 14 && player.npcMenuIndex == 4);
    }

    /** On the trainer's menu: 任务, the offer of task n, yes: accepted (its notice still open). */
    public static void acceptTask(int n) throws InterruptedException {
        key(FIRE);
        waitUntil("the offer of task " + n, () -> player.phase == 24 && player.offeredTask == n);
        key(FIRE);
        assertEquals("是否接受任务", 2, player.subState);
        key(FIRE);
        waitUntil("the task accepted", () -> player.subState == 3);
        assertEquals(1, screen.itemBank.entries[n].status);
        assertEquals(n, player.selectedTask);
    }

    /** On the trainer's menu: 任务 hands task n in, the reward box opens. */
    public static void handInTask(int n) throws InterruptedException {
        key(FIRE);
        assertEquals("任务完成", 2, player.subState);
        assertEquals(3, screen.itemBank.entries[n].status);
        key(FIRE);
        assertEquals("the reward box", 4, player.subState);
    }

    /** Walks to the chief and talks (his menu, closed): the trainer's task 0 is met. */
    public static void greetChief() throws InterruptedException {
        use(80);
        waitUntil("the chief's menu", () -> player.phase == 14 && player.npcMenuIndex == 5);
        key(SOFT_RIGHT);
        waitUntil("task 0 met", () -> screen.itemBank.entries[0].status == 2);
    }
}
