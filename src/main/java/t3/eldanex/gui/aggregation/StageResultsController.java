package t3.eldanex.gui.aggregation;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The component restored from a {@link StageResultsModel}: it gives back the saved layout state
 * of the stage results (weights, expand state, split direction) when the session is saved.
 */
public class StageResultsController implements ActionCallback {
    /**
     * Returned by getState, so saving the session writes back the same model this component was
     * restored from.
     */
    private final StageResultsModel model;
    private final TabContext context;

    public StageResultsController(StageResultsModel model, TabContext context) {
        this.model = model;
        this.context = context;
    }

    @Override
    public AbstractQueryBuilder getState() {
        return model;
    }

    public TabContext getContext() {
        return context;
    }
}
