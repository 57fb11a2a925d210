package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * Saved state of a map-reduce tab: database, collection, retained results, selected stage, and
 * the states of its selector and stage panels.
 */
public class TabState extends AbstractQueryBuilder {

    public TabState() {
        super();
    }

    public TabState(Map<String, Object> bag) {
        super(bag);
    }

    @Override
    public String getType() {
        // No getVersion here, unlike ScopeTabState; the base class decides it.
        return "MapReduceTab";
    }

    /**
     * Keeps the state of a stage panel, where the panel finds it again when it is restored.
     */
    public void addPanel(EditorPanel panel) {
        // Delegates to the base class's save, which keeps the panel's own state in this tab's
        // state.
        save(panel);
    }

    @Override
    public MapReduceTab createTab(TabContext context) {
        return new MapReduceTab(this, context);
    }
}
