import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Saved per-level progress (counters, timers), the two village switches, the shared images from
 * /effects/ (item icons, digits, HUD sprites) and the short hit sparks. counters[level] is 1 once
 * the level's hidden star (item 9) is taken; itemFlags is the same array.
 */
public final class Effects {
    public int[] counters = new int[25], timers = new int[25], itemFlags = counters;
    public Image[] digitImages, itemImages, numberImages, sprites;
    public boolean enabled;
    public Switch[] switches = {new Switch(), new Switch()};

    private GameScreen game;
    // Hit sparks: world x, y and frames left, SPARKS of them.
    private static final int SPARKS = 8;
    private int[] sparks = new int[SPARKS * 3];

    public Effects(GameScreen game) {
        this.game = game;
        init();
    }

    /** Loads the images once. */
    public final void init() {
        if (itemImages == null) {
            itemImages = load("item", 46);
            digitImages = load("d", 10);
            sprites = load("s", 7);
            numberImages = new Image[] {image("/effects/num.png")};
        }
        clear();
    }

    /** New game: progress and switches back to zero. */
    public final void reset() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
            timers[i] = 0;
        }
        switches[0].state = 0;
        switches[1].state = 0;
        clear();
    }

    /** Level change: only the sparks go; counters, timers and switches are kept. */
    public final void clear() {
        for (int i = 0; i < SPARKS; i++) {
            sparks[i * 3 + 2] = 0;
        }
    }

    public final void applySettings(int[] data) {
    }

    public final void applyScene(int[] data) {
    }

    public final void update(TileMap map, Player player, Background background) {
    }

    /** Shows a spark at a world point for a few frames. */
    public final void spark(int x, int y) {
        for (int i = 0; i < SPARKS; i++) {
            if (sparks[i * 3 + 2] <= 0) {
                sparks[i * 3] = x;
                sparks[i * 3 + 1] = y;
                sparks[i * 3 + 2] = 4;
                return;
            }
        }
    }

    public final void paint(Graphics g) {
        Camera camera = game.camera;
        // The village gate stands closed until switch 0 opens it.
        if (game.level == 0 && game.background.gateX > 0) {
            int x = game.background.gateX - camera.x;
            int y = game.background.ground - camera.y;
            g.setColor(0x604020);
            g.fillRect(x - 10, y - 70, 4, 70);
            g.fillRect(x + 6, y - 70, 4, 70);
            if (switches[0].state == 0) {
                g.setColor(0x8a5a2a);
                g.fillRect(x - 6, y - 60, 12, 60);
            }
        }
        g.setColor(0xffff60);
        for (int i = 0; i < SPARKS; i++) {
            int t = sparks[i * 3 + 2];
            if (t > 0) {
                int r = 10 - t * 2;
                g.drawLine(sparks[i * 3] - camera.x - r, sparks[i * 3 + 1] - camera.y - r, sparks[i * 3] - camera.x + r, sparks[i * 3 + 1] - camera.y + r);
                g.drawLine(sparks[i * 3] - camera.x - r, sparks[i * 3 + 1] - camera.y + r, sparks[i * 3] - camera.x + r, sparks[i * 3 + 1] - camera.y - r);
            }
        }
    }

    /** Ages the sparks, once per painted frame. */
    public final void advance() {
        for (int i = 0; i < SPARKS; i++) {
            if (sparks[i * 3 + 2] > 0) {
                sparks[i * 3 + 2]--;
            }
        }
    }

    private static Image[] load(String name, int n) {
        Image[] images = new Image[n];
        for (int i = 0; i < n; i++) {
            images[i] = image("/effects/" + name + i + ".png");
        }
        return images;
    }

    private static Image image(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A village switch: 0 off, 1 on. */
    public static final class Switch {
        public int state;
    }
}
