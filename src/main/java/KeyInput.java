/**
 * The phone keys as bit masks: bit n = digit n, 1024 '*', 2048 '#', 4096 UP, 8192 DOWN,
 * 16384 LEFT, 32768 RIGHT, 65536 left soft, 131072 right soft, 262144 FIRE. press/release come
 * from the event thread and are latched; update() publishes them once per frame, so a tap whose
 * press and release both fall between two frames still gives one pressed frame (its release
 * follows a frame later).
 */
public final class KeyInput {
    // First repeat after this many frames held, then one every REPEAT_STEP frames
    private static final int REPEAT_DELAY = 6;
    private static final int REPEAT_STEP = 2;
    private static final int KEYS = 19;

    /** False while the game is hidden; GameScreen then calls clear() instead of update(). */
    public static boolean enabled = true;

    // Event-thread state: keys down now, presses and releases since the last update()
    private static int held, newPresses, newReleases;
    // Frame state published by update()
    private static int framePressed, frameReleased, frameRepeated, frameDown;
    // Frames each key has been down
    private static final int[] heldFrames = new int[KEYS];

    public static synchronized void clear() {
        held = newPresses = newReleases = 0;
        framePressed = frameReleased = frameRepeated = frameDown = 0;
        for (int i = 0; i < KEYS; i++) {
            heldFrames[i] = 0;
        }
    }

    public static synchronized void update() {
        framePressed = newPresses;
        // A release latched in the same frame as its press is published one frame later.
        frameReleased = newReleases & ~newPresses;
        newReleases &= newPresses;
        newPresses = 0;
        frameDown = held | framePressed;
        frameRepeated = framePressed;
        for (int i = 0; i < KEYS; i++) {
            int bit = 1 << i;
            if ((frameDown & bit) == 0) {
                heldFrames[i] = 0;
            } else if ((framePressed & bit) != 0) {
                heldFrames[i] = 0;
            } else {
                int n = ++heldFrames[i];
                if (n >= REPEAT_DELAY && (n - REPEAT_DELAY) % REPEAT_STEP == 0) {
                    frameRepeated |= bit;
                }
            }
        }
    }

    public static synchronized void press(int keyCode, boolean flag) {
        int bit = maskOf(keyCode);
        // A release still waiting from an earlier tap is dropped: the key is down again.
        newReleases &= ~bit;
        held |= bit;
        newPresses |= bit;
    }

    public static synchronized void release(int keyCode, boolean flag) {
        int bit = maskOf(keyCode);
        // Keys dropped by clear() while held do not report a release.
        if (((held | newPresses) & bit) != 0) {
            held &= ~bit;
            newReleases |= bit;
        }
    }

    /** True during the one frame after the key went down. */
    public static synchronized boolean pressed(int mask) {
        return (framePressed & mask) != 0;
    }

    /** True during the one frame after the key went up. */
    public static synchronized boolean released(int mask) {
        return (frameReleased & mask) != 0;
    }

    /** True on the press frame, then every REPEAT_STEP frames once held REPEAT_DELAY frames. */
    public static synchronized boolean repeated(int mask) {
        return (frameRepeated & mask) != 0;
    }

    /** True while the key is held (and on the frame of a tap). */
    public static synchronized boolean isDown(int mask) {
        return (frameDown & mask) != 0;
    }

    private static int maskOf(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << (keyCode - 48);
        }
        switch (keyCode) {
            case 42:
                return 1024;
            case 35:
                return 2048;
            case -1:
                return 4096;
            case -2:
                return 8192;
            case -3:
                return 16384;
            case -4:
                return 32768;
            case -6:
                return 65536;
            case -7:
                return 131072;
            case -5:
                return 262144;
            default:
                return 0;
        }
    }
}
