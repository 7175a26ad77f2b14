// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Graphics;
public final class Background {
    public boolean foreground;
    public int[] sceneData;
    public int[] weatherData;
    public int tileLayer;
    public Background(GameScreen game) {}
    public final void load(int level) {}
    public final void paint(Graphics g, Camera camera, int level, int layer) {}
    public final void reset() {}
}
