import javax.microedition.lcdui.Graphics;

/**
 * The boot splash: black with a short white title. While phase is 0 it owns the keys, the paint
 * and the game thread: GameScreen.run() calls start() and returns, so start() shows the splash
 * for about 1.5 s (any key skips it), sets phase 1 and starts the frame loop on a new thread.
 */
public final class Loader {
    // Splash length in 50 ms steps
    private static final int SPLASH_STEPS = 30;

    /** 0 = the splash is up, 1 = the game runs. */
    public int phase;

    private final GameScreen game;
    private volatile boolean skipped;

    public Loader(GameScreen game) {
        this.game = game;
    }

    public final void handleKey(int keyCode) {
        skipped = true;
    }

    public final void init() {
        phase = 0;
        skipped = false;
    }

    public final void loadResources() {
        // Nothing to load: the splash is drawn as text.
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("冒险", 120, 160, Graphics.BASELINE | Graphics.HCENTER);
    }

    public final void start() {
        for (int i = 0; i < SPLASH_STEPS && !skipped; i++) {
            game.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        phase = 1;
        new Thread(game).start();
    }
}
