/*
 * Supplies the tab callback for tutorial tabs. buildView reads the ContentTabItem stored under
 * "tabItem" in the TabContext and lets Tutorial choose and build the view from the tab's text. The
 * callback is null when the text matches no tutorial title.
 */
package t3.utils.tutorial;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.ar.tabs.ContentTabItem;

public class TutorialTabProvider extends AbstractQueryBuilder {
    public TutorialTabProvider() {
    }
    public TutorialTabProvider(Map conf) {
        super(conf);
    }

    public TutorialView buildView(TabContext context) {
        ContentTabItem tab = (ContentTabItem) context.getValue("tabItem");
        return Tutorial.getTutorialTabControl(tab);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "TutorialTabWeb";
    }

    @Override
    public ActionCallback createCallback(TabContext context) {
        return buildView(context);
    }
}
