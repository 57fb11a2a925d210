/*
 * Query-builder provider for the index hint view. It reports sort order 3 and the type key
 * "IndexHintComposite", and every createComponent or createView call builds a new IndexHintTab
 * bound to this provider and the context.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class IndexHintTabProvider extends AbstractQueryBuilder {
    public IndexHintTabProvider() {
    }

    public IndexHintTabProvider(Map config) {
        super(config);
    }

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public String getType() {
        return "IndexHintComposite";
    }

    public IndexHintTab createView(TabContext tabContext) {
        return new IndexHintTab(this, tabContext);
    }

    @Override
    public ActionCallback createComponent(TabContext parentFolder) {
        return this.createView(parentFolder);
    }
}
