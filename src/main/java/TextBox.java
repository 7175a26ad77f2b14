import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws a block of text inside a box: '|' breaks lines, long lines wrap, the box height clips. */
public final class TextBox {

    /**
     * Draws text in the box (x, y, w, h) with the current font. Style 1 centres each line, any
     * other style aligns left. With wrap, a line longer than w continues on the next line; lines
     * that would pass the bottom of the box are not drawn.
     */
    public static void drawText(byte style, Graphics g, String text, int x, int y, int w, int h, int color, boolean wrap) {
        Font font = g.getFont();
        int lineHeight = font.getHeight() + 1;
        int bottom = y + h;
        g.setColor(color);
        int start = 0;
        while (start <= text.length() && y + lineHeight <= bottom) {
            int end = text.indexOf('|', start);
            if (end < 0) {
                end = text.length();
            }
            // at least one character per line, so a box narrower than a glyph still advances
            int lineEnd = end;
            if (wrap) {
                int width = 0;
                for (int i = start; i < end; i++) {
                    width += font.charWidth(text.charAt(i));
                    if (width > w && i > start) {
                        lineEnd = i;
                        break;
                    }
                }
            }
            String line = text.substring(start, lineEnd);
            if (style == 1) {
                g.drawString(line, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += lineHeight;
            start = lineEnd == end ? end + 1 : lineEnd;
        }
    }
}
