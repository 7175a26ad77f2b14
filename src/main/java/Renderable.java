// API skeleton (compile-only); the real class replaces it.
public interface Renderable {
    void runCommand(String command);
}
