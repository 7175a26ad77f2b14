// API skeleton (compile-only); the real class replaces it.
public final class HudPanel {
    public final int[][] readIntArray2(String path) { return new int[0][]; }
    public final int[][][] readIntArray3(String path) { return new int[0][][]; }
}
