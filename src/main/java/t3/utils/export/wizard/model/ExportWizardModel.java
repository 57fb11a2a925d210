package t3.utils.export.wizard.model;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;

/**
 * The export wizard of a documents view: one page to choose what to export (among the sources
 * the configuration offers), the format (JSON, one document a line, or CSV with a column for
 * each top-level field) and the file. Its task writes the file.
 */
public class ExportWizardModel extends Wizard {

    private static final ExportFormat[] FORMATS = {ExportFormat.JSON, ExportFormat.CSV};
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final ExportConfiguration configuration;
    private ExportNode source;
    private ExportFormat format = ExportFormat.JSON;
    private Path target;

    public ExportWizardModel(ExportConfiguration configuration) {
        this.configuration = configuration;
        setWindowTitle("Export " + configuration.getKind());
    }

    @Override
    public void addPages() {
        addPage(new SourcePage());
    }

    @Override
    public boolean performFinish() {
        if (source == null || target == null) {
            return false;
        }
        configuration.setChoice(source, target);
        return true;
    }

    public ExportConfiguration getExportConfig() {
        return configuration;
    }

    public ExportFormat getExportFormat() {
        return format;
    }

    /**
     * Writes the chosen source to the file; failures are logged.
     */
    public Runnable getTask() {
        ExportNode node = source;
        ExportFormat form = format;
        Path file = target;
        return () -> {
            try {
                export(node, form, file);
            } catch (Exception e) {
                Logger.error(e, "Export to " + file + " failed");
            }
        };
    }

    public String getTaskName() {
        return "Export to " + (target == null ? "file" : target.getFileName());
    }

    /**
     * Writes the documents of the source to the file in the format; returns how many were written.
     */
    public static long export(ExportNode node, ExportFormat format, Path file) throws Exception {
        List<Document> documents = new ArrayList<>();
        // The source's connection: the one open in the navigator with its id, else the saved one.
        app.utils.connman.Connection2 connection = node.getConnectionId() == null ? null
                : app.eldanex.gui.AppWindow.getInstance().getMongoDbApp().findConnection(node.getConnectionId(), true);
        t3.utils.connman.provider.ConnectionProvider provider = connection == null ? null
                : new t3.utils.connman.provider.FixedConnectionProvider(connection);
        for (Object pair : node.fetchPairs(ExportRequestFactory.create(provider, 0, 0, false, null, null))) {
            QueryResultSet resultSet = (QueryResultSet) ((Pair) pair).getValue();
            try {
                resultSet.prepare(message -> Logger.debug(String.valueOf(message)));
                ResultCursor cursor = resultSet.openCursor();
                while (cursor.hasNext()) {
                    Document2 document = cursor.next();
                    if (document != null) {
                        documents.add(DocumentConverter.toDocument(document));
                    }
                }
            } finally {
                resultSet.close();
            }
        }
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            if (format == ExportFormat.CSV) {
                writeCsv(documents, out);
            } else {
                for (Document document : documents) {
                    out.write(document.toJson(JSON));
                    out.write(System.lineSeparator());
                }
            }
        }
        return documents.size();
    }

    private static void writeCsv(List<Document> documents, Writer out) throws IOException {
        Set<String> columns = new LinkedHashSet<>();
        documents.forEach(d -> columns.addAll(d.keySet()));
        try (CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT.builder().setHeader(columns.toArray(new String[0])).build())) {
            for (Document document : documents) {
                List<Object> row = new ArrayList<>();
                for (String column : columns) {
                    Object value = document.get(column);
                    row.add(value instanceof Document || value instanceof List
                            ? new Document("v", value).toJson(JSON).replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "")
                            : value);
                }
                printer.printRecord(row);
            }
        }
    }

    /**
     * The choices: source, format and file.
     */
    private final class SourcePage extends WizardPage {

        SourcePage() {
            super("source", "Export " + configuration.getKind(), null);
            setDescription("Choose what to export, the format and the file.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(3, false));

            Group sources = new Group(area, SWT.NONE);
            sources.setText("Export");
            sources.setLayout(new GridLayout(1, false));
            sources.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
            for (ExportNode node : configuration.getSources()) {
                Button choice = new Button(sources, SWT.RADIO);
                choice.setText(node.getLabel() + " (" + node.getDescription() + ")");
                choice.addListener(SWT.Selection, e -> {
                    if (choice.getSelection()) {
                        source = node;
                        validate();
                    }
                });
                if (source == null) {
                    source = node;
                    choice.setSelection(true);
                }
            }

            new Label(area, SWT.NONE).setText("Format:");
            Combo formats = new Combo(area, SWT.READ_ONLY);
            for (ExportFormat f : FORMATS) {
                formats.add(f.getDescriptionTitle());
            }
            formats.select(0);
            formats.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            formats.addListener(SWT.Selection, e -> format = FORMATS[formats.getSelectionIndex()]);

            new Label(area, SWT.NONE).setText("File:");
            Text file = new Text(area, SWT.BORDER);
            file.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            file.addListener(SWT.Modify, e -> {
                target = StringUtils.isBlank(file.getText()) ? null : Paths.get(file.getText().trim());
                validate();
            });
            Button browse = new Button(area, SWT.PUSH);
            browse.setText("Browse...");
            browse.addListener(SWT.Selection, e -> {
                FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                dialog.setOverwrite(true);
                String chosen = dialog.open();
                if (chosen != null) {
                    file.setText(chosen);
                }
            });

            setControl(area);
            validate();
        }

        private void validate() {
            setErrorMessage(source == null ? "There is nothing to export." : null);
            setPageComplete(source != null && target != null);
        }
    }
}
