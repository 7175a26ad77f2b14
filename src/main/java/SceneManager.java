// API skeleton (compile-only); the real class replaces it.
public final class SceneManager {
    public final void init(GameScreen game) {}
    public final void updateEvents(TileMap map, GameScreen game, Player player, Menu menu) {}
    public final void updateScripts(GameScreen game, TileMap map, Camera camera, Player player) {}
}
