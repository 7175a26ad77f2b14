// API skeleton (compile-only); the real class replaces it.
public final class Dialog {
    public Object current;
    public int id;
    public boolean visible;
    public final void close() {}
    public final void open(int level, int loops) {}
    public final void openDefault() {}
    public final void start() {}
}
