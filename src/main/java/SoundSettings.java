// API skeleton (compile-only); the real class replaces it.
public final class SoundSettings {
    public boolean enabled;
    public static void decrease() {}
    public static void increase() {}
    public static void save() {}
}
