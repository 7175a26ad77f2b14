// API skeleton (compile-only); the real class replaces it.
public final class KeyInput {
    public static boolean enabled = true;
    public static void clear() {}
    public static void update() {}
    public static void press(int keyCode, boolean flag) {}
    public static void release(int keyCode, boolean flag) {}
    public static boolean pressed(int mask) { return false; }
    public static boolean released(int mask) { return false; }
    public static boolean repeated(int mask) { return false; }
}
