/*
 * Query-builder provider for the collection tab. It reports sort order 2, the type key
 * "CollectionTab" and the collection-tab feature flag. createComponent delegates to createView, so
 * each call builds a new CollectionTab bound to this provider and the given context.
 */
package app.eldanex.gui;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class CollectionTabProvider extends AbstractQueryBuilder {
    public CollectionTabProvider() {
    }

    public CollectionTabProvider(Map config) {
        super(config);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public String getType() {
        return "CollectionTab";
    }

    public CollectionTab createView(TabContext tabContext) {
        return new CollectionTab(this, tabContext);
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.COLLECTION_TAB;
    }

    @Override
    public ActionCallback createComponent(TabContext parentView) {
        return this.createView(parentView);
    }
}
