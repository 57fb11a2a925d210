package t3.eldanex.gui.trees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.access.Privilege;
import t3.utils.users.model.ActionType;

/**
 * The privileges of a role as a tree (each privilege's resource with its actions below), with
 * Edit (the selected privilege's actions) and Delete (the selected privileges). The shown list is
 * the role's own, so changes go to the role; the change callback runs after each.
 */
public class PrivilegeTreePanel extends Composite {

    final TreeViewer treeViewer;
    final Button editButton;
    final Button deleteButton;
    final ViewMode viewMode;
    private final Runnable onChange;
    private List<Privilege> privileges = new ArrayList<>();

    public PrivilegeTreePanel(Composite parent, ViewMode viewMode, Runnable onChange) {
        super(parent, SWT.NONE);
        this.viewMode = viewMode;
        this.onChange = onChange;
        setLayout(new GridLayout(2, false));
        treeViewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        treeViewer.setContentProvider(new PrivilegeTreeContentProvider());
        treeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof Privilege ? ((Privilege) element).getSelector().toShortString()
                        : ((ActionType) element).getName();
            }
        });
        editButton = button("Edit");
        editButton.addListener(SWT.Selection, e -> openSelected());
        deleteButton = button("Delete");
        deleteButton.addListener(SWT.Selection, e -> deleteSelected());
        treeViewer.addSelectionChangedListener(new SelectionEnabler(this));
        treeViewer.getTree().addMouseListener(new DoubleClickHandler(this));
    }

    private Button button(String text) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.setEnabled(false);
        button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        return button;
    }

    /** Shows the privileges of this list, which Edit and Delete change. */
    public void setInput(List<Privilege> privileges) {
        this.privileges = privileges;
        treeViewer.setInput(privileges);
        treeViewer.expandAll();
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private List<Object> selected() {
        return ((IStructuredSelection) treeViewer.getSelection()).toList();
    }

    /** Edits the actions of the selected privilege, as a comma-separated list. */
    void openSelected() {
        Privilege privilege = (Privilege) selected().get(0);
        String actions = ((List<?>) privilege.getItems()).stream().map(a -> ((ActionType) a).getName())
                .collect(Collectors.joining(", "));
        InputDialog dialog = new InputDialog(getShell(), "Edit Privilege",
                "Actions on " + privilege.getSelector().toShortString() + " (comma separated):", actions,
                text -> text.isBlank() ? "Enter at least one action" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        privilege.setItems(Arrays.stream(dialog.getValue().split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(ActionType::new).collect(Collectors.toCollection(ArrayList::new)));
        changed();
    }

    private void deleteSelected() {
        privileges.removeAll(selected());
        changed();
    }

    private void changed() {
        treeViewer.refresh();
        treeViewer.expandAll();
        onChange.run();
    }
}
