import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 21: a task hand-in and the level select write the RecordStore; "游戏已保存" shows. */
public class SaveTest extends Emulator {

    @Test
    public void handInAndLevelSelectSave() throws Exception {
        newGame();
        assertNull("a first new game writes nothing", record());
        trainer();
        acceptTask(0);
        // The game writes the save right after it shows the new state, in the same frame
        waitFrames(1);
        short[] saved = record();
        assertEquals("the save mark", 1, saved[0]);
        assertEquals("the accepted task", 0, saved[1]);
        assertEquals(1, saved[105]);
        key(FIRE);
        waitUntil("the save notice gone", () -> screen.screenState == 2 && player.saveNoticeTimer == 0);

        // Too early: the chief was not greeted yet, the trainer only shows the progress
        key(FIRE);
        waitUntil("the trainer's menu", () -> player.phase == 14);
        key(FIRE);
        waitUntil("the task progress", () -> player.subState == 1);
        assertEquals("nothing saved", 0, player.saveNoticeTimer);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);

        greetChief();
        trainer();
        handInTask(0);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
        assertTrue("游戏已保存 shows", player.saveNoticeTimer > 0);
        waitFrames(1);
        saved = record();
        assertEquals("no task", -1, saved[1]);
        assertEquals("task 0 done", 3, saved[105]);
        assertEquals("task 1 offered", 0, saved[106]);
        assertEquals("the reward gold", 50, saved[12 + 37]);

        // Stands for gold won in play (job 7)
        hero().amounts[37] = 500;
        levelSelect();
        key(FIRE);
        waitUntil("the fade", () -> screen.screenState == 5);
        waitFrames(1);
        assertEquals("saved before the fade", 500, record()[12 + 37]);
        waitUntil("level 1", () -> screen.level == 1);
    }

    // The one record of the save store as 425 shorts, or null when there is none
    private static short[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("yerendao3", true);
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            byte[] b = rs.getRecord(1);
            assertEquals(850, b.length);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            short[] s = new short[425];
            for (int i = 0; i < s.length; i++) {
                s[i] = in.readShort();
            }
            return s;
        } finally {
            rs.closeRecordStore();
        }
    }
}
