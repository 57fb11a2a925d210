/*
 * When selected, opens a legend dialog over the conflict-resolution dialog's shell that explains
 * five diff modes: no difference, differing, matching fields, source only and target only.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.DiffMode;
import t3.compare.ui.LegendDialog;

class LegendListener extends SelectionAdapter {
    final ResolveConflictsDialog dialog;

    LegendListener(ResolveConflictsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        LegendDialog legendDialog = new LegendDialog(dialog.getShell(),
                "Legend",
                DiffMode.NO_DIFF,
                DiffMode.DIFFERING,
                DiffMode.MATCH_FIELDS,
                DiffMode.SOURCE_ONLY,
                DiffMode.TARGET_ONLY);
        legendDialog.open();
    }
}
