/*
 * Takes the main menu's exit entry twice: the first confirmation is refused with the right soft
 * key, the second accepted, and then the left soft key on the more-games page ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: exit from the main menu: the confirmation, the "more games" page, the MIDlet ends. */
public class ExitTest extends Emulator {

    @Test
    public void exitAsksThenShowsMoreGamesThenEnds() throws Exception {
        toMainMenu();
        // UP from the first entry wraps to the last one, exit, at cursor 6.
        key(UP);
        waitUntil("the exit entry", () -> player.menuCursor == 6);
        key(FIRE);
        waitUntil("the exit confirmation", () -> player.phase == 35);
        assertEquals(0, player.exitStep);
        key(SOFT_RIGHT);
        waitUntil("back on the main menu", () -> player.phase == 5);
        key(FIRE);
        waitUntil("the exit confirmation again", () -> player.phase == 35);
        key(SOFT_LEFT);
        waitUntil("the more-games page", () -> player.exitStep == 1);
        key(SOFT_LEFT);
        // The end is detected when MIDletBridge no longer reports this MIDlet as current.
        waitUntil("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue("the music is closed", screen.dialog.current == null);
    }
}
