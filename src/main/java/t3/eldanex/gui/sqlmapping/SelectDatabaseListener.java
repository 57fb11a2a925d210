package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Link of the mapping editor: asks for the SQL database the unit's tables go to.
 */
class SelectDatabaseListener extends MouseAdapter {
    final TableEditor owner;

    SelectDatabaseListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Runs on mouse release; the click target is read from the editor each time, not kept.
        owner.clickHandler.handle(owner.clickTarget);
    }
}
