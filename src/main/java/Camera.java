// API skeleton (compile-only); the real class replaces it.
public final class Camera {
    public boolean locked;
    public int mode, speed, startY, viewWidth, x, y;
    public final void refresh(int mode, boolean hud) {}
    public final void reset() {}
    public final void follow(Cell target, Background background) {}
    public final void track(Cell target, int zone, int speed, Background background) {}
}
