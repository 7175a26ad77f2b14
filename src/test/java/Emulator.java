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
        start();
        waitUntil("the first-boot question", () -> player.phase == 27);
        key(SOFT_LEFT);
        waitUntil("the intro", () -> player.phase == 12 && player.animPhase == 4);
        key(KEY_0);
        waitUntil("the main menu", () -> player.phase == 5);
    }

    /** From launch: a new game, through the village's opening dialog, to play in the village. */
    public static void newGame() throws InterruptedException {
        toMainMenu();
        key(FIRE);
        waitUntil("the opening dialog", () -> screen.screenState == 4 && player.phase == 3);
        while (player.phase == 3) {
            key(FIRE);
        }
        waitUntil("play in the village", () -> screen.screenState == 2 && screen.level == 0);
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
}
