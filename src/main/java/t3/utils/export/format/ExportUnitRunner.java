package t3.utils.export.format;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteProgress;
import t3.utils.docexport.ExportContainerResolver;
import t3.utils.export.ContainerKey;
import t3.utils.export.selection.ExportSource;
import t3.utils.export.DumpFormat;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;

/**
 * Runs one export unit: reads the documents of its source on the source's connection and writes
 * them in the unit's format, into a file (JSON, CSV, SQL, Excel), a mongodump folder or archive,
 * or the target collection.
 */
public final class ExportUnitRunner {

    private ExportUnitRunner() {
    }

    /**
     * The file or folder the unit is written to inside the folder: the source collection's name
     * with the format's extension (a mongodump folder is the folder itself).
     */
    public static Path targetOf(ExportUnit unit, Path folder) {
        if (unit instanceof MongoDumpExportFormat && ((MongoDumpExportFormat) unit).getExportFormat() == DumpFormat.BSON_FOLDER) {
            return unit.resolvePath(folder);
        }
        return unit.resolvePath(folder.resolve(unit.getSource().getCollectionName() + unit.getFileExtension()));
    }

    /**
     * Writes the unit's documents to the target (ignored for a collection export, which writes
     * into the unit's target collection); returns how many documents were read from the source,
     * or written into a target collection (for mongodump: 0, the tool counts itself).
     */
    public static long run(ExportUnit unit, Path target) throws Exception {
        if (unit instanceof MongoDumpExportFormat) {
            runDump((MongoDumpExportFormat) unit, target);
            return 0;
        }
        ExportQueryResult result;
        if (unit instanceof QueryExportUnit) {
            result = ((QueryExportUnit) unit).buildQueryResult(new ExportSource(ContainerKey.keyOf(target.toString())),
                    new ExportContainerResolver());
        } else if (unit instanceof ExcelExportUnit) {
            result = ((ExcelExportUnit) unit).executeQuery(target);
        } else if (unit instanceof DocumentsExportFormat) {
            CollectionSelection to = unit.getTarget().getCollection();
            result = new CollectionWriter(connectionOf(to.getConnectionId()), to.getDatabaseName(), to.getSelectionName(),
                    ((DocumentsExportFormat) unit).getInsertionMode());
        } else {
            throw new IllegalArgumentException("No runner for export unit " + unit.getFormat());
        }
        long[] count = {0};
        WriteProgress progress = new WriteProgress();
        result.open();
        try {
            readSource(unit.getSource(), document -> {
                result.write(document, progress);
                count[0]++;
            });
            result.flush(progress);
        } finally {
            result.close();
        }
        return result instanceof CollectionWriter ? progress.getWritten() : count[0];
    }

    /** The connection open in the navigator with this id, else the saved one opened. */
    private static Connection2 connectionOf(java.util.UUID id) {
        return id == null ? null : AppWindow.getInstance().getMongoDbApp().findConnection(id, true);
    }

    /** Hands each document of the source to the consumer. */
    private static void readSource(ExportNode node, Consumer<Document2> consumer) throws Exception {
        Connection2 connection = connectionOf(node.getConnectionId());
        FixedConnectionProvider provider = connection == null ? null : new FixedConnectionProvider(connection);
        for (Object pair : node.fetchPairs(ExportRequestFactory.create(provider, 0, 0, false, null, null))) {
            QueryResultSet resultSet = (QueryResultSet) ((Pair) pair).getValue();
            try {
                resultSet.prepare(message -> Logger.debug(String.valueOf(message)));
                ResultCursor cursor = resultSet.openCursor();
                while (cursor.hasNext()) {
                    Document2 document = cursor.next();
                    if (document != null) {
                        consumer.accept(document);
                    }
                }
            } finally {
                resultSet.close();
            }
        }
    }

    /**
     * Runs mongodump (the MongoDB tools setting, else the tool on the PATH) on the source's
     * connection, database and collection, into the folder or the gzipped archive.
     */
    private static void runDump(MongoDumpExportFormat unit, Path target) throws Exception {
        ConnectionSource source = (ConnectionSource) unit.getSource();
        Connection3 connection = source.getConnection();
        if (connection == null) {
            throw new IllegalStateException("The connection of the export source is no longer saved.");
        }
        List<String> command = new ArrayList<>(List.of(t3.utils.executable.ToolFactory.find("mongodump").resolvePath(),
                "--uri", connection.getConnectionString()));
        Path config = null;
        if (!connection.getUsername().isEmpty() && connection.getPassword().hasValue()) {
            // the password goes to the tool in a config file only the user can read
            config = Files.createTempFile("mongodump", ".yaml");
            Files.write(config, ("password: '" + connection.getPassword().withChars(String::new).replace("'", "''") + "'\n")
                    .getBytes(StandardCharsets.UTF_8));
            command.add("--config=" + config);
        }
        if (source.getDatabaseName() != null) {
            command.addAll(List.of("--db", source.getDatabaseName()));
        }
        if (source.getCollectionName() != null) {
            command.addAll(List.of("--collection", source.getCollectionName()));
        }
        if (source.getQuery() != null) {
            command.addAll(List.of("--query", source.getQuery()));
        }
        if (unit.getExportFormat() == DumpFormat.BSON_FOLDER) {
            command.addAll(List.of("--out", target.toString()));
        } else {
            command.add("--archive=" + target);
        }
        // The unit's other flags (such as --gzip), each with its value when it has one.
        for (Map.Entry<?, ?> option : ((Map<?, ?>) unit.getOtherOptions()).entrySet()) {
            command.add(((app.tool.DumpOption) option.getKey()).getFlag());
            if (option.getValue() != null) {
                command.add(String.valueOf(option.getValue()));
            }
        }
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        StringBuilder output = new StringBuilder();
        int exit;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                out.lines().forEach(line -> {
                    Logger.info("mongodump: " + line);
                    output.append(line).append('\n');
                });
            }
            exit = process.waitFor();
        } finally {
            if (config != null) {
                Files.deleteIfExists(config);
            }
        }
        if (exit != 0) {
            throw new IllegalStateException("mongodump ended with code " + exit + ":\n" + output);
        }
    }
}
