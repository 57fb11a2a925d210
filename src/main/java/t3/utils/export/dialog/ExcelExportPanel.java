package t3.utils.export.dialog;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.Document2;
import t3.utils.docexport.core.query.spec.DocumentValues;
import t3.utils.editor.CodeFormat;
import t3.utils.export.format.ExcelExportUnit;
import t3.utils.export.format.ExportUnit;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Panel to configure an export to an Excel workbook: the sheet name and whether the first row
 * holds the column names. The preview shows the rows, a column per top-level field of the first
 * document, separated by tabs.
 */
public class ExcelExportPanel extends ExportEditor {

    final ExcelExportUnit exportUnit;
    Button headerCheckbox;

    public ExcelExportPanel(Composite parent, ExcelExportUnit format, Runnable runExport, Runnable updateSource, Function getMappings,
            Supplier getSource, Supplier getSourceType, Consumer handleSourceChange) {
        super(parent, SWT.NONE, runExport, updateSource, getMappings, getSource, CodeFormat.NO_LANGUAGE, getSourceType, handleSourceChange);
        this.exportUnit = format;
        initialize();
    }

    @Override
    protected void createContents(Composite parent) {
        createSourceSection(parent, exportUnit);
        createTargetSection(parent);
        addSeparator(parent);

        addTitle(parent, "Excel options");
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(LayoutFactory.create().margins(0, 0).columns(2).equalWidth(false).build());
        new Label(row, SWT.NONE).setText("Sheet name:");
        Text sheetText = new Text(row, SWT.BORDER);
        sheetText.setLayoutData(GridDataBuilder.create().hint(200, SWT.DEFAULT).build());
        sheetText.setText(exportUnit.getExcelOptions().getSheetName());
        sheetText.addListener(SWT.Modify, e -> {
            exportUnit.getExcelOptions().setSheetName(sheetText.getText());
            changeCallback.run();
        });
        headerCheckbox = new Button(parent, SWT.CHECK);
        headerCheckbox.setText("Add column headers");
        headerCheckbox.setSelection(exportUnit.getExcelOptions().isAddHeaders());
        headerCheckbox.addSelectionListener(new ApplyListener(this));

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
        StringBuilder text = new StringBuilder();
        List<String> columns = null;
        for (Document2 record : (List<Document2>) records) {
            Document bson = DocumentValues.toBson(record);
            if (columns == null) {
                columns = DocumentValues.fieldNames(bson);
                if (exportUnit.getExcelOptions().isAddHeaders()) {
                    text.append(String.join("\t", columns)).append('\n');
                }
            }
            for (String column : columns) {
                Object value = bson.get(column);
                text.append(value == null ? "" : DocumentValues.toText(value)).append('\t');
            }
            text.append('\n');
        }
        return text.toString();
    }
}
