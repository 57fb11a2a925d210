package t3.utils.at;

import org.eclipse.swt.widgets.TableColumn;

/**
 * A column of a documents table as the table's selection and transfer code see it: its name, its
 * position among the table's columns and, once shown, its header (whose text and width it reads
 * and writes).
 */
public class TableColumnItem {

    private final String name;
    private int index;
    private TableColumn header;

    public TableColumnItem(String name) {
        this.name = name;
    }

    public TableColumnItem(String name, int index, TableColumn header) {
        this(name);
        this.index = index;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    /** The column's position among the table's columns. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The header's text; a column without a header keeps none. */
    public void setText(String text) {
        if (header != null && !header.isDisposed()) {
            header.setText(text);
        }
    }

    /** The header's width, 0 without a header. */
    public int getWidth() {
        return header == null || header.isDisposed() ? 0 : header.getWidth();
    }

    public TableColumn getHeader() {
        return header;
    }
}
