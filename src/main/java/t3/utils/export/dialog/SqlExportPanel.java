package t3.utils.export.dialog;

import java.io.StringWriter;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.docexport.core.query.spec.SqlQuerySpec;
import t3.utils.editor.CodeFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.format.SqlExportUnit;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Panel to configure an export to an SQL script of INSERT statements: the table name (primary
 * value) and schema (secondary value), each taken from the source unless set here.
 */
public class SqlExportPanel extends ExportEditor {

    final SqlExportUnit exportUnit;
    Button primaryTextCheckbox;
    Text primaryText;
    Button secondaryTextCheckbox;
    Text secondaryText;

    public SqlExportPanel(Composite parent, SqlExportUnit format, Runnable runExport, Runnable updateSource, Function getMappings,
            Supplier getSource, Supplier getSourceType, Consumer handleSourceChange) {
        super(parent, SWT.NONE, runExport, updateSource, getMappings, getSource, CodeFormat.SQL, getSourceType, handleSourceChange);
        this.exportUnit = format;
        initialize();
    }

    @Override
    protected void createContents(Composite parent) {
        createSourceSection(parent, exportUnit);
        createTargetSection(parent);
        addSeparator(parent);

        addTitle(parent, "SQL options");
        Composite grid = new Composite(parent, SWT.NONE);
        grid.setLayout(LayoutFactory.create().margins(0, 0).columns(2).equalWidth(false).build());
        primaryTextCheckbox = new Button(grid, SWT.CHECK);
        primaryTextCheckbox.setText("Table name:");
        primaryText = new Text(grid, SWT.BORDER);
        primaryText.setLayoutData(GridDataBuilder.create().hint(200, SWT.DEFAULT).build());
        secondaryTextCheckbox = new Button(grid, SWT.CHECK);
        secondaryTextCheckbox.setText("Schema:");
        secondaryText = new Text(grid, SWT.BORDER);
        secondaryText.setLayoutData(GridDataBuilder.create().hint(200, SWT.DEFAULT).build());

        String primary = exportUnit.getSqlOptions().primaryValue;
        primaryTextCheckbox.setSelection(primary != null);
        primaryText.setText(primary == null ? exportUnit.getSource().getCollectionName() : primary);
        primaryText.setEnabled(primary != null);
        String secondary = exportUnit.getSqlOptions().secondaryValue;
        secondaryTextCheckbox.setSelection(secondary != null);
        secondaryText.setText(secondary == null ? "" : secondary);
        secondaryText.setEnabled(secondary != null);
        primaryTextCheckbox.addSelectionListener(new PrimaryTextToggleListener(this));
        secondaryTextCheckbox.addSelectionListener(new SecondaryTextToggleListener(this));
        primaryText.addListener(SWT.Modify, e -> {
            exportUnit.getSqlOptions().primaryValue = primaryText.getText();
            applyOptions();
            changeCallback.run();
        });
        secondaryText.addListener(SWT.Modify, e -> {
            exportUnit.getSqlOptions().secondaryValue = secondaryText.getText();
            applyOptions();
            changeCallback.run();
        });

        addSeparator(parent);
        createPreviewSection(parent);
        parent.layout();
    }

    @Override
    public ExportUnit getSource() {
        return exportUnit;
    }

    @Override
    protected String exportRecords(List records) {
        SqlQuerySpec spec = new SqlQuerySpec(exportUnit.getSource().getNodeName() + ": " + exportUnit.getSource().getLabel(), exportUnit.getSource().getCollectionName(), exportUnit.getSqlOptions());
        StringWriter writer = new StringWriter();
        try {
            spec.begin(writer);
            long index = 0;
            for (Document2 record : (List<Document2>) records) {
                spec.write(writer, record, index++);
            }
            spec.end(writer, index);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return writer.toString();
    }
}
