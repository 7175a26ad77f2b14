import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The current level's data and its backdrop. load(level) reads /level/&lt;level&gt;.txt, a plain text
 * file of "key values" lines ('#' starts a comment):
 * size w h, ground y, sky / far / earth / near 0xRRGGBB, start x, gate x, weather n, scene n,
 * actor row x [hp], item id x [count].
 * paint draws plain fills: layer 0 the sky, 2 a far strip, 3 the ground, 4 near decoration.
 */
public final class Background {
    public boolean foreground;
    public int[] sceneData;
    public int[] weatherData;
    public int tileLayer = 0;

    /** Level size and the ground line (the feet of every actor standing on it). */
    public int width, height, ground;
    /** Hero start x, and the village gate x (0 none). */
    public int startX, gateX;
    /** Colours: sky, far strip, ground, near decoration. */
    public int[] colors = new int[4];
    /** Placed actors {row, x, hp} and pick-ups {item id, x, count}. */
    public int[][] actors, items;
    /** True after load until TileMap has placed the actors. */
    public boolean fresh;

    public Background(GameScreen game) {
        reset();
    }

    public final void reset() {
        width = 240;
        height = 320;
        ground = 280;
        startX = 40;
        gateX = 0;
        colors[0] = 0x80c0f0;
        colors[1] = 0x6090a0;
        colors[2] = 0x806040;
        colors[3] = 0x408030;
        actors = new int[0][];
        items = new int[0][];
        weatherData = new int[1];
        sceneData = new int[1];
        fresh = false;
        foreground = false;
    }

    public final void load(int level) {
        reset();
        Vector actorList = new Vector();
        Vector itemList = new Vector();
        String text = read("/level/" + level + ".txt");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int[] v = new int[4];
            String key = parse(text.substring(start, end), v);
            start = end + 1;
            if (key == null) {
                continue;
            }
            if (key.equals("size")) {
                width = v[0];
                height = v[1];
            } else if (key.equals("ground")) {
                ground = v[0];
            } else if (key.equals("sky")) {
                colors[0] = v[0];
            } else if (key.equals("far")) {
                colors[1] = v[0];
            } else if (key.equals("earth")) {
                colors[2] = v[0];
            } else if (key.equals("near")) {
                colors[3] = v[0];
            } else if (key.equals("start")) {
                startX = v[0];
            } else if (key.equals("gate")) {
                gateX = v[0];
            } else if (key.equals("weather")) {
                weatherData[0] = v[0];
            } else if (key.equals("scene")) {
                sceneData[0] = v[0];
            } else if (key.equals("actor")) {
                actorList.addElement(new int[] {v[0], v[1], v[2]});
            } else if (key.equals("item")) {
                itemList.addElement(new int[] {v[0], v[1], v[2] > 0 ? v[2] : 1});
            }
        }
        actors = new int[actorList.size()][];
        actorList.copyInto(actors);
        items = new int[itemList.size()][];
        itemList.copyInto(items);
        fresh = true;
    }

    public final void paint(Graphics g, Camera camera, int level, int layer) {
        int groundY = ground - camera.y;
        switch (layer) {
            case 0:
                g.setColor(colors[0]);
                g.fillRect(0, 0, 240, 320);
                break;
            case 2:
                // Far hills scroll at a quarter of the camera speed
                g.setColor(colors[1]);
                int shift = camera.x / 4 % 80;
                for (int x = -shift - 80; x < 240; x += 80) {
                    g.fillRect(x, groundY - 70, 50, 70);
                    g.fillRect(x + 40, groundY - 40, 50, 40);
                }
                break;
            case 3:
                if (foreground) {
                    break;
                }
                g.setColor(colors[2]);
                g.fillRect(0, groundY, 240, 320 - groundY);
                g.setColor(colors[3]);
                g.fillRect(0, groundY, 240, 3);
                break;
            case 4:
                // Tufts along the ground; the cave levels 11-15 draw them in front of the monsters.
                if (foreground != (level >= 11 && level <= 15)) {
                    break;
                }
                g.setColor(colors[3]);
                for (int x = -(camera.x % 90); x < 240; x += 90) {
                    g.fillRect(x + 20, groundY - 6, 4, 6);
                    g.fillRect(x + 26, groundY - 9, 4, 9);
                    g.fillRect(x + 32, groundY - 5, 4, 5);
                }
                break;
            default:
                break;
        }
    }

    // The whole resource as text, or "" when it is missing.
    private String read(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Splits "key n n n" into the key and up to four numbers (decimal or 0x hex); null for a blank
    // or comment line.
    private static String parse(String line, int[] v) {
        int hash = line.indexOf('#');
        if (hash >= 0) {
            line = line.substring(0, hash);
        }
        line = line.trim();
        if (line.length() == 0) {
            return null;
        }
        String key = null;
        int n = 0;
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int j = i;
            while (j < line.length() && line.charAt(j) > ' ') {
                j++;
            }
            if (j > i) {
                String word = line.substring(i, j);
                if (key == null) {
                    key = word;
                } else if (n < v.length) {
                    v[n++] = word.startsWith("0x") ? Integer.parseInt(word.substring(2), 16) : Integer.parseInt(word);
                }
            }
            i = j;
        }
        return key;
    }
}
