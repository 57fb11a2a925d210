package t3.eldanex.gui.elderex;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Saved state of the team sharing intro tab, stored under the type "EldeRexTab"; restoring it
 * opens the single shared tab in the folder that the context names.
 */
public class TabModel extends AbstractQueryBuilder {

    public TabModel() {
    }

    public TabModel(Map conf) {
        super(conf);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "EldeRexTab";
    }

    @Override
    public ActionCallback createCallback(TabContext context) {
        // The context must hold a Composite under "parent"; another type throws a
        // ClassCastException.
        return EldeRexTab.getInstance((Composite) context.get("parent"));
    }
}
