package t3.utils.eval;

import app.utils.ValueFormatter;
import app.utils.document.FieldType;

/**
 * The formatter that a documents table evaluates field values with; it also tells whether a
 * value of a given type can be entered as text in a cell.
 */
public class EvalContext extends ValueFormatter {

    /**
     * Whether the given text can stand for a value of the given type in a table cell: only types
     * that are edited in place qualify (containers, null and the like don't).
     */
    public boolean matches(String text, FieldType type) {
        // The text itself is not checked. Any non-null text passes for an in-place editable type.
        return text != null && type != null && type.isInPlaceEditable();
    }
}
