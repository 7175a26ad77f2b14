import javax.microedition.lcdui.Image;

/** Resolves the image paths named in the UI layouts. */
public interface ImageSource {
    Image getImage(String path);
}
