import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the game's UTF-8 text resources: one entry per line (load), or rows of lines separated
 * by a "---" line (loadGrid). A missing file gives an empty array, never null.
 */
public final class TextLoader {
    /** The line that ends a row in loadGrid files. */
    public static final String ROW_END = "---";

    /** Only closes the given stream; the game discards the object. */
    public TextLoader(InputStream in) {
        close(in);
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    /** The lines of a resource, BOM stripped; a last empty line after the final newline is dropped. */
    public static String[] load(String path) {
        Vector lines = readLines(path);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The rows of a resource: each row holds the lines up to the next "---" line. */
    public static String[][] loadGrid(String path) {
        Vector lines = readLines(path);
        Vector rows = new Vector();
        Vector row = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.trim().equals(ROW_END)) {
                rows.addElement(toArray(row));
                row = new Vector();
            } else {
                row.addElement(line);
            }
        }
        if (row.size() > 0) {
            rows.addElement(toArray(row));
        }
        String[][] result = new String[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    private static String[] toArray(Vector v) {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    // The resource split into lines ("\n" or "\r\n"); empty when it is missing or unreadable
    private static Vector readLines(String path) {
        Vector lines = new Vector();
        InputStream in = TextLoader.class.getResourceAsStream(path);
        if (in == null) {
            return lines;
        }
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return lines;
        } finally {
            close(in);
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }
}
