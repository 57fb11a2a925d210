/*
 * Fetches the query held by the ExportOptionsController singleton and applies it to the export
 * dialog's current connection.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

class FindQueryListener extends SelectionAdapter {

    final ToolBar toolBar;
    final ExportUnitDialog owner;

    FindQueryListener(ExportUnitDialog exportPanel, ToolBar toolBar) {
        this.owner = exportPanel;
        this.toolBar = toolBar;
    }

    public void widgetSelected(SelectionEvent e) {
        // If the feature-access check fails, it returns here and the dialog's query is left as it
        // was.
        if (!app.utils.AppInfo.checkFeatureAccess(toolBar.getShell(), app.utils.AppFeature.EXPORT_FIND_QUERY)) {
            return;
        }
        String query = t3.utils.export.ExportOptionsController.getInstance().getQuery();
        owner.applyQuery(owner.exportSource.getConnectionId(), query);

    }
}
