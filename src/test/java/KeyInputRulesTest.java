/*
 * Checks the per-frame key rules of the static KeyInput directly, without starting the emulator.
 * Presses and releases are recorded when they arrive and show only at the next update(), which
 * ends a frame. Because the state is static, each test starts from clear() so nothing carries over
 * from another test.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The key edges the screens rest on, on the static KeyInput alone (no game runs here). */
public class KeyInputRulesTest {

    /**
     * FIRE_OR_5 is the mask that both FIRE and the 5 key answer to; 262144, used below, is FIRE's
     * part of it alone.
     */
    private static final int FIRE = -5, KEY_5 = 53, FIRE_OR_5 = 262176, LEFT = -3, LEFT_OR_4 = 16400;

    @Before
    public void noKeys() {
        KeyInput.clear();
    }

    @Test
    public void aTapBetweenFramesGivesOnePressedFrameThenItsRelease() {
        // Both edges arrive before one update, yet the tap is kept: the press shows on the first
        // frame, the release on the next, and then both are gone.
        KeyInput.press(FIRE, true);
        KeyInput.release(FIRE, true);
        KeyInput.update();
        assertTrue(KeyInput.pressed(FIRE_OR_5));
        assertFalse(KeyInput.released(FIRE_OR_5));
        KeyInput.update();
        assertFalse(KeyInput.pressed(FIRE_OR_5));
        assertTrue("released one frame later", KeyInput.released(FIRE_OR_5));
        KeyInput.update();
        assertFalse(KeyInput.released(FIRE_OR_5));
    }

    @Test
    public void aDigitReachesItsCombinedMaskOnly() {
        KeyInput.press(KEY_5, true);
        KeyInput.update();
        assertTrue(KeyInput.pressed(FIRE_OR_5));
        assertFalse("FIRE itself is not down", KeyInput.pressed(262144));
    }

    @Test
    public void aHeldKeyRepeatsAfterADelay() {
        KeyInput.press(LEFT, false);
        KeyInput.update();
        assertTrue("the press frame", KeyInput.repeated(LEFT_OR_4));
        // first stays 0 until a repeat is seen, and the loop ends at that frame or after ten
        // frames.
        int first = 0;
        for (int frame = 1; frame <= 10 && first == 0; frame++) {
            KeyInput.update();
            assertFalse("pressed only once", KeyInput.pressed(LEFT_OR_4));
            assertTrue(KeyInput.isDown(LEFT_OR_4));
            if (KeyInput.repeated(LEFT_OR_4)) {
                first = frame;
            }
        }
        // first > 1 means at least one held frame passed without a repeat, so a real delay comes
        // before repeating.
        assertTrue("a repeat after some frames held", first > 1);
        KeyInput.update();
        // After the first repeat, repeats fall on every second frame: none on the next update, one
        // on the update after it.
        assertFalse("not every frame", KeyInput.repeated(LEFT_OR_4));
        KeyInput.update();
        assertTrue("then every second frame", KeyInput.repeated(LEFT_OR_4));
        KeyInput.release(LEFT, false);
        KeyInput.update();
        assertTrue(KeyInput.released(LEFT_OR_4));
        assertFalse(KeyInput.isDown(LEFT_OR_4));
    }

    @Test
    public void clearDropsHeldKeysWithoutARelease() {
        KeyInput.press(FIRE, true);
        KeyInput.update();
        // clear() drops the held key at once with no release edge, so a later real release of that
        // key reports nothing.
        KeyInput.clear();
        assertFalse(KeyInput.pressed(FIRE_OR_5));
        assertFalse(KeyInput.isDown(FIRE_OR_5));
        KeyInput.release(FIRE, true);
        KeyInput.update();
        assertFalse("no release of a cleared key", KeyInput.released(FIRE_OR_5));
        assertFalse(KeyInput.isDown(FIRE_OR_5));
    }
}
