package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of a query plan as the diagram shows it: a titled node over one plan stage ({@link Box}).
 */
public abstract class StageModel {
    private final Box box;
    private boolean isDefault = true;

    protected StageModel(Box box) {
        this.box = box;
    }

    public Box getBox() {
        return box;
    }

    /** The plan stage the step shows. */
    public Box getPlan() {
        return getBox();
    }

    /** Documents that leave the step, or -1 when unknown. */
    public long getCount() {
        return -1L;
    }

    /** The collection or index the step reads, or null when it reads none. */
    public IOTarget getIoTarget() {
        return null;
    }

    /** The storage the step reads, or null when it reads none. */
    public StorageTarget getStorageTarget() {
        IOTarget target = getIoTarget();
        return target instanceof StorageTarget ? (StorageTarget) target : null;
    }

    /** Documents the step's stage examined, or -1 when unknown. */
    public long getDocumentsExamined() {
        return getBox() instanceof PlanNode ? ((PlanNode) getBox()).getDocsExamined() : -1L;
    }

    /** True when the step reads its storage by record id (out of order), as a fetch does. */
    public boolean isRandomAccess() {
        return isFetch();
    }

    /** True for steps that read whole documents from the collection. */
    public boolean isFetch() {
        return false;
    }

    public abstract String getTitle();

    /** Class path of the markdown text that explains the step. */
    protected abstract String getResourcePath();

    /**
     * True for the stage's first step, which carries the stage's statistics.
     */
    public boolean isDefault() {
        return isDefault;
    }

    void setDefault(boolean value) {
        this.isDefault = value;
    }

    /**
     * Milliseconds this stage added on top of its inputs, or -1 when the explain has no times.
     */
    public long getDurationMillis() {
        long total = getBox().getTimeMillis();
        if (total < 0) {
            return -1L;
        }
        long inputs = 0;
        for (Box child : getBox().getChildren()) {
            inputs += Math.max(0, child.getTimeMillis());
        }
        return Math.max(0, total - inputs);
    }

    /**
     * The steps that feed this one: the previous step of the same stage, or else the last step
     * of each input stage.
     */
    public List<StageModel> getInput() {
        List<StageModel> own = getBox().getStages();
        int index = own.indexOf(this);
        if (index > 0) {
            return List.of(own.get(index - 1));
        }
        List<StageModel> result = new ArrayList<>();
        for (Box child : getBox().getChildren()) {
            List<StageModel> steps = child.getStages();
            if (!steps.isEmpty()) {
                result.add(steps.get(steps.size() - 1));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return getTitle().replace('\n', ' ');
    }
}
