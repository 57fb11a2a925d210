package t3.eldanex.mongodb.querybuilder.gui;

import java.util.Map;

import t3.utils.state.ActionCallback;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * The saved state of a {@link TypeInputEditor}: the chosen type; it builds the editor again.
 */
public class ConnectionFilterController extends AbstractQueryBuilder {

    public ConnectionFilterController() {
        super();
    }

    public ConnectionFilterController(Map<String, Object> values) {
        super(values);
    }

    @Override
    public String getType() {
        return "TypeInput";
    }

    @Override
    public ActionCallback createEditor(TabContext context) {
        return new TypeInputEditor(this, context);
    }
}
