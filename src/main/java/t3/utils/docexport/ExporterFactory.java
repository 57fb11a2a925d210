/*
 * Builds a DocumentExporter that pairs a DocumentSource reader with a writer for one database
 * collection. The overloads differ in two ways: how the input is named (a file name string, a Path
 * or a TextSource) and how the target is reached (a ready Connection2 or a
 * CachedConnectionProvider). The last overload does not give the exporter the CollectionWriter
 * itself. It hands over the sink of a masking pipeline built around that writer, and it can also
 * pass a version limit to the reader.
 */
package t3.utils.docexport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingRunner;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSink;
import app.task.DataMaskingUtils;
import app.utils.connman.Connection2;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.export.ContainerKey;
import t3.utils.export.TextSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.PathDataSource;
import t3.utils.codec.docexport.exporter.DocumentExporter;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.codec.docexport.source.DocumentSource;

/**
 * Helper class for instantiating export utilities.
 */
public class ExporterFactory {
    /**
     * Creates a new DocumentExporter
     */
    public static DocumentExporter createExporter(String inputFileName, Connection2 targetConnection,
                                                 String targetDb, String targetCol, InsertionMode insertMode) {
        // The plain file name is wrapped in a PathDataSource before the reader sees it.
        DocumentSource reader = new DocumentSource( new PathDataSource(inputFileName) );
        CollectionWriter writer = new CollectionWriter( targetConnection, targetDb, targetCol, insertMode );
        return new DocumentExporter( reader, writer );
    }

    /**
     * Creates a new DocumentExporter
     */
    public static DocumentExporter createExporter(Path inputFile, Connection2 targetConnection,
                                                 String targetDb, String targetCol, InsertionMode insertMode) {
        // The Path is turned into a ContainerKey, so the reader gets the same kind of input as
        // from a TextSource.
        DocumentSource reader = new DocumentSource( ContainerKey.fromPath(inputFile) );
        CollectionWriter writer = new CollectionWriter( targetConnection, targetDb, targetCol, insertMode );
        return new DocumentExporter( reader, writer );
    }

    /**
     * Creates a new DocumentExporter
     */
    public static DocumentExporter createExporter(TextSource inputFile, Connection2 targetConnection,
                                                 String targetDb, String targetCol, InsertionMode insertMode) {
        // The writer uses the given connection and does not close it, because the four-argument
        // CollectionWriter constructor passes ownsConnection as false.
        DocumentSource reader = new DocumentSource(inputFile);
        CollectionWriter writer = new CollectionWriter( targetConnection, targetDb, targetCol, insertMode );
        return new DocumentExporter( reader, writer );
    }

    /**
     * Creates a new DocumentExporter
     */
    public static DocumentExporter createExporter(TextSource inputFile, CachedConnectionProvider provider,
                                                 String targetDb, String targetCol, InsertionMode insertMode) {
        DocumentSource reader = new DocumentSource(inputFile);
        // A provider-backed writer fetches its connection from the provider in open() and releases
        // it again in close().
        CollectionWriter writer = new CollectionWriter( provider, targetDb, targetCol, insertMode );
        return new DocumentExporter( reader, writer );
    }

    /**
     * Creates a new DocumentExporter that masks target collection
     * data according to a masking specification
     */
    public static DocumentExporter createExporter(TextSource inputFile,
                                                        CachedConnectionProvider provider,
                                                         String targetDb,
                                                         String targetCol,
                                                         InsertionMode insertMode,
                                                         MaskingInfo maskingInfo) {
        /*
        Checking Masking Entitlements.
         */
        List<String> maskedFields = new ArrayList<>();
        // Masking stays off with an empty field list unless masking is available and maskingInfo
        // is non-null.
        boolean maskingSet = false;
        if (DataMaskingUtils.isAvailable() && maskingInfo != null) {
            maskedFields = maskingInfo.getMaskedFields();
            // maskingSet is true only when at least one field is marked as masked. An info object
            // with zero masked fields therefore leaves the version limit off.
            maskingSet = maskingInfo.getMaskedCount() > 0;
        }

        CollectionWriter writer = new CollectionWriter(provider, targetDb, targetCol, insertMode);

        // The reader gets DataMaskingUtils.serverVersionLimit only when masking is set and
        // DataMaskingUtils reports a version limit. In every other case it gets -1.
        int versionLimit = maskingSet && DataMaskingUtils.isVersionLimited()
                ? DataMaskingUtils.serverVersionLimit
                : -1;
        DocumentSource reader = new DocumentSource(inputFile, versionLimit);
        // The writer is passed into the runner and the pipeline's sink becomes the exporter's
        // output, so the exporter never calls the writer directly.
        MaskingSink maskingSink = DataMaskingRunner.createRunner(writer, maskedFields, null)
                .getPipeline().getSink();
        return new DocumentExporter(reader, maskingSink);
    }
}
