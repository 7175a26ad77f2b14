import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * The background music (not a text dialog). GameScreen opens a track while the music flag is on
 * and nothing plays: /music/<level>.mid in the game, /music/menu.mid on the main menu. A missing
 * file or any media failure plays nothing; the failed track is remembered so that GameScreen's
 * call every frame does not retry it.
 */
public final class Dialog {
    /** The playing javax.microedition.media.Player, or null when silent. */
    public Object current;
    /** The music flag the track was started with (2 = on). */
    public int musicFlag;
    /** Set while the music is wanted. */
    public boolean wanted;

    // Resource name of the current track, and of the last one that failed
    private String track;
    private String failed;
    // Set when the phone could not open its MIDI device: no track is tried again
    private boolean noDevice;

    public final void close() {
        if (current != null) {
            javax.microedition.media.Player p = (javax.microedition.media.Player) current;
            current = null;
            SoundSettings.control = null;
            try {
                p.stop();
            } catch (Throwable e) {
                // already stopped
            }
            try {
                p.close();
            } catch (Throwable e) {
                // nothing to release
            }
        }
    }

    /** loops -1 = forever. */
    public final void open(int level, int loops) {
        load("/music/" + level + ".mid", loops);
    }

    public final void openDefault() {
        load("/music/menu.mid", -1);
    }

    public final void start() {
        if (current == null) {
            return;
        }
        try {
            javax.microedition.media.Player p = (javax.microedition.media.Player) current;
            p.start();
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(SoundSettings.volume);
            }
            SoundSettings.control = vc;
        } catch (Throwable e) {
            fail();
        }
    }

    private void load(String name, int loops) {
        close();
        if (noDevice || name.equals(failed)) {
            return;
        }
        track = name;
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            failed = name;
            return;
        }
        try {
            javax.microedition.media.Player p = Manager.createPlayer(in, "audio/midi");
            current = p;
            // The emulator hands back a closed player when no MIDI device opens.
            if (p.getState() == javax.microedition.media.Player.CLOSED) {
                noDevice = true;
                fail();
                return;
            }
            p.setLoopCount(loops);
        } catch (Throwable e) {
            fail();
        }
    }

    // Drops the track and keeps it from being tried again
    private void fail() {
        close();
        failed = track;
    }
}
