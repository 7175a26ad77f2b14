import java.util.Vector;

/**
 * Loads the UI layouts (/save/<name>.uid) into Scenes. A layout is a text file, one element per
 * line, '#' starts a comment:
 * <pre>
 * focus  colour                                   highlight colour of the focused entry
 * page   n                                        the following elements show on page n only
 * image  name x y path                            an image, resolved by the image source
 * label  name x y anchor colour text              one line of text (MIDP anchor)
 * text   name x y w h style colour text           a text box (TextBox: '|' breaks, wraps)
 * entry  name x y w h colour text|- [command]     a focusable entry, its text centred
 * </pre>
 * Colours are decimal or 0xRRGGBB. A label's or text box's text is the rest of the line and may
 * be empty; an entry's text is one word ("-" = none) and its command the rest of the line (none
 * when empty).
 */
public final class DialogBox {
    private static ImageSource images;
    private Renderable owner;

    /** The owner receives the commands of every scene this box loads. */
    public static DialogBox create(Renderable owner) {
        DialogBox box = new DialogBox();
        box.owner = owner;
        return box;
    }

    public static void setImageSource(ImageSource source) {
        images = source;
    }

    /** Layouts are written in absolute coordinates for the 240x320 screen, so nothing to scale. */
    public static void setScreenSize(int width, int height) {
    }

    /** The layout in the file; a missing file gives an empty Scene. */
    public final Scene load(String path) {
        Scene root = new Scene();
        root.owner = owner;
        String[] lines = TextLoader.load(path);
        int page = -1;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            String[] f = fields(line, 2);
            String kind = f[0];
            if (kind.equals("focus")) {
                root.focusColour = colour(f[1]);
                continue;
            }
            if (kind.equals("page")) {
                page = Integer.parseInt(f[1].trim());
                if (page + 1 > root.pageCount) {
                    root.pageCount = page + 1;
                }
                continue;
            }
            Scene e = new Scene();
            e.page = page;
            if (kind.equals("image")) {
                f = fields(line, 5);
                e.kind = Scene.IMAGE;
                if (images != null) {
                    e.image = images.getImage(f[4].trim());
                }
            } else if (kind.equals("label")) {
                f = fields(line, 7);
                e.kind = Scene.LABEL;
                e.anchor = Integer.parseInt(f[4]);
                e.colour = colour(f[5]);
                e.text = f[6];
            } else if (kind.equals("text")) {
                f = fields(line, 9);
                e.kind = Scene.TEXT;
                e.w = Integer.parseInt(f[4]);
                e.h = Integer.parseInt(f[5]);
                e.anchor = Integer.parseInt(f[6]);
                e.colour = colour(f[7]);
                e.text = f[8];
            } else if (kind.equals("entry")) {
                f = fields(line, 9);
                e.kind = Scene.ENTRY;
                e.w = Integer.parseInt(f[4]);
                e.h = Integer.parseInt(f[5]);
                e.colour = colour(f[6]);
                e.text = f[7].equals("-") ? "" : f[7];
                e.command = f[8].length() == 0 ? null : f[8];
                root.entries.addElement(e);
            } else {
                continue;
            }
            e.name = f[1];
            e.x = Integer.parseInt(f[2]);
            e.y = Integer.parseInt(f[3]);
            root.children.addElement(e);
        }
        return root;
    }

    // The first n-1 space-separated fields of the line, then the rest of it (possibly empty)
    private static String[] fields(String line, int n) {
        String[] f = new String[n];
        int pos = 0;
        for (int k = 0; k < n - 1; k++) {
            int end = line.indexOf(' ', pos);
            if (end < 0) {
                end = line.length();
            }
            f[k] = line.substring(pos, end);
            pos = end;
            while (pos < line.length() && line.charAt(pos) == ' ') {
                pos++;
            }
        }
        f[n - 1] = pos < line.length() ? line.substring(pos) : "";
        return f;
    }

    private static int colour(String s) {
        s = s.trim();
        if (s.startsWith("0x")) {
            return Integer.parseInt(s.substring(2), 16);
        }
        return Integer.parseInt(s);
    }
}
