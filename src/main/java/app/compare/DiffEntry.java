/*
 * Pairs an optional source field with an optional target field, as built by DocumentDiffer.diff;
 * an empty side means only the other side has that field.
 */
package app.compare;

import java.util.Optional;

public class DiffEntry {

    private Optional source;
    private Optional target;

    final DocumentDiffer differ;

    public DiffEntry(DocumentDiffer differ, Optional source, Optional target) {
        this.differ = differ;
        this.source = source;
        this.target = target;
    }

    public Optional getSource() {
        return source;
    }

    public Optional getTarget() {
        return target;
    }

}
