package t3.utils.ar.tabs;

import java.util.Map;

import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The saved state of an undocked tab window: its bounds, its folders and their tabs.
 */
public class TabFolderCopy extends t3.utils.state.AbstractQueryBuilder {

    /**
     * The type name getType reports for this kind of saved state.
     */
    static final String TYPE = "UndockedDTabFolderComposite";

    /**
     * The folder is not read here.
     */
    TabFolderCopy(UndockedTabFolder folder) {
    }

    /**
     * The state as the state store read it back.
     */
    TabFolderCopy(Map<String, Object> map) {
        super(map);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public ActionCallback create(TabContext context) {
        // Builds the undocked tab window from this saved state.
        return new UndockedTabFolder(this, context);
    }
}
