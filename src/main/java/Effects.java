// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
public final class Effects {
    public int[] counters = new int[25], timers = new int[25], itemFlags = new int[25];
    public Image[] digitImages, itemImages, numberImages, sprites;
    public boolean enabled;
    public Switch[] switches;
    public Effects(GameScreen game) {}
    public final void advance() {}
    public final void clear() {}
    public final void init() {}
    public final void paint(Graphics g) {}
    public final void reset() {}
    public final void update(TileMap map, Player player, Background background) {}
    public final void applySettings(int[] data) {}
    public final void applyScene(int[] data) {}
    public static final class Switch { public int state; }
}
