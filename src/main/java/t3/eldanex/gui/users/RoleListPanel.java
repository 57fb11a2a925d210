package t3.eldanex.gui.users;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The left side of the role editor: the database whose roles are listed, and the list of their
 * names; picking a name opens that role in the editor.
 */
class RoleListPanel extends Composite {

    final RoleEditor editor;
    final Text databaseText;
    final List list;

    RoleListPanel(Composite parent, RoleEditor editor, String database) {
        super(parent, SWT.NONE);
        this.editor = editor;
        setLayout(new GridLayout(2, false));
        new Label(this, SWT.NONE).setText("Database:");
        databaseText = new Text(this, SWT.BORDER);
        // Set before RoleCache adds its listener, so no read starts here; RoleEditor calls show
        // itself.
        databaseText.setText(database);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // SINGLE, so one role opens at a time.
        list = new List(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        listData.widthHint = 220;
        list.setLayoutData(listData);
        list.addSelectionListener(new ListSelectionHandler(this));
    }

    void openRole(String role) {
        // A name not cached for the typed database gives null, which starts a new role.
        editor.edit(editor.cache.find(role));
    }
}
