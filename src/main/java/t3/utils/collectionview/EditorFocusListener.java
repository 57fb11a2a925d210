/*
 * When an editor gains focus, makes its owning collection view the active one and records the
 * top-level tab as the focus target.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class EditorFocusListener extends FocusAdapter {

    final CollectionViewBase owner;

    EditorFocusListener(CollectionViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.activate();
        owner.focusTarget = FocusTarget.TOP_LEVEL_TAB;
    }
}
