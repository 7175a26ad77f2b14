import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A UI layout loaded by DialogBox: the root holds the elements (images, labels, text boxes and
 * focusable entries, each a Scene too) and the focus. cursor indexes the entries in file order;
 * activating an entry hands its command to the owner. A layout without entries but with several
 * pages turns the page on left/right.
 */
public final class Scene {
    // element kinds (0 = the root)
    static final int IMAGE = 1, LABEL = 2, TEXT = 3, ENTRY = 4;

    /** Index of the focused entry. */
    public int cursor;

    int kind;
    String name;
    int x, y, w, h;
    // label anchor, or text box style
    int anchor;
    int colour;
    String text = "";
    Image image;
    String command;
    // page of the element, -1 = shown on every page
    int page = -1;

    // root only
    Vector children = new Vector();
    Vector entries = new Vector();
    Renderable owner;
    // colour of the focus highlight, -1 = the layout draws no focus
    int focusColour = -1;
    int currentPage;
    int pageCount = 1;

    /** The element with this name, searched through the whole tree, or null. */
    public final Scene findChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            Scene child = (Scene) children.elementAt(i);
            if (name.equals(child.name)) {
                return child;
            }
            Scene found = child.findChild(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Nothing to lay out again: elements are drawn from their current text every frame. */
    public final void refresh() {
    }

    public final void render(Graphics g, int dx, int dy) {
        for (int i = 0; i < children.size(); i++) {
            Scene e = (Scene) children.elementAt(i);
            if (e.page != -1 && e.page != currentPage) {
                continue;
            }
            switch (e.kind) {
                case IMAGE:
                    if (e.image != null) {
                        g.drawImage(e.image, e.x + dx, e.y + dy, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case LABEL:
                    g.setColor(e.colour);
                    g.drawString(e.text, e.x + dx, e.y + dy, e.anchor);
                    break;
                case TEXT:
                    TextBox.drawText((byte) e.anchor, g, e.text, e.x + dx, e.y + dy, e.w, e.h, e.colour, true);
                    break;
                case ENTRY:
                    if (focusColour != -1 && entries.indexOf(e) == cursor) {
                        g.setColor(focusColour);
                        g.fillRect(e.x + dx, e.y + dy, e.w, e.h);
                        g.setColor(0);
                        g.drawRect(e.x + dx, e.y + dy, e.w - 1, e.h - 1);
                    }
                    g.setColor(e.colour);
                    g.drawString(e.text, e.x + dx + e.w / 2, e.y + dy + (e.h - g.getFont().getHeight()) / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    break;
            }
        }
    }

    /** Focus back on the first entry and the first page. */
    public final void reset() {
        cursor = 0;
        currentPage = 0;
    }

    /**
     * 1 or 4 focus the previous entry, 2 or 8 the next (wrapping); without entries 4 and 8 turn
     * the page. 16 hands the focused entry's command to the owner. Other codes (32, 64) do nothing.
     */
    public final void setAction(int action) {
        int n = entries.size();
        if (cursor < 0 || cursor >= n) {
            cursor = 0;
        }
        if (action == 1 || action == 4) {
            if (n > 0) {
                cursor = (cursor + n - 1) % n;
            } else if (action == 4 && currentPage > 0) {
                currentPage--;
            }
        } else if (action == 2 || action == 8) {
            if (n > 0) {
                cursor = (cursor + 1) % n;
            } else if (action == 8 && currentPage < pageCount - 1) {
                currentPage++;
            }
        } else if (action == 16 && n > 0) {
            String cmd = ((Scene) entries.elementAt(cursor)).command;
            if (cmd != null && owner != null) {
                owner.runCommand(cmd);
            }
        }
    }

    public final void setText(String text) {
        this.text = text;
    }

    /** The text colour, e.g. 0 normal, 7368816 grey for a locked entry. */
    public final void setColour(int colour) {
        this.colour = colour;
    }

    /** Nothing animates in these layouts. */
    public final void update() {
    }
}
