package app.compare.ui;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The saved state of a comparison results tab: the comparison's configuration, its name and the
 * IDs of its two connections. The layout's version is saved with it; states saved without one
 * are of the first layout.
 */
public class SavedState extends AbstractQueryBuilder {

    private static final String VERSION_KEY = "version";
    private static final int CURRENT_VERSION = 3;

    public SavedState() {
        // A new state is stamped with the current layout, version 3.
        put(VERSION_KEY, CURRENT_VERSION);
    }

    SavedState(Map<String, ?> map) {
        // A restored state keeps whatever version its map holds.
        super(map);
    }

    @Override
    public int getVersion() {
        Object version = get(VERSION_KEY);
        // A missing or non-numeric version reads as 1, the first layout. A stored 3.0 reads as 3.
        return version instanceof Number ? ((Number) version).intValue() : 1;
    }

    @Override
    public String getType() {
        // The type name saved with this state.
        return "CompareResultsTab";
    }

    @Override
    public ActionCallback createView(TabContext context) {
        return new CompareResultsTab(this, context);
    }
}
