// API skeleton (compile-only); the real class replaces it.
public final class ItemBank {
    public int[] counters = new int[6], unlockCounts = new int[2];
    public Task[] entries = new Task[0];
    public final void prepare() {}
    public final void reset() {}
    public static final class Task { public int status, npcId; }
}
