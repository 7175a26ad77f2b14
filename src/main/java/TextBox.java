// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Graphics;
public final class TextBox {
    public static void drawText(byte style, Graphics g, String text, int x, int y, int w, int h, int color, boolean wrap) {}
}
