package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.access.PrivilegeEntry;

/**
 * The roles that the edited role inherits, as a tree (each with the roles it inherits in turn, as
 * far as they are loaded). Its context menu edits, copies, pastes and removes inherited roles.
 */
class RoleTreeView {

    /** Roles copied from any role tree, to be pasted into another. */
    static final List<PrivilegeEntry> clipboard = new ArrayList<>();

    final RoleEditor editor;
    final TreeViewer treeViewer;
    /** The viewer whose selection the menu acts on. */
    final StructuredViewer selectionViewer;

    RoleTreeView(Composite parent, RoleEditor editor) {
        this.editor = editor;
        treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        selectionViewer = treeViewer;
        treeViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The top level holds the roles the edited role inherits directly.
                return ((PrivilegeEntry) input).getChildren().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                PrivilegeEntry role = (PrivilegeEntry) element;
                // Deeper levels come from the cache by name and database, so a role of a database
                // not read yet shows no children.
                PrivilegeEntry loaded = editor.cache.find(role.getName(), role.getDatabase());
                return loaded == null ? new Object[0] : loaded.getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                // Parents are not tracked, and JFace accepts null here.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Asks the cache, so expand arrows show what was loaded at the last refresh.
                return getChildren(element).length > 0;
            }
        });
        treeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                PrivilegeEntry role = (PrivilegeEntry) element;
                return role.getName() + "@" + role.getDatabase();
            }
        });
        treeViewer.addDoubleClickListener(e -> edit());
        Menu menu = new Menu(treeViewer.getTree());
        treeViewer.getTree().setMenu(menu);
        menu.addMenuListener(new ContextMenuListener(this, menu));
    }

    void setInput(PrivilegeEntry role) {
        treeViewer.setInput(role);
    }

    List<PrivilegeEntry> selected() {
        List<PrivilegeEntry> roles = new ArrayList<>();
        // The selection can hold nested roles, not only direct ones.
        for (Object role : ((IStructuredSelection) selectionViewer.getSelection()).toList()) {
            roles.add((PrivilegeEntry) role);
        }
        return roles;
    }

    /**
     * @return "Edit role@db" for one selected role, else empty
     */
    String getEditText() {
        List<PrivilegeEntry> roles = selected();
        return roles.size() == 1 ? "Edit " + roles.get(0).getName() + "@" + roles.get(0).getDatabase() : "";
    }

    boolean canCopy() {
        return !selected().isEmpty();
    }

    /** Only roles that the edited role inherits directly can be removed from it. */
    boolean canRemove() {
        List<PrivilegeEntry> roles = selected();
        PrivilegeEntry edited = editor.edited;
        // Every selected role must be a direct child, so one nested role disables Remove for the
        // whole selection.
        return !roles.isEmpty() && roles.stream().allMatch(edited::hasChild);
    }

    /** Opens the one selected role; one of a database not listed yet lists that database first. */
    void edit() {
        List<PrivilegeEntry> roles = selected();
        if (roles.size() != 1) {
            return;
        }
        PrivilegeEntry role = roles.get(0);
        PrivilegeEntry loaded = editor.cache.find(role.getName(), role.getDatabase());
        // Setting the text makes the cache show or read that database.
        editor.listPanel.databaseText.setText(role.getDatabase());
        // A role that isn't cached yet isn't opened here; the read started above lists it, to be
        // picked again.
        if (loaded != null) {
            editor.edit(loaded);
        }
    }

    void copy() {
        clipboard.clear();
        for (PrivilegeEntry role : selected()) {
            // Only the name and database are copied; inherited roles and privileges stay behind.
            clipboard.add(new PrivilegeEntry(role.getName(), role.getDatabase()));
        }
    }

    /** Adds the copied roles to those the edited role inherits (saved by Apply). */
    void paste() {
        List<PrivilegeEntry> roles = new ArrayList<>();
        for (PrivilegeEntry role : clipboard) {
            // Fresh entries on each paste, so pasting twice never shares an entry between roles.
            roles.add(new PrivilegeEntry(role.getName(), role.getDatabase()));
        }
        editor.edited.addChildren(roles);
        treeViewer.refresh();
    }

    /** Removes the selected roles from those the edited role inherits (saved by Apply). */
    void remove() {
        // selected() may hold nested roles; canRemove keeps the menu item from offering them.
        editor.edited.removeChildren(selected());
        treeViewer.refresh();
    }
}
