// API skeleton (compile-only); the real class replaces it.
import javax.microedition.lcdui.Image;
public interface ImageSource {
    Image getImage(String path);
}
