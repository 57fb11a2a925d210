package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * Makes the content of a restored tab whose own content could not be built from its saved state:
 * a plain panel that says so, and that the user can close.
 */
public final class ContentFactory {

    private ContentFactory() {
    }

    public static TabContent create(TabFolder folder, AbstractQueryBuilder state, TabContext context) {
        // The saved state goes to the log, since the tab itself only shows a fixed message.
        Logger.warn("Could not restore a tab of the last session from its saved state {}", state);
        // An anonymous subclass with no overrides: the panel only holds the label.
        TabContent content = new TabContent(folder, SWT.NONE) {
        };
        content.setLayout(new GridLayout());
        Label label = new Label(content, SWT.WRAP);
        label.setText("This tab of your last session could not be restored.");
        return content;
    }
}
