package t3.utils.export.connection;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The connection, database and collection selection of a tab, restored from its saved
 * {@link CollectionSelectionComposite} state, which it keeps as its own.
 */
public class ViewFlagsBuilder implements ActionCallback {

    private final CollectionSelectionComposite state;
    /**
     * The context the state was restored in.
     */
    final TabContext context;

    ViewFlagsBuilder(CollectionSelectionComposite state, TabContext context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public AbstractQueryBuilder getState() {
        // Hands out the same state it was built with, not a copy.
        return state;
    }
}
