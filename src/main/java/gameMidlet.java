import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game screen and closes the music when it ends. */
public final class gameMidlet extends MIDlet {

    public GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.dialog.close();
        }
    }

    /** Ends the MIDlet. */
    public final void destroy() {
        destroyApp(true);
        notifyDestroyed();
    }
}
