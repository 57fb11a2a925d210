/*
 * Forward-only reader of Document2 values with a progress position.
 */
package t3.utils.pylo.export;

import app.utils.document.Document2;

public interface ResultCursor {
    boolean hasNext();

    Document2 next();

    long position();

}
