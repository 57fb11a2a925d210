package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Link of the mapping editor with no SQL connection: opens the SQL connections to choose one.
 */
class ChooseConnectionListener extends MouseAdapter {
    final TableEditor owner;

    ChooseConnectionListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.connectionProvider.chooseTargetConnection();
    }
}
