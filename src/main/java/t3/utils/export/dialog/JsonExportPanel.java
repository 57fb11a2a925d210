package t3.utils.export.dialog;

import java.io.StringWriter;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.docexport.core.query.spec.JsonQuerySpec;
import t3.utils.editor.CodeFormat;
import t3.utils.export.DumpFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.format.JsonExportFormat;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory;

/**
 * Panel to configure an export of a query or collection to a JSON file: the JSON dialect, whether
 * the documents form one array or are separated by commas, and whether they are indented.
 */
public class JsonExportPanel extends ExportEditor {

    /**
     * This order is the order of the combo items. Indexes map both ways between the combo and this
     * array.
     */
    private static final DumpFormat[] JSON_FORMATS = {DumpFormat.JSON_MONGO_SHELL, DumpFormat.JSON_MONGOSH,
            DumpFormat.JSON_MONGOEXPORT, DumpFormat.JSON_SIMPLE_MULTILINE};

    final JsonExportFormat exportUnit;
    Button indentButton;

    public JsonExportPanel(Composite parent, JsonExportFormat format, Runnable runExport, Runnable updateSource, Function getMappings,
            Supplier getSource, Supplier getSourceType, Consumer handleSourceChange) {
        super(parent, SWT.NONE, runExport, updateSource, getMappings, getSource, CodeFormat.JAVA_JSON, getSourceType, handleSourceChange);
        this.exportUnit = format;
        initialize();
    }

    @Override
    protected void createContents(Composite parent) {
        createSourceSection(parent, exportUnit);
        createTargetSection(parent);
        addSeparator(parent);

        addTitle(parent, "JSON format");
        Combo formatCombo = WidgetFactory.INSTANCE.createCombo(parent);
        for (DumpFormat format : JSON_FORMATS) {
            formatCombo.add(format.userFriendlyString);
        }
        // If the unit's format is not in JSON_FORMATS, indexOf gives -1 and no item is selected.
        formatCombo.select(List.of(JSON_FORMATS).indexOf(exportUnit.getJsonFormat()));
        formatCombo.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
        formatCombo.addListener(SWT.Selection, e -> {
            exportUnit.setFormat(JSON_FORMATS[formatCombo.getSelectionIndex()]);
            applyOptions();
            changeCallback.run();
        });

        Button asArray = new Button(parent, SWT.CHECK);
        asArray.setText("Export as document array");
        asArray.setSelection(exportUnit.isExportAsArray());
        Button commas = new Button(parent, SWT.CHECK);
        commas.setText("Add commas between documents");
        commas.setSelection(exportUnit.isCommasBetweenDocuments());
        // Commas are disabled while array output is on, but the stored commas value is kept as it
        // was.
        commas.setEnabled(!asArray.getSelection());
        asArray.addListener(SWT.Selection, e -> {
            exportUnit.setExportAsArray(asArray.getSelection());
            commas.setEnabled(!asArray.getSelection());
            applyOptions();
            changeCallback.run();
        });
        commas.addListener(SWT.Selection, e -> {
            exportUnit.setCommasBetweenDocuments(commas.getSelection());
            applyOptions();
            changeCallback.run();
        });
        indentButton = new Button(parent, SWT.CHECK);
        indentButton.setText("Indent documents (one field per line)");
        indentButton.setSelection(exportUnit.getJsonOptions().indent);
        indentButton.addSelectionListener(new SettingSelectionListener(this));

        addSeparator(parent);
        createPreviewSection(parent);
        parent.layout();
    }

    @Override
    public ExportUnit getSource() {
        return exportUnit;
    }

    /**
     * Options are rebuilt from the unit on each call, so the preview follows the current settings.
     */
    @Override
    protected String exportRecords(List records) {
        JsonOptions options = new JsonOptions(exportUnit.getJsonFormat());
        options.exportAsArray = exportUnit.isExportAsArray();
        options.commasBetweenDocuments = exportUnit.isCommasBetweenDocuments();
        options.indent = exportUnit.getJsonOptions().indent;
        JsonQuerySpec spec = new JsonQuerySpec(options);
        StringWriter writer = new StringWriter();
        try {
            spec.begin(writer);
            // Counts the records written; end receives the total, for example 3 after three
            // records.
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
