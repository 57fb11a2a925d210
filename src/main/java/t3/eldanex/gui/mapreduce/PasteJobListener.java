package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtils;
import app.utils.gui.FocusTarget;

/**
 * The paste button: loads a job from the script on the clipboard.
 */
class PasteJobListener extends SelectionAdapter {
    final MapReduceTab owner;

    PasteJobListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusTarget.TOP_LEVEL_TAB;
        String text = ClipboardUtils.getClipboardText();
        if (text == null || text.trim().isEmpty()) {
            owner.showError("The clipboard holds no map-reduce job");
            return;
        }
        try {
            if (owner.loadState(null, text)) {
                owner.setModified(true);
            }
        } catch (Exception ex) {
            Logger.error(ex);
            owner.showError(ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }
    }
}
