package t3.compare.ui.overview;

import org.eclipse.jface.viewers.StyledString;

/**
 * One row of a comparison's overview table: a property and its value, the value styled (for
 * example a database or collection name in the connection's colours). A row with an empty
 * property and value separates groups of rows.
 */
public class DetailRow {

    private final String property;
    private final StyledString value;

    public DetailRow(String property, String value) {
        // A null value is shown as an empty string.
        this(property, new StyledString(value == null ? "" : value));
    }

    public DetailRow(String property, StyledString value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public StyledString getValue() {
        return value;
    }
}
