/*
 * Immutable pair of two Document2 values that CaptureBuilder stores in a context and
 * CaptureContext.getUpdateParams returns.
 */
package app.capture;

import app.utils.document.Document2;

public class FieldPair {
    private final Document2 first;
    private final Document2 second;

    public FieldPair(Document2 first, Document2 second) {
        this.first = first;
        this.second = second;
    }

    public Document2 getFirst() {
        return first;
    }

    public Document2 getSecond() {
        return second;
    }

}
