// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Graphics;
public final class Scene {
    public int cursor;
    public final Scene findChild(String name) { return null; }
    public final void refresh() {}
    public final void render(Graphics g, int x, int y) {}
    public final void reset() {}
    public final void setAction(int action) {}
    public final void setText(String text) {}
    public final void setValue(int value) {}
    public final void update() {}
}
