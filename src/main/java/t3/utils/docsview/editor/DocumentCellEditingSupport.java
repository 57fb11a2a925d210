/*
 * Lets a user rename a field in a document tree by editing its cell. canEdit decides which
 * elements qualify, getValue seeds the editor with the field's current name, and setValue hands
 * the new name to the DocumentViewer, which performs the rename.
 */
package t3.utils.docsview.editor;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Editing support for renaming document fields in place.
 */
public class DocumentCellEditingSupport extends t3.utils.widgets.EditingSupportBase {

    private final app.utils.docsview.DocumentViewer viewer;

    public DocumentCellEditingSupport(app.utils.docsview.DocumentViewer viewer) {
    	super(viewer.getColumnViewer());
        this.viewer = viewer;
    }


    /**
     * Checks run in this order, and the first failing one refuses the edit: feature flag,
     * read-only viewer, whole documents, non-field elements, a nested field named like its
     * parent's display name, computed fields, and special fields.
     */
    @Override
    protected boolean canEdit(Object element) {
        if (!AppInfo.hasFeature(AppFeature.IN_PLACE_EDITING)) {
            return false;
        }
        if (viewer.isReadOnly()) {
            return false;
        }
        if (element instanceof app.utils.document.Document2) {
            return false;
        }
        if (!(element instanceof app.utils.document.DocumentField)) {
            return false;
        }
        app.utils.document.DocumentField field = (app.utils.document.DocumentField) element;
        // A nested field with no parent, or whose name differs from the parent's display name,
        // falls through to the checks that follow.
        if (field.isNested()) {
            if (field.getParentField() != null
                    && field.getName().equals(field.getParentField().getDisplayName())) {
                // a nested field carrying its parent's name is not renamable
                return false;
            }
        }
        if (field.isComputed()) {
            return false;
        }
        if (field.isSpecial()) {
            return false;
        }
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        // Returning null for a non-field element leaves the editor without a starting value.
        if (element == null || !(element instanceof app.utils.document.DocumentField)) {
            return null;
        }
        return ((app.utils.document.DocumentField) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element == null || !(element instanceof app.utils.document.DocumentField)) {
            return;
        }
        // Non-String values are dropped, so the field keeps its name.
        if (value == null || !(value instanceof String)) {
            return;
        }
        String text = (String) value;
        // An empty name is ignored and the old name stays. A whitespace-only name such as " " is
        // still passed on, because nothing trims it.
        if (text.isEmpty()) {
            return;
        }
        viewer.renameField((app.utils.document.DocumentField) element, text);
    }
}
