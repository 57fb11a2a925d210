package t3.utils.gui.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.Category;
import t3.utils.shortcut.KeyCombination;
import t3.utils.shortcut.ShortcutMap;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Preference page for the keyboard shortcuts: the actions by category with their key
 * combinations. A combination typed into the shortcut field replaces the selected action's; a
 * category's button resets its actions to the defaults. OK stores the user's shortcuts in the
 * settings and puts them in force.
 */
public class ShortcutsPage extends PreferencePanel {

    /** Puts an action back on its default combinations in the edited bindings. */
    final class ShortcutResetter {
        void update(ActionId actionId) {
            edited.resetCombos(actionId);
        }
    }

    final ShortcutResetter shortcuts = new ShortcutResetter();
    private final ShortcutMap edited = ActionId.getShortcutMap().copy();
    private TreeViewer viewer;
    private Button resetButton;
    private Text keyField;

    public ShortcutsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.create().columns(2).margins(10, 0).spacing(10, 5).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        viewer = new TreeViewer(container, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, true).build());
        addColumn("Action", 300, element -> element instanceof Category ? ((Category) element).getDisplayString()
                : ((ActionId) element).getDescription());
        addColumn("Shortcut", 160, element -> element instanceof ActionId ? edited.getCombos((ActionId) element).stream()
                .map(KeyCombination::format).reduce((a, b) -> a + ", " + b).orElse("") : "");
        viewer.setContentProvider(new CategoryContentProvider());
        viewer.setInput(Arrays.stream(Category.values()).filter(c -> c.getParent() == null).toArray());

        new Label(container, SWT.NONE).setText("Shortcut (type the keys):");
        keyField = new Text(container, SWT.BORDER | SWT.READ_ONLY);
        keyField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        keyField.addListener(SWT.KeyDown, event -> {
            ActionId action = selectedAction();
            event.doit = false;
            if (action == null || isModifier(event.keyCode)) {
                return;
            }
            KeyCombination combo = KeyCombination.ofStateAndKey(event.stateMask & SWT.MODIFIER_MASK, event.keyCode);
            edited.clearCombos(action);
            edited.addCombo(action, combo);
            keyField.setText(combo.format());
            viewer.refresh();
        });

        resetButton = new Button(container, SWT.PUSH);
        resetButton.setText("Reset category to defaults");
        resetButton.setEnabled(false);
        viewer.addSelectionChangedListener(e -> {
            Object selected = ((IStructuredSelection) e.getSelection()).getFirstElement();
            keyField.setText(selected instanceof ActionId ? ((ActionId) selected).formatFirstKeyCombination() : "");
            resetButton.setEnabled(selected instanceof Category);
            for (var listener : resetButton.getListeners(SWT.Selection)) {
                resetButton.removeListener(SWT.Selection, listener);
            }
            if (selected instanceof Category) {
                resetButton.addSelectionListener(new CategoryActionListener(this, selected, viewer));
            }
        });
    }

    private static boolean isModifier(int keyCode) {
        return (keyCode & SWT.MODIFIER_MASK) != 0;
    }

    private ActionId selectedAction() {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        return selected instanceof ActionId ? (ActionId) selected : null;
    }

    private void addColumn(String title, int width, java.util.function.Function<Object, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply(element);
            }
        });
    }

    @Override
    protected void apply() {
        AppSettings.getInstance().setShortcuts(edited.toSerializableMap());
        ActionId.getShortcutMap().loadBindings(edited.toSerializableMap());
    }

    /** Categories hold their sub-categories and then their own actions. */
    private static final class CategoryContentProvider extends ArrayContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getChildren(Object parentElement) {
            if (!(parentElement instanceof Category)) {
                return new Object[0];
            }
            Category category = (Category) parentElement;
            List<Object> children = new ArrayList<>();
            Arrays.stream(Category.values()).filter(c -> c.getParent() == category).forEach(children::add);
            Arrays.stream(ActionId.values()).filter(a -> a.getCategory() == category).forEach(children::add);
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof ActionId) {
                return ((ActionId) element).getCategory();
            }
            return element instanceof Category ? ((Category) element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }
    }
}
