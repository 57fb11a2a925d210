package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Factory class to easily create Stage Entry components.
 */
public class StageEntryFactory extends AbstractQueryBuilder {

    /**
     * No-argument constructor; the properties are left to the superclass defaults.
     */
    public StageEntryFactory() {
    }

    /**
     * Constructor.
     * @param properties properties
     */
    public StageEntryFactory(Map properties) {
        super(properties);
    }

    /**
     * Kind number for stage entries, different from the aggregation editor factory's 3.
     */
    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public String getType() {
        // Type name reported to the framework; it must stay stable for lookups that match on it.
        return "StageEntry";
    }

    /**
     * Creates a new stage entry.
     *
     * @param parent the container
     * @return a new pipeline stage object
     */
    public PipelineStage createStage(TabContext parent) {
        return new PipelineStage(this, parent);
    }

    /**
     * Generic entry point; it delegates so both paths build the same stage entry.
     */
    @Override
    public ActionCallback create(TabContext parent) {
        return createStage(parent);
    }

}
