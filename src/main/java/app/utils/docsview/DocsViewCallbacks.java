/*
 * Declares the hooks a documents view answers. These cover node expand and collapse for documents,
 * object fields and array fields, and value, type and node changes. They also cover row, column,
 * sort and filter events, clipboard copy, status and toolbar updates, and capability queries. Many
 * hooks have empty or fixed defaults, so implementers override only what they support; inline
 * editing and paging report false unless overridden.
 */
package app.utils.docsview;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.capture.CaptureFlags;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public interface DocsViewCallbacks extends WritableCheck {
    CaptureFlags getCaptureFlags();

    void onNodeExpanded(Document2 d, TreeViewer v);
    void onNodeExpanded(ObjectField o, TreeViewer v);
    void onNodeExpanded(ArrayField a, TreeViewer v);
    void onNodeCollapsed(Document2 d, TreeViewer v);
    void onNodeCollapsed(ObjectField o, TreeViewer v);
    void onNodeCollapsed(ArrayField a, TreeViewer v);

    void onValueChanged(DocumentField majorField, List path, int count, String objectIdText, FieldType type, Object newValue, UpdateScope scope);

    /**
     * Both capture hooks default to doing nothing, so a view without capture support ignores value
     * and type changes at this point.
     */
    default void captureValueChange(final DocumentField df, final List path, final int count, final String newName, final FieldType type, final Object newValue, final UpdateScope scope, final CaptureFlags flags) {}

    default void captureTypeChange(final DocumentField df, final FieldType type, final Object newValue, final CaptureFlags flags) {}

    void onNodeChanged(DocumentField changedField, String selectedNode);
    void refresh();
    void onSelectionCleared();
    default void onFocusGained() {}
    void onRowAdded();
    void onRowRemoved();
    void onColumnChanged();
    void onColumnAdded();
    void onSortChanged();
    void onFilterChanged();
    void onCopy(FieldCopyMode mode);
    void showSelected();
    void onExpanded();
    void onCollapsed();
    default void setReadOnly(boolean readOnly) {}
    default void setEditable(boolean enabled) {}
    default void setWritable(boolean writable) {}
    void onDataChanged();
    void onRefresh();
    /**
     * By default a resize just triggers onRefresh, so width and height are unused unless an
     * implementer overrides this.
     */
    default void onResize(final int width, final int height) {
        this.onRefresh();
    }
    void onClear();
    void onScroll();
    void onDispose();

    /** Whether the view has something to drag (a selection). */
    default boolean isDragMode() {
        return false;
    }

    /** Turns the drag mode on or off (selects the node under the mouse, or clears the selection). */
    default void toggleDragMode() {
    }
    void updateStatus();
    
    void updateToolbarState();

    /**
     * The no-argument capability checks call their boolean overloads with true, so overriding an
     * overload changes both forms.
     */
    default boolean canExpand() {
        return canExpand(true);
    }
    
    boolean canExpand(boolean expand);

    default boolean canCollapse() {
        return canCollapse(true);
    }

    boolean canCollapse(boolean collapse);

    default boolean canEdit() {
        return canEdit(true);
    }

    boolean canEdit(boolean userTriggered);

    boolean hasPendingChanges();

    default boolean supportsInlineEdit() {
        return false;
    }

    default boolean supportsPaging() {
        return false;
    }

    default void onViewActivated() {
    }
}
