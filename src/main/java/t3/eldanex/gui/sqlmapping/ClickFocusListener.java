/*
 * On mouse release, passes the owner's click target to its click handler, then forces keyboard
 * focus onto the given composite rather than any of its children.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

class ClickFocusListener extends MouseAdapter {
    final TableEditor owner;
    final Composite focusTarget;

    ClickFocusListener(TableEditor owner, Composite focusTarget) {
        this.owner = owner;
        this.focusTarget = focusTarget;
    }

    @Override
    public void mouseUp(MouseEvent e) {

        owner.clickHandler.handle(owner.clickTarget);
        focusTarget.forceFocus();

    }
}
