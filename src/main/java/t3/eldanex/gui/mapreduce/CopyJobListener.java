package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtils;
import app.utils.gui.FocusTarget;

/**
 * The copy button: puts the job, as a script, on the clipboard.
 */
class CopyJobListener extends SelectionAdapter {
    final MapReduceTab owner;

    CopyJobListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusTarget.TOP_LEVEL_TAB;
        try {
            ClipboardUtils.copyText(owner.buildJobOptions());
        } catch (Exception ex) {
            Logger.error(ex);
            owner.showError(ex.toString());
        }
    }
}
