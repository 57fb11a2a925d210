package t3.utils.ar.tabs;

import java.util.Map;

import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The saved state of the main window's tab host: its folders, their tabs and its layout.
 */
public class TabFolderState extends t3.utils.state.AbstractQueryBuilder {

    /**
     * The type name getType reports for this kind of saved state.
     */
    static final String TYPE = "PrimaryDTabFolderComposite";

    /**
     * The host is not read here.
     */
    TabFolderState(TabHost host) {
    }

    /**
     * The state as the state store read it back.
     */
    TabFolderState(Map<String, Object> map) {
        super(map);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public ActionCallback create(TabContext context) {
        // Builds the main window's tab host from this saved state.
        return new TabHost(this, context);
    }
}
