package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.ColumnMapping;
import utils.sqlexport.mongomappings.MongoMapping;
import veltavio.tosql.SqlType;

/**
 * Mapping panel of "column": the field is written to one column; sets the column's name and SQL
 * type (the type is kept per SQL dialect, so it is offered once the mapping belongs to a table).
 */
class PrimitivePanel extends ChatPanel {

    private final Text columnText;
    private final Combo typeCombo;

    PrimitivePanel(Composite parent) {
        super(parent);
        columnText = addText("Column:", name -> column().setRequestedColumnName(name.isEmpty() ? null : name));
        Label typeLabel = new Label(this, SWT.NONE);
        typeLabel.setText("SQL type:");
        FormHelper.applyLabelStyle(typeLabel);
        typeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        FormHelper.applyControlStyle(typeCombo);
        for (SqlType type : SqlType.values()) {
            typeCombo.add(type.name());
        }
        typeCombo.addSelectionListener(new PrimitiveSelectionAdapter(this));
    }

    private ColumnMapping column() {
        return (ColumnMapping) mapping;
    }

    @Override
    void show(MongoMapping shown) {
        ColumnMapping column = (ColumnMapping) shown;
        columnText.setText(column.getRequestedColumnName() == null ? "" : column.getRequestedColumnName());
        boolean typed = column.getTableMapping() != null && column.getTypeObject() != null;
        typeCombo.setEnabled(typed);
        typeCombo.select(typed ? column.getTypeObject().getTypeObject().getSqlType().ordinal()
                : column.getRecommendedSqlType().ordinal());
    }

    /** Sets the chosen SQL type on the column. */
    void updateFromSelection() {
        int index = typeCombo.getSelectionIndex();
        if (showing || index < 0 || !typeCombo.isEnabled()) {
            return;
        }
        column().setRequestedSqlType(SqlType.values()[index]);
    }
}
