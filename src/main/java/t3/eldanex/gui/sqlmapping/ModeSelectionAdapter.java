/*
 * Maps the preview mode combo's selected index to a PreviewPanel view: 0 shows the summary, 1 the
 * details, 2 a sample.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import org.eclipse.swt.widgets.Combo;

class ModeSelectionAdapter extends SelectionAdapter {
    final PreviewPanel owner;
    final Combo modeCombo;

    ModeSelectionAdapter(PreviewPanel previewPanel, Combo modeCombo) {
        this.owner = previewPanel;
        this.modeCombo = modeCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        switch (this.modeCombo.getSelectionIndex()) {
        case 0:
            this.owner.showSummary();
            break;

        case 1:
            this.owner.showDetails();
            break;

        case 2:
            this.owner.showSample();
            break;

        // Any other index, including -1 when nothing is selected, leaves the current view
        // unchanged.
        default:
            break;
        }
    }
}
