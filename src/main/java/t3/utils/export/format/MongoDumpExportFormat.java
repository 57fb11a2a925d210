/*
 * Configures and launches a mongodump export from a connection-backed source. export builds a
 * MongoDumpExecutable for the source connection and collects options in a fixed order: database,
 * collection and query file from buildDumpOptions, then the output flag pointing at the resolved
 * target path, then each extra option. It returns a DumpRunner over those options without running
 * it. The dump format picks both the output flag and the file extension. Extra options live in a
 * map keyed by DumpOption, and only the keys are saved by toMap.
 */
package t3.utils.export.format;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.tool.MongoDumpExecutable;
import app.tool.DumpOption;
import app.tool.ToolDefinitionResolver;
import app.utils.TextUtils;
import app.utils.connman.Connection3;
import t3.utils.docexport.ExportColumnMapper;
import t3.utils.documents.export.collection.DumpRunner;
import t3.utils.export.ContainerKey;
import t3.utils.export.DumpFormat;
import t3.utils.export.formatoptions.DumpOptions;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.ExportSource;

/**
 * Describes options pertaining to the mongodump executable
 */
public class MongoDumpExportFormat extends ExportUnit {
    /**
     * BSON_FOLDER selects the OUT flag and no extension; any other format selects ARCHIVE, and
     * BSON_ARCHIVE gives ".agz".
     */
    private DumpFormat exportFormat;
    /**
     * Maps each DumpOption to its value. addOption stores null, and export turns every entry into
     * one more option after the output flag.
     */
    private Map otherOptions;

    public MongoDumpExportFormat() {
        super(ExportFormat.MONGODUMP);
        // The map must exist before addOption below writes into it. The defaults are folder output
        // with GZIP.
        this.otherOptions = new HashMap();
        setExportFormat(DumpFormat.BSON_FOLDER);
        addOption(DumpOption.GZIP);
    }

    public MongoDumpExportFormat(UUID id,
                                 ExportNode source,
                                 ExportSource target,
                                 DumpFormat exportFormat,
                                 Map otherOptions) {
        // Dump units always pass masking off, no namespace and realtime off to the base.
        super(id,
                source,
                target,
                false,
                /* asNamespace */ null,
                ExportFormat.MONGODUMP,
                /* allowRealtime */ false);
        this.otherOptions = new HashMap();
        this.exportFormat = exportFormat;
        this.otherOptions = otherOptions;
    }

    /**
     * Builds the dump options for this unit and resolves the path of the destination file.
     *
     * @param toolDefinitionResolver  - resolves the tools used to create the MongoDumpExecutable
     * @param dmwshExportColumnMapper - resolves the export path of the target container
     * @return the @{DumpRunner} that runs the dump
     * @throws Exception
     */
    public DumpRunner export(ToolDefinitionResolver toolDefinitionResolver, ExportColumnMapper dmwshExportColumnMapper) throws Exception {
        // The cast needs a ConnectionSource source, which is what isSourceValid checks, so callers
        // should check that first.
        ConnectionSource connectionSource = (ConnectionSource) getSource();
        Connection3 connection = connectionSource.getConnection();
        MongoDumpExecutable mongoDumpExecutable = MongoDumpExecutable.create(connection, toolDefinitionResolver);

        DumpOptions dumpOptions = buildDumpOptions(connectionSource, mongoDumpExecutable);

        // start by resolving path
        ContainerKey container = (ContainerKey) getTarget().getContainer();
        // The mapper gives the container's export path, and resolvePath turns it into the concrete
        // destination passed to mongodump.
        Path exportedPath = dmwshExportColumnMapper.toPath(container);
        Path path = resolvePath(exportedPath);
        // Example: BSON_FOLDER gives the OUT option with the folder path; BSON_ARCHIVE gives the
        // ARCHIVE option with the archive file path.
        DumpOption flag = exportFormat == DumpFormat.BSON_FOLDER ? DumpOption.OUT : DumpOption.ARCHIVE;

        String value = path.toString();
        dumpOptions.add(mongoDumpExecutable.createOption(flag,
                value));

        // Creates the missing parent folders so mongodump can write there. The path needs a
        // parent, or getParent returns null and this line throws.
        File parentDir = path.getParent().toFile();
        parentDir.mkdirs();

        ((Map<DumpOption, String>) getOtherOptions()).entrySet().stream()
                                    .map(entry -> mongoDumpExecutable.createOption(entry.getKey(), entry.getValue()))
                                    .forEach(dumpOptions::add);

        // The runner gets the executable, the connection and the options in the order they were
        // added; nothing has run yet.
        return new DumpRunner(mongoDumpExecutable, connection, dumpOptions);
    }

    /**
     * Builds the dump options for the database, collection and query of the source
     *
     * @return a raw @{DumpOptions} object
     * @throws Exception
     */
    private static DumpOptions buildDumpOptions(ConnectionSource connectionSource, MongoDumpExecutable mongoDumpExecutable) throws Exception {
        // Starts empty; each part of the source that is present adds one option, so a source with
        // no database, collection or query yields no options.
        DumpOptions dumpOptions = new DumpOptions();

        String database = connectionSource.getDatabaseName();
        if (database != null) {
            // A null database name adds no database option.
            DumpOption flag = DumpOption.DATABASE;
            dumpOptions.add(mongoDumpExecutable.createOption(flag,
                    database));
        }

        String collection = connectionSource.getCollectionName();
        if (collection != null) {
            // A null collection name adds no collection option.
            DumpOption flag = DumpOption.COLLECTION;
            dumpOptions.add(mongoDumpExecutable.createOption(flag,
                    collection));
        }

        // The query is passed through a temp JSON file, and only when the tool supports the query
        // file flag; without that support the query is left out, and a failure to write the file
        // is rethrown.
        String query = connectionSource.getQuery();
        if (query != null) {
            File queryOptionFile = null;
            if (mongoDumpExecutable.supportsFlag(DumpOption.QUERY_FILE.getFlag())) {
                try {
                    queryOptionFile = TextUtils.writeTempFile(
                            query,
                            "mongodump_query_",
                            ".json");
                    // Whatever happens later, the temp file is removed when the JVM exits.
                    queryOptionFile.deleteOnExit();
                } catch (Exception err) {
                    // If writing fails partway, the half-written file is removed and the error is
                    // rethrown.
                    try {
                        if (queryOptionFile != null) {
                            Files.delete(queryOptionFile.toPath());
                            Logger.debug("Deleted temporary {0}: {1}",
                                    DumpOption.QUERY_FILE.getFlag(), queryOptionFile);
                        }
                    } catch (Exception e) {
                        Logger.warn(e, "Failed to delete temporary {0}: {1}",
                                DumpOption.QUERY_FILE.getFlag(), queryOptionFile);
                    }
                    throw err;
                }
            }
            if (queryOptionFile != null) {
                dumpOptions.add(mongoDumpExecutable.createOption(DumpOption.QUERY_FILE,
                        queryOptionFile.getAbsolutePath()));
            }
        }

        return dumpOptions;
    }

    @Override
    public String getFileExtension() {
        // Folder dumps get an empty extension rather than null.
        return exportFormat == DumpFormat.BSON_ARCHIVE ? ".agz" : "";
    }

    public DumpFormat getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(DumpFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    @Override
    public boolean isSourceValid() {
        // export depends on this, because it casts the source to ConnectionSource.
        return getSource() instanceof ConnectionSource;
    }

    public Map getOtherOptions() {
        return otherOptions;
    }

    public void addOption(DumpOption option) {
        // Options added here have no value, and export passes that null value to createOption.
        otherOptions.put(option,
                null);
    }

    public void removeOption(DumpOption option) {
        // Removing an option that is not in the map leaves the map unchanged.
        otherOptions.remove(option);
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map toReturn = super.toMap();
        toReturn.put("exportFormat",
                exportFormat.name());
        // Only option names are saved, so any values are dropped and fromMap restores each option
        // with a null value.
        List options = (List) ((Map<DumpOption, String>) getOtherOptions()).keySet().stream()
                                               .map(Enum::name)
                                               .collect(Collectors.toList());
        toReturn.put("otherOptions",
                options);

        return toReturn;
    }

    public static MongoDumpExportFormat fromMap(UUID id, ExportNode source, ExportSource target, Map map) {
        DumpFormat format = DumpFormat.valueOf((String) map.get("exportFormat"));
        Map options = new HashMap();
        // "otherOptions" must hold a list of DumpOption names; an unknown name makes valueOf
        // throw, and a missing list throws when the loop starts.
        for (String otherOption : (List<String>) map.get("otherOptions")) {
            options.put(DumpOption.valueOf(otherOption),
                    /* v */ null);
        }

        return new MongoDumpExportFormat(id,
                source,
                target,
                format,
                options);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        MongoDumpExportFormat that = (MongoDumpExportFormat) o;
        // Equality covers the format and the option map, keys and values, on top of the base
        // state.
        return exportFormat == that.exportFormat &&
                Objects.equals(otherOptions,
                        that.otherOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                exportFormat,
                otherOptions);
    }
}
