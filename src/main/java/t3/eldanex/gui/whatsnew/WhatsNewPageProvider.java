package t3.eldanex.gui.whatsnew;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Saved state of the What's New tab, stored under the type "WhatsNewTab"; restoring it rebuilds
 * the tab in the folder that the context names.
 */
public class WhatsNewPageProvider extends AbstractQueryBuilder {

    public WhatsNewPageProvider() {
    }

    public WhatsNewPageProvider(Map conf) {
        super(conf);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "WhatsNewTab";
    }

    @Override
    public ActionCallback createCallback(TabContext context) {
        return new WhatsNewTab(context);
    }
}
