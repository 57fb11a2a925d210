/*
 * Toggles colour highlighting for whichever presentation the owning view shows, then saves the
 * settings and refreshes the owner's controls. The table, tree and JSON views each keep their own
 * scheme. For table and tree the flipped flag is also pushed to the live viewer, which is then
 * refreshed. For JSON only the stored scheme changes.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.store.AppSettings;

class FilterToggleListener extends SelectionAdapter {

    final BaseDocsView owner;

    FilterToggleListener(BaseDocsView tableView) {
        owner = tableView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppSettings appSettings = AppSettings.getInstance();
        // The checks run in order and only the first matching view type is toggled. If none
        // matches, the settings are still saved unchanged and the controls updated.
        if (owner.isTableView()) {
        	ColorScheme scheme = AppSettings.getInstance()
                    .getTableColorScheme();
            boolean enabled = scheme.isColorsEnabled();
            // The mutated scheme is written back through the setter so that the save below
            // persists the new flag.
            scheme.setColorsEnabled(!enabled);
            AppSettings.getInstance().setTableColorScheme(scheme);
            owner.viewStack.getTableViewer().setColorsEnabled(!enabled);
            owner.viewStack.getTableViewer().refresh();
        } else if (owner.isTreeView()) {
        	ColorScheme scheme = AppSettings.getInstance().getTreeColorScheme();
            boolean enabled = scheme.isColorsEnabled();
            scheme.setColorsEnabled(!enabled);
            AppSettings.getInstance().setTreeColorScheme(scheme);
            owner.viewStack.getTreeViewer().setColorsEnabled(!enabled);
            owner.viewStack.getTreeViewer().refresh();
        } else if (owner.isJsonView()) {
        	ColorScheme scheme = AppSettings.getInstance().getJsonColorScheme();
            scheme.setColorsEnabled(!scheme.isColorsEnabled());
            AppSettings.getInstance().setJsonColorScheme(scheme);
        }
        appSettings.save();

        owner.updateControls();
    }
}
