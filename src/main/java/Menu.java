// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Graphics;
public final class Menu {
    public int currentSlot, page, pendingMap, recordCount;
    public int[] progress, slotLevels;
    public Menu(GameScreen game) {}
    public static void release() {}
    public final void handleCutsceneKeys() {}
    public final void handleKeys() {}
    public final void handleMapKeys() {}
    public final void init() {}
    public final void paint(Graphics g) {}
    public final void paintGameOver() {}
    public final void paintScene(Graphics g) {}
    public final void reset() {}
    public final void update() {}
    public final void updateBackGame() {}
    public final void updateEnding() {}
    public final void updateMap() {}
}
