package t3.utils.ascii;

import java.util.Arrays;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.ElementSink;
import t3.utils.explain2.RendererBase;

/**
 * Renders the ASCII plan into a grid of text cells. Line-drawing characters written over each
 * other are merged (a vertical line crossed by a horizontal one gives a cross); any other
 * character replaces the cell. At the end of a pass the text goes to the host's text view.
 */
public class BoxCanvas extends RendererBase {
    /** Line characters and the directions they join: up, right, down, left (bits 1, 2, 4, 8). */
    private static final String LINES = " ╵╶└╷│┌├╴┘─┴┐┤┬┼";

    /**
     * Rows then columns, indexed [y][x]; empty until startRendering sizes it.
     */
    private char[][] cells = new char[0][0];

    @Override
    public Canvas createCanvas(Area node) {
        return new AsciiCanvas(this, node.getOffsetX(), node.getOffsetY(), node.getWidth(), node.getHeight());
    }

    @Override
    public void startRendering() {
        ElementSink root = getFactoryHost().getRootNode();
        // Sized to the root element every pass and filled with spaces, so nothing from a previous
        // pass remains.
        cells = new char[root.getHeight()][root.getWidth()];
        for (char[] row : cells) {
            Arrays.fill(row, ' ');
        }
    }

    @Override
    public void finishRendering() {
        if (getFactoryHost().getCanvas() instanceof DocumentTextView) {
            ((DocumentTextView) getFactoryHost().getCanvas()).setText(getText());
        }
    }

    /**
     * Writes a character at absolute cell x, y; false when the cell lies outside the grid.
     */
    public boolean mergeCell(int x, int y, Character c) {
        // A null character or a cell outside the grid writes nothing.
        if (c == null || y < 0 || y >= cells.length || x < 0 || x >= cells[y].length) {
            return false;
        }
        int old = LINES.indexOf(cells[y][x]);
        int add = LINES.indexOf(c);
        // Space (index 0) and non-line characters (index -1) are simply replaced. Example: │ is 5
        // (up|down), ─ is 10 (right|left), 5|10 = 15 gives ┼.
        cells[y][x] = old > 0 && add > 0 ? LINES.charAt(old | add) : c;
        return true;
    }

    /** The rendered rows, without trailing spaces. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (char[] row : cells) {
            // Trailing spaces are cut from each row, but every row, empty or not, still ends with
            // a line break.
            text.append(new String(row).replaceAll("\\s+$", "")).append('\n');
        }
        return text.toString();
    }
}
