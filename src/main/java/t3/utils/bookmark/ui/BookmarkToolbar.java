package t3.utils.bookmark.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The toolbar over a list of saved queries: edit, load, delete and add, named after the kind of
 * query the list holds.
 */
public class BookmarkToolbar {

    private final ToolItem editItem;
    private final ToolItem loadItem;
    private final ToolItem deleteItem;

    public BookmarkToolbar(Composite parent, QueryTabType tabType, QueryContext context, Consumer onEdit,
            Consumer onLoad, Consumer onDelete, Consumer onAdd) {
        String kind = QueryContext.getQueryType(context).getDisplayName();
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        editItem = item(toolBar, IconKey.Edit, "Edit " + kind);
        editItem.addSelectionListener(new ButtonSelectionAdapter(this, onEdit));
        loadItem = item(toolBar, IconKey.Run, "Load " + kind);
        loadItem.addSelectionListener(new LoadButtonSelectionAdapter(this, onLoad));
        deleteItem = item(toolBar, IconKey.Delete, "Delete");
        deleteItem.addSelectionListener(new DeleteButtonSelectionAdapter(this, onDelete));
        if (tabType == QueryTabType.BOOKMARK) {
            ToolItem addItem = item(toolBar, IconKey.Add, "Add " + kind);
            addItem.addSelectionListener(new ButtonSelectionAdapter(this, onAdd));
        }
        setEditEnabled(false);
        setLoadEnabled(false);
        setDeleteEnabled(false);
    }

    private static ToolItem item(ToolBar toolBar, IconKey icon, String text) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconManager.getIcon(icon));
        item.setText(TextUtils.capitalize(text));
        return item;
    }

    public void setEditEnabled(boolean enabled) {
        editItem.setEnabled(enabled);
    }

    public void setLoadEnabled(boolean enabled) {
        loadItem.setEnabled(enabled);
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteItem.setEnabled(enabled);
    }
}
