package app.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The saved tasks and task folders as a tree table: name, kind, schedule and next run. Tasks are
 * moved into folders by dragging them.
 */
public class TaskTable {

    /**
     * Shown beside schedules that don't run because the licence lacks task scheduling.
     */
    static final Image LOCK_IMAGE = IconManager.getIcon(IconKey.LockLocked);

    private final TreeViewer viewer;
    private TreeViewerColumn nameColumn;

    /**
     * The tasks being dragged, set while a drag is under way.
     */
    List draggedTasks;

    public TaskTable(Composite parent) {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return TaskManager.getInstance().childrenOf(null).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return TaskManager.getInstance().childrenOf(((TaskHandle) parent).getId()).toArray();
            }

            @Override
            public Object getParent(Object element) {
                TaskHandle t = (TaskHandle) element;
                return t.getFolderId() == null ? null : TaskManager.getInstance().findTask(t.getFolderId(), null);
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((TaskHandle) element).isFolder() && !TaskManager.getInstance()
                        .childrenOf(((TaskHandle) element).getId()).isEmpty();
            }
        });
        nameColumn = addColumn("Name", 260, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TaskHandle) element).getName();
            }

            @Override
            public Image getImage(Object element) {
                IconKey icon = ((TaskHandle) element).getIcon();
                return icon == null ? null : IconManager.getIcon(icon);
            }
        });
        addColumn("Type", 180, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TaskHandle) element).isFolder() ? "" : ((TaskHandle) element).getDescription();
            }
        });
        addColumn("Schedule", 320, new TaskLabelProvider());
        addColumn("Next run", 160, new InstantLabelProvider());
        setSorted(true);

        Transfer[] transfers = {TextTransfer.getInstance()};
        viewer.addDragSupport(DND.DROP_MOVE, transfers, new TaskDragListener(this));
        viewer.addDropSupport(DND.DROP_MOVE, transfers, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                TaskHandle target = event.item instanceof TreeItem ? (TaskHandle) event.item.getData() : null;
                moveDraggedTasks(target);
            }
        });
        viewer.setInput(TaskManager.getInstance());
    }

    private TreeViewerColumn addColumn(String title, int width, ColumnLabelProvider labels) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labels);
        return column;
    }

    /**
     * Lets the names be edited in place through the given editing support, started by Rename
     * (F2) only: a click selects a folder and a double-click expands it.
     */
    public void setNameEditing(EditingSupport editing) {
        nameColumn.setEditingSupport(editing);
        TreeViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                return event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
            }
        }, ColumnViewerEditor.DEFAULT);
    }

    /**
     * Puts the dragged tasks into the folder of the drop target (the target itself if it is a
     * folder, the top of the tree without target). A folder isn't put into itself or one of its
     * subfolders.
     */
    void moveDraggedTasks(TaskHandle target) {
        if (draggedTasks == null) {
            return;
        }
        java.util.UUID folderId = target == null ? null : target.isFolder() ? target.getId() : target.getFolderId();
        for (Object o : draggedTasks) {
            TaskHandle task = (TaskHandle) o;
            if (!isInside(folderId, task.getId())) {
                task.setFolderId(folderId);
                TaskManager.getInstance().save(task);
            }
        }
        viewer.refresh();
    }

    /**
     * @return Whether the folder with the given id is the given ancestor or lies somewhere below it
     */
    private static boolean isInside(java.util.UUID folderId, java.util.UUID ancestorId) {
        java.util.UUID id = folderId;
        while (id != null) {
            if (id.equals(ancestorId)) {
                return true;
            }
            TaskHandle folder = TaskManager.getInstance().findTask(id, null);
            id = folder == null ? null : folder.getFolderId();
        }
        return false;
    }

    /**
     * @param sorted {@code true} to list folders first, then by name; {@code false} for the saved
     * order
     */
    public void setSorted(boolean sorted) {
        viewer.setComparator(!sorted ? null : new ViewerComparator() {
            @Override
            public int compare(org.eclipse.jface.viewers.Viewer v, Object a, Object b) {
                return Comparator.comparing((TaskHandle t) -> !t.isFolder())
                        .thenComparing(t -> String.valueOf(t.getName()), String.CASE_INSENSITIVE_ORDER)
                        .compare((TaskHandle) a, (TaskHandle) b);
            }
        });
    }

    public boolean isSorted() {
        return viewer.getComparator() != null;
    }

    /**
     * @return The selected tasks and folders
     */
    public List getSelectedTasks() {
        return new ArrayList(((IStructuredSelection) viewer.getSelection()).toList());
    }

    public TreeViewer getViewer() {
        return viewer;
    }
}
