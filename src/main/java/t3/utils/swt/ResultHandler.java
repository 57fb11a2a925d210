package t3.utils.swt;

import org.eclipse.swt.graphics.Color;

/** A tab that shows results of its own and can give its tab a colour of its own (null: none). */
public interface ResultHandler {

    /**
     * A non-null colour must not be disposed while the tab shows it.
     */
    Color getColor();
}
