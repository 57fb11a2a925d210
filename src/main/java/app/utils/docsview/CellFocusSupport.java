package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;

/**
 * Marks the cell that has the keyboard focus in a table whose cells are walked with the arrow and
 * tab keys: the focused cell is drawn in the selection colors.
 */
public class CellFocusSupport extends FocusCellOwnerDrawHighlighter {

    /**
     * Highlighting attaches to this viewer; nothing is added beyond the base highlighter.
     */
    public CellFocusSupport(ColumnViewer viewer) {
        super(viewer);
    }
}
