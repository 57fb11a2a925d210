/*
 * Registers the index manager as the tab type "IndexManagerTab" with order 1. createPanel
 * delegates to createView, which builds an IndexManagerTab bound to this object and the given tab
 * context.
 */
package t3.eldanex.gui.index;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class IndexManagerTab2 extends AbstractQueryBuilder {

    public IndexManagerTab2() {

    }

    public IndexManagerTab2(Map context) {
        super(context);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "IndexManagerTab";
    }

    public IndexManagerTab createView(TabContext ctx) {
        return new IndexManagerTab(this, ctx);
    }

    @Override
    public ActionCallback createPanel(TabContext ctx) {
        return createView(ctx);
    }


}
