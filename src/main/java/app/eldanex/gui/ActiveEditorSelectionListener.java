/*
 * Shows the history view of whichever editor kind backs the host's active tab when the item is
 * selected. The lookups run in a fixed order: ViewTab, IntelliShellTab, SqlTab, then
 * AggregationEditorPanel. The first match handles the request and the method returns. When none
 * match, nothing happens.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.aggregation.AggregationEditorPanel;

class ActiveEditorSelectionListener extends SelectionAdapter {

    final ViewMenuBuilder host;

    ActiveEditorSelectionListener(ViewMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ViewTab viewTab = host.appWindow.lookup(host.activeTab.get(), ViewTab.class);
        if (viewTab != null) {
            viewTab.showHistory();
            return;
        }
        // An IntelliShellTab has no history view of its own here, so the call goes to the editor
        // tab it contains.
        t3.eldanex.gui.intellishell.IntelliShellTab shellTab = host.appWindow.lookup(host.activeTab.get(), t3.eldanex.gui.intellishell.IntelliShellTab.class);
        if (shellTab != null) {
            shellTab.getEditorTab().showHistory();
            return;
        }
        app.eldanex.gui.sqltab.SqlTab sqlTab = host.appWindow.lookup(host.activeTab.get(), app.eldanex.gui.sqltab.SqlTab.class);
        if (sqlTab != null) {
            sqlTab.showHistory();
            return;
        }

        AggregationEditorPanel aggregationPanel = host.appWindow.lookup(host.activeTab.get(), AggregationEditorPanel.class);
        // This is the last case, so no early return is needed.
        if (aggregationPanel != null) {
            aggregationPanel.showHistory();
        }
    }
}
