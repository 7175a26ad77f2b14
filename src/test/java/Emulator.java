import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Base for the tests: starts the game headless in this JVM on the project's 240x320 device,
 * with its RecordStore in memory.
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

    public static gameMidlet midlet;
    public static GameScreen screen;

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
        }
        return midlet;
    }

    /** Presses and releases a key, as the phone would. */
    public static void key(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
    }

    /** Waits about n frames of the game loop (80 ms each, plus slack). */
    public static void waitFrames(int n) throws InterruptedException {
        Thread.sleep(n * 90L);
    }
}
