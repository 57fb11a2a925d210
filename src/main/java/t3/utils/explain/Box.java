package t3.utils.explain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

/**
 * One stage of an explained query plan, as the server reported it: its name, statistics and the
 * stages that feed it.
 */
public abstract class Box {
    private final Document document;
    private final List<Box> children = new ArrayList<>();
    private List<StageModel> stages = null;

    protected Box(Document document) {
        // A null document is replaced by an empty one, so the getters never see null.
        this.document = document == null ? new Document() : document;
    }

    /** The stage's own part of the explain output. */
    public Document getDocument() {
        return document;
    }

    /** Stage name, e.g. "IXSCAN" or "$group". */
    public String getName() {
        Object stage = document.get("stage");
        // A missing or non-string stage gives the empty string.
        return stage instanceof String ? (String) stage : "";
    }

    /** Documents the stage returned, or -1 when the explain has no statistics. */
    public long getCount() {
        return getLong("nReturned");
    }

    /**
     * Time spent up to and including this stage, or -1 when the explain has no statistics.
     */
    public long getTimeMillis() {
        long value = getLong("executionTimeMillisEstimate");
        // The stage's estimate is preferred. executionTimeMillis is the fallback, and the result
        // is -1 when neither is a number.
        return value >= 0 ? value : getLong("executionTimeMillis");
    }

    /** Name shown for the storage the stage reads; the stage name where it reads none. */
    public String getDisplayName() {
        return getName();
    }

    public List<Box> getChildren() {
        // Read-only view. Children are added only through addChild.
        return Collections.unmodifiableList(children);
    }

    public void addChild(Box child) {
        children.add(child);
    }

    /** The steps that show this stage, in the order data passes them. */
    public abstract List<StageModel> getSteps();

    /**
     * The steps, made once; the first one carries the stage's statistics.
     */
    public List<StageModel> getStages() {
        if (stages == null) {
            // Built once and cached, so later results of getSteps are never seen. Only the first
            // step is marked default.
            stages = new ArrayList<>(getSteps());
            for (int i = 0; i < stages.size(); i++) {
                stages.get(i).setDefault(i == 0);
            }
        }
        return stages;
    }

    /** A numeric field of the stage, or -1 when missing. */
    protected long getLong(String key) {
        Object value = document.get(key);
        // Any Number counts, for example Int32 or Double. Fractions are truncated.
        return value instanceof Number ? ((Number) value).longValue() : -1L;
    }

    @Override
    public String toString() {
        return getName();
    }
}
