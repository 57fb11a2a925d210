/*
 * Query-builder entry for the GridFS view: it reports type "GridFsViewTab" and tab order 1. When
 * tab content is requested, it builds a GridFsViewTab bound to itself and the given context.
 */
package t3.eldanex.gui.gridfs;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class GridFsViewTab2 extends AbstractQueryBuilder {

    public GridFsViewTab2() {
        super();
    }

    public GridFsViewTab2(Map properties) {
        super(properties);
    }

    @Override
    public int getTabOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "GridFsViewTab";
    }

    public GridFsViewTab createView(TabContext context) {
        return new GridFsViewTab(this, context);
    }

    @Override
    public ActionCallback createTabContent(TabContext context) {
        return createView(context);
    }
}
