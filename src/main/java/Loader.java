// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Graphics;
public final class Loader {
    public int phase;
    public Loader(GameScreen game) {}
    public final void handleKey(int keyCode) {}
    public final void init() {}
    public final void loadResources() {}
    public final void paint(Graphics g) {}
    public final void start() {}
}
