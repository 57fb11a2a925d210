package t3.eldanex.gui.users;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The button row of the role editor: refresh, new role, drop role and apply.
 */
class RolePanel extends Composite {

    final RoleEditor panel;

    RolePanel(Composite parent, RoleEditor panel) {
        super(parent, SWT.NONE);
        this.panel = panel;
        // Four columns, one per button, keep the buttons in a single row.
        setLayout(new GridLayout(4, false));
        button("Refresh", new ReloadSelectionListener(this));
        // The new role takes the database typed in the list panel at the time of the click.
        button("New role", SelectionListener.widgetSelectedAdapter(e -> panel.edit(null)));
        button("Drop role", SelectionListener.widgetSelectedAdapter(e -> panel.dropEdited()));
        button("Apply", new ApplyListener(panel));
    }

    private void button(String text, SelectionListener listener) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(listener);
    }
}
