/*
 * Registers the collection history tab type with the AbstractQueryBuilder framework by reporting a
 * type key and a priority. When asked to create a tab, it builds a CollectionHistoryTab bound to
 * the given TabContext.
 */
package app.history.ui;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import app.secure.store.StoreException;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class CollectionHistoryTabType extends AbstractQueryBuilder {

    public CollectionHistoryTabType() {
    }

    public CollectionHistoryTabType(Map props) {
        super(props);
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getType() {
        return "CollectionHistoryTab";
    }

    public CollectionHistoryTab newTab(TabContext context) {
        // Building the tab can fail with a checked StoreException or TimeoutException; both are
        // rethrown unchecked because createTab declares neither.
        try {
            return new CollectionHistoryTab(this, context);
        } catch (StoreException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ActionCallback createTab(TabContext context) {
        return newTab(context);
    }
}
