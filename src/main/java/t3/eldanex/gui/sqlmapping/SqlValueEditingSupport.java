/*
 * Edits one table column whose meaning follows the job's mode: the target database when exporting
 * to a server, otherwise the target file path. The mode is read on every get and set.
 */
package t3.eldanex.gui.sqlmapping;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import app.utils.sqlexport.ExportUnit;
import t3.utils.widgets.EditingSupportBase;

class SqlValueEditingSupport extends EditingSupportBase {
    final MigrationTabView owner;


    SqlValueEditingSupport(MigrationTabView owner, TableViewer viewer) {
        super(viewer);

        this.owner = owner;

    }

    @Override
    protected void setValue(Object element, Object value) {

        ExportUnit unit = (ExportUnit) element;

        // String.valueOf turns a null value into the text "null".
        final String sv = String.valueOf(value);

        if (owner.job.isExportToServer()) {
            unit.setTargetDatabase(sv);
        } else {
            unit.setTargetFilePath(sv);
        }

        owner.onChange();

        //
        // Update the underlying model
        owner.unitViewer.update(unit, null);

    }

    @Override
    protected Object getValue(Object element) {

        ExportUnit unit = (ExportUnit) element;

        // trimToEmpty shows a null field as empty and strips outer spaces, so "  db1 " is edited
        // as "db1".
        return owner.job.isExportToServer() ? StringUtils.trimToEmpty(unit.getTargetDatabase())
                : StringUtils.trimToEmpty(unit.getTargetFilePath());

    }

}
