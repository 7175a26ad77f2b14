import java.util.Vector;

/**
 * Loads the game's integer tables from text resources. One row per line, numbers separated by
 * spaces or commas; blank lines and lines starting with '#' are skipped. In a three-level table a
 * "---" line ends each block. A missing file gives an empty array, never null.
 */
public final class HudPanel {

    public final int[][] readIntArray2(String path) {
        String[] lines = TextLoader.load(path);
        return toRows(lines, 0, lines.length);
    }

    public final int[][][] readIntArray3(String path) {
        String[] lines = TextLoader.load(path);
        Vector blocks = new Vector();
        int start = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().equals(TextLoader.ROW_END)) {
                blocks.addElement(toRows(lines, start, i));
                start = i + 1;
            }
        }
        // the last block needs no "---" after it
        int[][] last = toRows(lines, start, lines.length);
        if (last.length > 0) {
            blocks.addElement(last);
        }
        int[][][] result = new int[blocks.size()][][];
        blocks.copyInto(result);
        return result;
    }

    // Parses lines [from, to) into rows of ints
    private static int[][] toRows(String[] lines, int from, int to) {
        Vector rows = new Vector();
        for (int i = from; i < to; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            rows.addElement(parseRow(line));
        }
        int[][] result = new int[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    private static int[] parseRow(String line) {
        Vector numbers = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == ',' || c == '\t') {
                i++;
                continue;
            }
            int end = i;
            while (end < line.length() && " ,\t".indexOf(line.charAt(end)) < 0) {
                end++;
            }
            numbers.addElement(line.substring(i, end));
            i = end;
        }
        int[] row = new int[numbers.size()];
        for (int k = 0; k < row.length; k++) {
            row[k] = Integer.parseInt((String) numbers.elementAt(k));
        }
        return row;
    }
}
