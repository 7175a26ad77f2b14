import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Sound settings: the first-boot music answer (enabled) and the music volume, which the main
 * menu's "about" screen changes with LEFT/RIGHT and saves on leaving. The volume is kept in a
 * small RecordStore of its own and read back when the class is first used.
 */
public final class SoundSettings {
    // Volume step of one LEFT/RIGHT press
    private static final int STEP = 10;
    private static final String STORE = "sound";

    /** True when the player chose to play with music at first boot. */
    public boolean enabled;
    /** Music volume 0..100. */
    public static int volume = load();
    /** Volume control of the playing track; set by Dialog when a track starts, else null. */
    public static VolumeControl control;

    public static void decrease() {
        volume = Math.max(0, volume - STEP);
        apply();
    }

    public static void increase() {
        volume = Math.min(100, volume + STEP);
        apply();
    }

    /** Writes the volume as one byte. A failure is only printed. */
    public static void save() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            byte[] data = {(byte) volume};
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, 1);
            } else {
                rs.setRecord(1, data, 0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void apply() {
        if (control != null) {
            control.setLevel(volume);
        }
    }

    // The saved volume, or 100 when none was saved yet
    private static int load() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                return rs.getRecord(1)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
        return 100;
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
