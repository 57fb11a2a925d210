package t3.utils.export.dialog;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.editor.CodeFormat;
import t3.utils.export.DumpFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.format.MongoDumpExportFormat;

/**
 * Panel to configure a BSON export through mongodump: a dump folder (one .bson file per
 * collection) or one gzipped archive. The preview shows the documents that the dump holds.
 */
public class MongoDumpExportPanel extends ExportEditor {

    /**
     * The preview renders documents as relaxed extended JSON.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    final MongoDumpExportFormat exportUnit;

    public MongoDumpExportPanel(Composite parent, MongoDumpExportFormat format, Runnable runExport, Runnable updateSource, Function getMappings,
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

        addTitle(parent, "mongodump output");
        Button folderButton = new Button(parent, SWT.RADIO);
        folderButton.setText("BSON - mongodump folder (--out)");
        Button fileButton = new Button(parent, SWT.RADIO);
        fileButton.setText("BSON - mongodump archive (--archive --gzip)");
        // Exactly one radio is selected. Any format other than BSON_FOLDER shows the archive
        // option.
        folderButton.setSelection(exportUnit.getExportFormat() == DumpFormat.BSON_FOLDER);
        fileButton.setSelection(!folderButton.getSelection());
        folderButton.addSelectionListener(new FolderSelectionListener(this, folderButton, fileButton));
        fileButton.addListener(SWT.Selection, e -> {
            // SWT also sends Selection to a radio button that is being deselected, so only the
            // newly selected state is acted on.
            if (fileButton.getSelection()) {
                setDumpFormat(DumpFormat.BSON_ARCHIVE);
            }
        });

        addSeparator(parent);
        createPreviewSection(parent);
        parent.layout();
    }

    /** Dumps into a folder or an archive. */
    void setDumpFormat(DumpFormat format) {
        exportUnit.setExportFormat(format);
        // The target is applied again instead of the options, then the change is reported.
        applyTarget();
        changeCallback.run();
    }

    @Override
    public ExportUnit getSource() {
        return exportUnit;
    }

    @Override
    protected String exportRecords(List records) {
        // One JSON document per line, each ending in a newline. An empty list gives an empty
        // preview.
        StringBuilder text = new StringBuilder();
        for (Document2 record : (List<Document2>) records) {
            text.append(DocumentConverter.toDocument(record).toJson(JSON)).append('\n');
        }
        return text.toString();
    }
}
