package t3.utils.export.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldSpecList;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.task.ExportTask;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.docsview.LiveCollectionView;
import app.utils.document.Document2;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldMaskingEditorDialog;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.eldanex.gui.schema.ScanMode;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.DumpFormat;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.core.ScannableExportNode;
import t3.utils.export.format.CsvExportFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.ExportDocumentsSource;
import t3.utils.export.node.FindQuerySource;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.mongoquery.FindQuery;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.store.AppSettings;

/**
 * Export (navigator selection) opens the export editor, its controls whole at its opening size; JSON, CSV, Excel, mongodump (the stand-in, found
 * through the MongoDB tools setting) and another collection run from it, naming what they wrote, and
 * exports saved as tasks (CSV; SQL into the collection's table) are read back from tasks.xml; the CSV
 * editor's "Data masking..." opens the unit's masking editor; the CSV field tree lists the fields that the
 * scan method finds (the masking editor's field specs, no masking rule); a view's documents export with the rest of its
 * query, run again for each export, the view's cursor left to the view. A documents view's export wizard hands its query and format to the same editor; a results list's
 * documents (no collection) open in SQL, the table the source's name.
 */
class ExportEditorTest {

    @TempDir
    Path home;

    private MongoServer server;
    private MongoClient client;
    private Shell shell;
    private AppWindow window;
    private Connection2 connection;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("user.home", home.toString());
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
        orders.insertOne(new Document("_id", 1).append("item", "tea"));
        orders.insertOne(new Document("_id", 2).append("item", "jam, fresh"));
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
        window = AppWindow.create(shell);
        new AppController(window);
        window.createContents();
        Connection3 info = new Connection3();
        info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager2.getInstance().addConnection(info);
        connection = new Connection2(info, client);
        ServerNode serverNode = new ServerNode(connection);
        window.showItems(new ArrayList<>(List.of(serverNode)));
        window.getNavigator().getTreeViewer().setSelection(
                new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));
        closeMessages();
    }

    /** Closes the message boxes the export shows (keeping their titles), every 200 ms. */
    private void closeMessages() {
        Display display = shell.getDisplay();
        display.timerExec(200, new Runnable() {
            @Override
            public void run() {
                if (shell.isDisposed()) {
                    return;
                }
                for (Shell open : display.getShells()) {
                    if (open != shell && !open.isDisposed() && !(open.getData() instanceof ExportUnitDialog)
                            && !(open.getData() instanceof SourceDialog) && !(open.getData() instanceof FieldMaskingEditorDialog) && open.isVisible()) {
                        messages.add(open.getText() + ": " + labels(open));
                        open.close();
                    }
                }
                display.timerExec(200, this);
            }
        });
    }

    @AfterEach
    void tearDown() {
        while (shell.getDisplay().readAndDispatch()) {
        }
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @Test
    void jsonCsvMongodumpAndCollectionExportsRunFromTheEditor() throws Exception {
        List<String> shown = new ArrayList<>();
        export(dialog -> {
            shown.add(labels(dialog.getShell()));
            dialog.execute();
        });
        Path json = home.resolve("orders.json");
        waitFor(() -> lines(json).size() == 8 && messages.contains("Export: 2 documents exported to " + json));
        // the source panel names the collection, which exists, and does not call it stale
        assertTrue(shown.get(0).contains("shop > orders") && !shown.get(0).contains("stale"), shown.get(0));
        assertEquals("    \"item\" : \"jam, fresh\"", lines(json).get(6));

        // the CSV field tree scans the documents: "note", only in the last one, is listed and written
        MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
        orders.insertOne(new Document("_id", 3).append("item", "honey").append("note", "late"));
        List<DataMaskUnit> masking = new ArrayList<>();
        List<String> cut = new ArrayList<>();
        export(dialog -> {
            dialog.showFormat(ExportFormat.CSV);
            masking.add(dialog.getUnit().getDataMaskingUnit());
            whenScanned(dialog, () -> {
                cut.addAll(cut(dialog.getShell()));
                dialog.execute();
            });
        });
        Path csv = home.resolve("orders.csv");
        waitFor(() -> lines(csv).size() == 4);
        // at the editor's opening size every control is whole, the field tool bar's "Sort by:" too, and scrolls into view
        assertEquals(List.of(), cut);
        assertEquals(List.of("_id,item,note", "1,tea,", "2,\"jam, fresh\",", "3,honey,late"), lines(csv));
        // the scanned fields are the masking editor's field specs, and no masking rule
        assertEquals(List.of(), masking.get(0).getRules());
        assertEquals(List.of("_id", "item", "note"),
                ((FieldSpecList) masking.get(0).getFieldSpecs()).stream().map(MappingContext::getName).toList());
        // the scan reads the documents the scan method chooses, as many as its sample size
        assertEquals(List.of("_id", "item"), scannedFields(new CollectionSource(connection, "shop", "orders"), ScanMode.FIRST, 2));
        assertEquals(List.of("_id", "item", "note"), scannedFields(new CollectionSource(connection, "shop", "orders"), ScanMode.LAST, 1));
        FindQuerySource query = new FindQuerySource(client, "shop", "orders", "{_id: {$gt: 1}}", null, null, 0, 0, 0, null);
        assertEquals(List.of("_id", "item"), scannedFields(query, ScanMode.FIRST, 1));
        assertEquals(List.of("_id", "item", "note"), scannedFields(query, ScanMode.LAST, 1));
        // a view's documents: the scan and each export read those it has read, then the rest (its query run
        // again), by the scan method and sample size, leaving the view's cursor where the view read it
        MongoCollection<Document> items = client.getDatabase("shop").getCollection("items");
        List<Document2> read = new ArrayList<>();
        for (int id = 1; id <= 6; id++) {
            items.insertOne(new Document("_id", id).append(id < 6 ? "item" : "note", "x"));
        }
        FindQuery view = FindQuery.create(connection, "shop", "items");
        while (read.size() < 5) {
            read.add(DocumentConverter.toStrictObject(view.nextDocument()));
        }
        Path itemsCsv = home.resolve("items.csv");
        for (int export = 1; export <= 2; export++) {
            whenEditorOpens(dialog -> whenScanned(dialog, dialog::execute));
            new ExportUnitDialog(shell, new ExportDocumentsSource("", read, view, List.of(), "shop", "items"), ExportFormat.CSV).open();
            int exports = export;
            waitFor(() -> messages.stream().filter(("Export: 6 documents exported to " + itemsCsv)::equals).count() == exports);
            assertEquals(List.of("_id,item,note", "1,x,", "2,x,", "3,x,", "4,x,", "5,x,", "6,,x"), lines(itemsCsv));
        }
        ExportDocumentsSource cursor = new ExportDocumentsSource("", read, view, List.of(), "shop", "items");
        assertEquals(List.of("_id", "item", "note"), scannedFields(cursor, ScanMode.FULL, 1));
        assertEquals(List.of("_id", "item"), scannedFields(cursor, ScanMode.FIRST, 5));
        assertEquals(6, view.nextDocument().get("_id"));
        orders.deleteOne(new Document("_id", 3));

        // the CSV editor's "Data masking..." opens the unit's field masking editor: a rule added there is the unit's, masking on
        List<ExportUnit> masked = new ArrayList<>();
        export(dialog -> {
            dialog.showFormat(ExportFormat.CSV);
            masked.add(dialog.getUnit());
            shell.getDisplay().asyncExec(this::addMaskingRule);
            try {
                find(dialog.getShell(), Button.class, b -> "Data masking...".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
            } finally {
                dialog.close();
            }
        });
        waitFor(() -> !masked.isEmpty());
        assertTrue(masked.get(0).isDataMaskingEnabled());
        assertEquals(List.of("item"), masked.get(0).getDataMaskingUnit().getRules().stream().map(MaskingRule::getFieldPath).toList());

        export(dialog -> {
            dialog.showFormat(ExportFormat.EXCEL);
            dialog.execute();
        });
        Path xlsx = home.resolve("orders.xlsx");
        waitFor(() -> sheet(xlsx).contains("<row r=\"3\">"));
        assertTrue(sheet(xlsx).contains("<row r=\"3\"><c><v>2</v></c><c t=\"inlineStr\"><is><t>jam, fresh</t></is></c></row>"),
                sheet(xlsx));

        Path tool = Paths.get("stubs/standins/bin/mongodump").toAbsolutePath();
        AppSettings.getInstance().getPreferences().put("tool.mongodump", "mongodump:user_specified:|" + tool);
        export(dialog -> {
            dialog.showFormat(ExportFormat.MONGODUMP);
            ((MongoDumpExportPanel) dialog.getEditor()).setDumpFormat(DumpFormat.BSON_FOLDER);
            dialog.execute();
        });
        Path dump = home.resolve("shop/orders.bson.gz");
        waitFor(() -> Files.isRegularFile(dump) && readBson(dump) == 2);

        export(dialog -> {
            dialog.showFormat(ExportFormat.COLLECTION);
            dialog.execute();
        });
        MongoCollection<Document> copy = client.getDatabase("shop").getCollection("orders_exported");
        waitFor(() -> copy.countDocuments() == 2
                && messages.stream().anyMatch(m -> m.endsWith(" exported to  > shop > orders_exported")));
        assertEquals("jam, fresh", copy.find(new Document("_id", 2)).first().getString("item"));
    }

    @Test
    void jsonExportUnindentedThroughTheIndentBoxWritesADocumentPerLine() throws Exception {
        export(dialog -> {
            JsonExportPanel editor = (JsonExportPanel) dialog.getEditor();
            editor.indentButton.setSelection(false);
            editor.indentButton.notifyListeners(SWT.Selection, new Event());
            dialog.execute();
        });
        Path json = home.resolve("orders.json");
        waitFor(() -> lines(json).size() == 2);
        assertEquals("{ \"_id\" : NumberInt(2), \"item\" : \"jam, fresh\" }", lines(json).get(1));
    }

    @Test
    void exportSavedAsTaskIsReadBackAndRuns() throws Exception {
        List<String> tableBox = new ArrayList<>();
        export(dialog -> {
            dialog.showFormat(ExportFormat.CSV);
            dialog.buttonPressed(org.eclipse.jface.dialogs.IDialogConstants.CLIENT_ID + 1);
            dialog.showFormat(ExportFormat.SQL);
            tableBox.add(((SqlExportPanel) dialog.getEditor()).primaryText.getText());
            tableBox.add(dialog.getEditor().exportRecords(List.of(DocumentConverter.toStrictObject(new Document("_id", 1)))).lines().toList().get(1));
            dialog.buttonPressed(org.eclipse.jface.dialogs.IDialogConstants.CLIENT_ID + 1);
            dialog.close();
        });
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        for (TaskHandle readBack : TaskManager.getInstance().childrenOf(null)) {
            assertTrue(readBack instanceof ExportTask, String.valueOf(readBack));
            readBack.execute(false);
        }
        Path csv = home.resolve("orders.csv");
        waitFor(() -> lines(csv).size() == 3);
        assertEquals("2,\"jam, fresh\"", lines(csv).get(2));
        // Table name unticked: the script inserts into the collection's table, the name its box shows;
        // the SQL task, as the editor, runs only with the licence's SQL migration (refused here)
        assertEquals(List.of("orders", "INSERT INTO \"orders\" (\"_id\") VALUES (1);"), tableBox);
        waitFor(() -> messages.stream().anyMatch(m -> m.startsWith("SQL Migration")));
        assertFalse(Files.exists(home.resolve("orders.sql")));
    }

    @Test
    void documentsViewExportOpensTheEditorOnTheChosenSourceAndFormat() throws Exception {
        window.openCollection("test");
        CollectionTab tab = window.lookup(window.getDocumentTabs(), CollectionTab.class);
        tab.setQueryText("{_id: 2}");
        tab.execute();
        LiveCollectionView view = window.findActiveView(window.getDocumentTabs());
        List<t3.utils.export.node.ExportNode> chosen = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        Display display = shell.getDisplay();
        display.timerExec(300, () -> {
            for (Shell open : display.getShells()) {
                if (open.getData() instanceof SourceDialog) {
                    Combo formats = find(open, Combo.class, c -> true);
                    formats.select(ExportFormat.CSV.ordinal());
                    formats.notifyListeners(SWT.Selection, new Event());
                    whenEditorOpens(editor -> {
                        chosen.add(editor.exportSource);
                        shown.add(labels(editor.getShell()));
                        editor.execute();
                    });
                    ((SourceDialog) open.getData()).pressFinish();
                }
            }
        });
        view.exportDocuments();
        Path csv = home.resolve("orders.csv");
        waitFor(() -> lines(csv).size() == 2);
        assertEquals(List.of("_id,item", "2,\"jam, fresh\""), lines(csv));
        // the view's source carries the view's saved connection (mongodump and collection export need it)
        assertTrue(ConnectionManager2.getInstance().getConnection(chosen.get(0).getConnectionId()) != null);
        assertFalse(shown.get(0).contains("stale"), shown.get(0));

        // a results list's documents (IntelliShell: no collection, its context null) open in SQL, the table the source's name as its box shows
        List<Document2> listed = List.of(DocumentConverter.toStrictObject(new Document("_id", 1)));
        List<String> sql = new ArrayList<>();
        whenEditorOpens(editor -> {
            sql.add(((SqlExportPanel) editor.getEditor()).primaryText.getText());
            sql.add(editor.getEditor().exportRecords(listed).lines().toList().get(1));
            editor.close();
        });
        new ExportUnitDialog(shell, new ExportDocumentsSource("", listed, null, null, List.of(), null), ExportFormat.SQL).open();
        assertEquals(List.of("Results", "INSERT INTO \"Results\" (\"_id\") VALUES (1);"), sql);
    }

    /** Runs then once the CSV field tree has its fields. */
    private void whenScanned(ExportUnitDialog dialog, Runnable then) {
        shell.getDisplay().timerExec(100, () -> {
            if (((CsvExportFormat) dialog.getUnit()).getCsvOptions().fieldSelection == null) {
                whenScanned(dialog, then);
            } else {
                then.run();
            }
        });
    }

    /** The top-level fields that a scan of the source finds with the scan method. */
    private List<String> scannedFields(ScannableExportNode source, ScanMode mode, int size) throws Exception {
        List<String> names = new ArrayList<>();
        source.createScanTask(connection, new ExportFilterSettings(mode, size)).scan(() -> false,
                (document, mapping, count) -> ((Document2) document).getFields().forEach(field -> names.add(field.getName())));
        return names;
    }

    private static <T> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
        for (Control child : parent.getChildren()) {
            T found = type.isInstance(child) && test.test(type.cast(child)) ? type.cast(child)
                    : child instanceof Composite ? find((Composite) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The labels, buttons, combos and tool bars narrower than they ask to be, and scrolled contents smaller than theirs. */
    private static List<String> cut(Composite parent) {
        List<String> cut = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            Control whole = child instanceof ScrolledComposite ? ((ScrolledComposite) child).getContent() : child;
            if ((whole != child || child instanceof Label || child instanceof Button || child instanceof Combo || child instanceof ToolBar)
                    && child.isVisible() && whole.getSize().x < whole.computeSize(SWT.DEFAULT, SWT.DEFAULT).x) {
                cut.add(whole + " " + whole.getSize());
            }
            if (child instanceof Composite) {
                cut.addAll(cut((Composite) child));
            }
        }
        return cut;
    }

    /** In the field masking editor, once open (while the export editor is): a rule on "item", then OK. */
    private void addMaskingRule() {
        for (Shell open : shell.getDisplay().getShells()) {
            if (open.getData() instanceof FieldMaskingEditorDialog) {
                find(open, Text.class, t -> "path, e.g. address.city".equals(t.getMessage())).setText("item");
                find(open, Button.class, b -> "Add rule".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
                open.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        if (List.of(shell.getDisplay().getShells()).stream().anyMatch(open -> open.getData() instanceof ExportUnitDialog)) {
            shell.getDisplay().asyncExec(this::addMaskingRule);
        }
    }

    /** Opens Export on the selection and drives the editor once it shows; message boxes are closed. */
    private void export(Consumer<ExportUnitDialog> drive) {
        whenEditorOpens(drive);
        window.openExport();
    }

    private void whenEditorOpens(Consumer<ExportUnitDialog> drive) {
        Display display = shell.getDisplay();
        display.timerExec(300, () -> {
            for (Shell open : display.getShells()) {
                if (!open.isDisposed() && open.getData() instanceof ExportUnitDialog) {
                    drive.accept((ExportUnitDialog) open.getData());
                }
            }
        });
    }

    /** The texts of the labels in the window: a message box's message, the export source. */
    private static String labels(Composite parent) {
        StringBuilder text = new StringBuilder();
        for (Control child : parent.getChildren()) {
            text.append(child instanceof Label ? ((Label) child).getText()
                    : child instanceof StyledText ? ((StyledText) child).getText()
                    : child instanceof Composite ? labels((Composite) child) : "");
        }
        return text.toString();
    }

    private static long readBson(Path file) {
        try (InputStream in = new java.util.zip.GZIPInputStream(Files.newInputStream(file))) {
            long count = 0;
            byte[] size = new byte[4];
            while (in.readNBytes(size, 0, 4) == 4) {
                int length = (size[0] & 0xff) | (size[1] & 0xff) << 8 | (size[2] & 0xff) << 16 | (size[3] & 0xff) << 24;
                in.readNBytes(length - 4);
                count++;
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The first sheet of a finished workbook, or "" while it is not written. */
    private static String sheet(Path file) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file.toFile())) {
            return new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static List<String> lines(Path file) {
        try {
            return Files.isRegularFile(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        } catch (java.io.IOException e) {
            return List.of();
        }
    }

    /** Runs the UI's events until the condition holds, for at most 30 s. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!shell.getDisplay().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out; messages: " + messages);
    }
}
