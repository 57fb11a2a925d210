package t3.schema.report;

import java.util.List;

/**
 * A content block holding a list of values.
 */
class ListContent implements ReportContent
{
    /**
     * The values to put in the list.
     */
    public List values;

    /**
     * Creates a new instance.
     * @param values The list of values to add.
     */
    public ListContent(List values) {
        // The given list is stored, not copied.
        this.values = values;
    }
}
