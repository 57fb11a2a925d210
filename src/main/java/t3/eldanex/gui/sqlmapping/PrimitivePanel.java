package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.SqlObjectDefinition;
import app.utils.sqlexport.SqlTypeRegistry;
import utils.sqlexport.mongomappings.ColumnMapping;
import utils.sqlexport.mongomappings.MongoMapping;
import veltavio.tosql.SqlType;

/**
 * Mapping panel of "column": the field is written to one column; sets the column's name and SQL
 * type (the type is kept per SQL dialect, so it is offered once the mapping belongs to a table):
 * the dialect's default type of an SQL type, shared by the columns given it, or one of the
 * dialect's custom types ({@link MappingsEditor}).
 */
class PrimitivePanel extends MappingPanel {

    private final Text columnText;
    private final Combo typeCombo;
    /** The type object of each of the combo's items; all null while the column has no table. */
    private final List<SqlObjectDefinition> choices = new ArrayList<>();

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
        SqlTypeRegistry registry = typed ? (SqlTypeRegistry) column.getFormatMap()
                .get(column.getTableMapping().getSchema().getNameGenerator().getFormat()) : null;
        typeCombo.removeAll();
        choices.clear();
        for (SqlType type : SqlType.values()) {
            typeCombo.add(type.name());
            choices.add(registry == null ? null : registry.getDefaultObject(type));
        }
        if (registry != null) {
            for (SqlObjectDefinition custom : registry.getCustomObjects()) {
                typeCombo.add("Custom " + (choices.size() - SqlType.values().length + 1) + ": " + custom.getTypeObject());
                choices.add(custom);
            }
        }
        typeCombo.setEnabled(registry != null);
        int index = registry == null ? -1 : choices.indexOf(column.getTypeObject());
        typeCombo.select(index >= 0 ? index : typed ? column.getTypeObject().getTypeObject().getSqlType().ordinal()
                : column.getRecommendedSqlType().ordinal());
    }

    /**
     * Gives the column the chosen type object (setting the SQL type of the column's own object would
     * change every column that shares the dialect's default object).
     */
    void updateFromSelection() {
        int index = typeCombo.getSelectionIndex();
        if (showing || index < 0 || !typeCombo.isEnabled()) {
            return;
        }
        column().setTypeObject(choices.get(index));
    }
}
