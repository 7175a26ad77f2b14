import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 5: music on/off from the main menu's music option, the volume on the about screen. */
public class SoundTest extends Emulator {

    @Test
    public void musicOptionAndVolume() throws Exception {
        toMainMenu(SOFT_RIGHT); // no music
        assertEquals("no music", 0, player.musicFlag);
        assertFalse(screen.dialog.wanted);

        // The music option, fourth entry: the back key confirms the chosen line
        key(DOWN);
        waitUntil("past the continue entry", () -> player.menuCursor == 2);
        key(DOWN);
        waitUntil("the music entry", () -> player.menuCursor == 3);
        key(FIRE);
        waitUntil("the music option", () -> player.phase == 17);
        assertSame(player.musicScene, player.currentScene);
        assertEquals("music on", 0, player.currentScene.cursor);
        key(SOFT_RIGHT);
        waitUntil("the main menu", () -> player.phase == 5);
        assertEquals(2, player.musicFlag);
        waitUntil("the menu music wanted", () -> screen.dialog.wanted);

        key(FIRE);
        waitUntil("the music option", () -> player.phase == 17);
        key(DOWN);
        waitUntil("music off", () -> player.currentScene.cursor == 1);
        key(SOFT_RIGHT);
        waitUntil("the main menu", () -> player.phase == 5);
        assertEquals(0, player.musicFlag);
        assertNull("nothing plays", screen.dialog.current);

        // The volume on the about screen, saved on leaving it
        key(DOWN);
        waitUntil("the help entry", () -> player.menuCursor == 4);
        key(DOWN);
        waitUntil("the about entry", () -> player.menuCursor == 5);
        key(FIRE);
        waitUntil("about", () -> player.phase == 15);
        assertEquals(100, SoundSettings.volume);
        key(RIGHT);
        assertEquals("no louder than 100", 100, SoundSettings.volume);
        for (int v = 90; v >= 70; v -= 10) {
            key(LEFT);
            int want = v;
            waitUntil("volume " + v, () -> SoundSettings.volume == want);
        }
        key(RIGHT);
        waitUntil("volume 80", () -> SoundSettings.volume == 80);
        key(SOFT_RIGHT);
        waitUntil("the main menu", () -> player.phase == 5);
        // The volume is saved right after the menu shows, in the same frame
        waitFrames(1);
        RecordStore rs = RecordStore.openRecordStore("sound", false);
        assertEquals("the saved volume", 80, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }
}
