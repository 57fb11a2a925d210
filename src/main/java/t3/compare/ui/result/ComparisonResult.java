package t3.compare.ui.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.comparison.ComparisonSettings;
import t3.compare.ui.DiffMode;

/**
 * The outcome of one comparison run as its results tab shows it: the run's settings and counters,
 * and one row for each document that is not identical on both sides.
 */
public class ComparisonResult {

    private final ComparisonSettings settings;
    private final List<Difference> differences = new ArrayList<>();

    public ComparisonResult(ComparisonSettings settings) {
        this.settings = settings;
    }

    /**
     * Builds the rows: first the pairs whose values differ, then the source documents without
     * target match, then the target documents without source match.
     */
    public void load() {
        // Cleared first, so calling load again rebuilds the rows instead of adding duplicates.
        differences.clear();
        // Every element must be a Pair; any other type throws ClassCastException while loading.
        for (Object pair : getDifferingDocuments()) {
            differences.add(new Difference(DiffMode.DIFFERING, ((Pair<?, ?>) pair).getFirst(), ((Pair<?, ?>) pair).getSecond()));
        }
        for (Object id : getWithoutTargetMatch()) {
            // A null target id marks a document found only in the source.
            differences.add(new Difference(DiffMode.SOURCE_ONLY, id, null));
        }
        for (Object id : getWithoutSourceMatch()) {
            // A null source id marks a document found only in the target.
            differences.add(new Difference(DiffMode.TARGET_ONLY, null, id));
        }
    }

    public ComparisonSettings getSettings() {
        return settings;
    }

    /** The (source _id, target _id) pairs matched by key whose compared fields differ. */
    public List<?> getDifferingDocuments() {
        // A null list reads as empty, so load() needs no null checks.
        return settings.getFieldList() == null ? Collections.emptyList() : settings.getFieldList();
    }

    /** The _ids of the source documents that no target document matches. */
    public Collection<?> getWithoutTargetMatch() {
        return settings.getFieldSetA() == null ? Collections.emptySet() : settings.getFieldSetA();
    }

    /** The _ids of the target documents that no source document matches. */
    public Collection<?> getWithoutSourceMatch() {
        return settings.getFieldSetB() == null ? Collections.emptySet() : settings.getFieldSetB();
    }

    /** The rows built by {@link #load()}. */
    public List<Difference> getDifferences() {
        // Returns the live list, not a copy. load() rebuilds it in place, so anyone holding it
        // sees the new rows.
        return differences;
    }

    /** One document that is not identical on both sides: how it differs and its _id on each side. */
    public static final class Difference {

        private final DiffMode mode;
        private final Object sourceId;
        private final Object targetId;

        /**
         * Both ids are set for DIFFERING. Exactly one is null for SOURCE_ONLY and TARGET_ONLY.
         */
        public Difference(DiffMode mode, Object sourceId, Object targetId) {
            this.mode = mode;
            this.sourceId = sourceId;
            this.targetId = targetId;
        }

        public DiffMode getMode() {
            return mode;
        }

        /** The source document's _id, null when only the target has the document. */
        public Object getSourceId() {
            return sourceId;
        }

        /** The target document's _id, null when only the source has the document. */
        public Object getTargetId() {
            return targetId;
        }
    }
}
