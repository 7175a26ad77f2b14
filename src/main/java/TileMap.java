// API skeleton (compile-only); the real class replaces it.
public final class TileMap {
    public int activeIndex, backLayer, frontLayer, petCount, petStatus, scrollX, scrollY;
    public int[] companionFlags = new int[2];
    public Cell[][] cells;
    public short[] switches = new short[100];
    public TileMap(GameScreen game, Camera camera, Background background) {}
    public final void handleKeys() {}
    public final void loadContinue() {}
    public final void loadNew() {}
    public final void setTile(int x, int y) {}
    public final void update() {}
    public final void processLayer(int layer) {}
}
