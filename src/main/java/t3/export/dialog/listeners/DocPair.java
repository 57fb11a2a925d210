package t3.export.dialog.listeners;

import java.util.List;

import app.utils.document.DiffType;
import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * A compared pair of documents after diffing, with the number of fields that differ or exist on
 * one side only.
 */
public class DocPair {

    private final Document2 source;
    private final Document2 target;
    /**
     * All counts stay zero until updateCounts runs, and refresh reads them. Call updateCounts
     * before refresh, or the status ignores field differences.
     */
    private int differentFields;
    private int sourceOnlyFields;
    private int targetOnlyFields;
    private DiffType status = DiffType.IDENTICAL;

    public DocPair(Document2 source, Document2 target) {
        this.source = source;
        this.target = target;
    }

    public Document2 getSource() {
        return source;
    }

    public Document2 getTarget() {
        return target;
    }

    /**
     * Counts the leaf fields of both sides by the diff type the comparison gave them.
     */
    public void updateCounts() {
        // Reset first, so repeated calls recount instead of adding to the old totals.
        differentFields = 0;
        sourceOnlyFields = 0;
        targetOnlyFields = 0;
        count(source, true);
        count(target, false);
    }

    private void count(Document2 doc, boolean sourceSide) {
        if (doc == null) {
            return;
        }
        for (DocumentField leaf : (List<DocumentField>) doc.getLeaves()) {
            DiffType type = leaf.getDiffType();
            // The target side only adds its target-only fields, and source-only fields are counted
            // on the source side. So no field is counted twice.
            if (sourceSide && (type == DiffType.DIFFERING || type == DiffType.DIFFERING_SOURCE_SIDE)) {
                // A differing field appears on both sides; it is counted once, on the source side.
                differentFields++;
            } else if (type == DiffType.SOURCE_ONLY_SOURCE_SIDE) {
                sourceOnlyFields++;
            } else if (type == DiffType.TARGET_ONLY_TARGET_SIDE) {
                targetOnlyFields++;
            }
        }
    }

    /**
     * Sets the pair's status from its documents and counts: one-sided when a document is missing
     * on one side, differing when any field differs, identical otherwise.
     */
    public void refresh() {
        // Only the source document's own type decides one-sidedness. A null source falls through
        // to the count check.
        DiffType sourceType = source == null ? null : source.getDiffType();
        if (sourceType == DiffType.SOURCE_ONLY_SOURCE_SIDE) {
            status = DiffType.SOURCE_ONLY;
        } else if (sourceType == DiffType.TARGET_ONLY_SOURCE_SIDE) {
            status = DiffType.TARGET_ONLY;
        } else if (differentFields + sourceOnlyFields + targetOnlyFields > 0 || sourceType == DiffType.DIFFERING) {
            status = DiffType.DIFFERING;
        } else {
            status = DiffType.IDENTICAL;
        }
    }

    public DiffType getStatus() {
        return status;
    }

    public int getDifferentFieldCount() {
        return differentFields;
    }

    public int getSourceOnlyFieldCount() {
        return sourceOnlyFields;
    }

    public int getTargetOnlyFieldCount() {
        return targetOnlyFields;
    }
}
