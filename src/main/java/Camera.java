/**
 * The view on the world: x, y are its top-left in world pixels (screen = world - camera). It
 * follows the hero horizontally inside the level's bounds; startY, when above 0, fixes y.
 */
public final class Camera {
    public boolean locked;
    public int mode, speed = 8, startY, viewWidth = 240, x, y;

    // The level bounds seen at the last follow or track.
    private int maxX, maxY;

    public final void reset() {
        x = 0;
        y = 0;
        mode = 0;
        startY = 0;
        speed = 8;
        locked = false;
    }

    /** Centres on the target at once. */
    public final void follow(Cell target, Background background) {
        bounds(background);
        x = target.stats[8] - viewWidth / 2;
        y = startY > 0 ? startY : target.stats[9] - 240;
        refresh(0, false);
    }

    /** Moves at most speed per frame toward the target, which may stray zone pixels off centre. */
    public final void track(Cell target, int zone, int speed, Background background) {
        bounds(background);
        if (locked) {
            return;
        }
        int dx = target.stats[8] - viewWidth / 2 - x;
        if (dx > zone) {
            x += Math.min(speed, dx - zone);
        } else if (dx < -zone) {
            x -= Math.min(speed, -zone - dx);
        }
        y = startY > 0 ? startY : target.stats[9] - 240;
        refresh(0, false);
    }

    /** Keeps the view inside the level. */
    public final void refresh(int mode, boolean hud) {
        if (x > maxX) {
            x = maxX;
        }
        if (x < 0) {
            x = 0;
        }
        if (y > maxY) {
            y = maxY;
        }
        if (y < 0) {
            y = 0;
        }
    }

    private void bounds(Background background) {
        maxX = background.width - viewWidth;
        maxY = background.height - 320;
    }
}
