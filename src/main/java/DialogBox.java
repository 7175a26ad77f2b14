// API skeleton (compile-only); the real class replaces it.
public final class DialogBox {
    public static DialogBox create(Renderable owner) { return new DialogBox(); }
    public static void setImageSource(ImageSource source) {}
    public static void setScreenSize(int width, int height) {}
    public final Scene load(String path) { return new Scene(); }
}
