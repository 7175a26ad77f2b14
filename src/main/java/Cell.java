// API skeleton (compile-only); the real class replaces it.
public final class Cell {
    public int[] stats = new int[45], amounts = new int[46], skills = new int[12];
    public boolean active, activated;
}
