package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.mongodb.query.Projection;

/**
 * A field name dropped on a projection row's name combo becomes the row's field; the combo is
 * highlighted while something is dragged over it.
 */
class DropFieldListener extends DropTargetAdapter {

    final ProjectionFieldEditor row;
    final Color originalBGColor;
    final Color originalFGColor;
    final Projection projection;

    DropFieldListener(ProjectionFieldEditor row, Color originalBGColor, Color originalFGColor, Projection projection) {
        this.row = row;
        this.originalBGColor = originalBGColor;
        this.originalFGColor = originalFGColor;
        this.projection = projection;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        row.fieldNameCombo.setBackground(row.getDisplay().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_SELECTION));
        row.fieldNameCombo.setForeground(row.getDisplay().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_SELECTION_TEXT));
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        restoreColors();
    }

    @Override
    public void drop(DropTargetEvent event) {
        restoreColors();
        if (event.data instanceof String && FieldDragListener.dragged == null) {
            row.setFieldName((String) event.data);
        }
    }

    private void restoreColors() {
        row.fieldNameCombo.setBackground(originalBGColor);
        row.fieldNameCombo.setForeground(originalFGColor);
    }
}
