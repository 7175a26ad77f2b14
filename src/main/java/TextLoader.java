// API skeleton (compile-only); the real class replaces it.
import java.io.InputStream;
public final class TextLoader {
    public TextLoader(InputStream in) {}
    public static String[] load(String path) { return new String[0]; }
    public static String[][] loadGrid(String path) { return new String[0][]; }
}
