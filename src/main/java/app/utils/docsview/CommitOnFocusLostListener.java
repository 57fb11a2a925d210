/*
 * When the attached control loses focus, resets the view and then commits the pending edit,
 * passing true to commitEdit.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class CommitOnFocusLostListener extends FocusAdapter {
    final BaseDocsView view;
    CommitOnFocusLostListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void focusLost(FocusEvent e) {
        view.reset();
        view.commitEdit(true);
    }
}
