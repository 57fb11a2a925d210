package t3.utils.export.gui.wizard;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.export.format.ExportUnit;

/**
 * The overview row of one export unit: its source, the target it is linked to and the number of
 * documents it exports.
 */
public class ExportQueryItem extends ExportEntry {

    private final ExportUnit exportUnit;
    private final int count;

    public ExportQueryItem(ExportUnit exportUnit, int count) {
        // The unit's source node becomes this row's node, with no child rows.
        super(exportUnit.getSource(), null);
        this.exportUnit = exportUnit;
        this.count = count;
    }

    public ExportUnit getExportUnit() {
        return exportUnit;
    }

    public int getCount() {
        return count;
    }

    @Override
    public StyledString getStyledLink() {
        // A unit with no target shows an empty link, like a plain source row.
        return exportUnit.getTarget() == null ? new StyledString() : exportUnit.getTarget().getStyledDisplayText();
    }
}
