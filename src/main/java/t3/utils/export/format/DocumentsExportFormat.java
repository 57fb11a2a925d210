/*
 * Defines the export unit that writes documents into a target collection instead of a file.
 * runExport reads the collection named by the target, builds a cached connection provider for it
 * and hands a CollectionWriter to a DataMaskingRunner, which returns the ExportQueryResult. The
 * insertion mode is passed to that writer and is stored by its enum name when the unit is saved.
 */
package t3.utils.export.format;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingRunner;
import app.task.DataMaskingUtils;
import app.utils.connman.Connection3;
import t3.utils.connman.provider.ConnectionAuthenticator;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.export.InsertionMode;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ExportSource;

public class DocumentsExportFormat extends ExportUnit {

    /**
     * Passed unchanged to CollectionWriter in runExport and saved under "documentInsertionMode".
     */
    private InsertionMode insertionMode;

    public DocumentsExportFormat() {
        super(ExportFormat.COLLECTION);
        // Units created empty overwrite existing documents unless a setter changes the mode.
        this.insertionMode = InsertionMode.OVERWRITE_EXISTING;
    }

    public DocumentsExportFormat(UUID id,
                                 ExportNode source,
                                 ExportSource target,
                                 boolean dataMaskEnabled,
                                 String asNamespace,
                                 InsertionMode insertionMode,
                                 boolean realtimeEnabled) {
        super(id,
                source,
                target,
                dataMaskEnabled,
                asNamespace,
                ExportFormat.COLLECTION,
                realtimeEnabled);
        this.insertionMode = insertionMode;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public ExportQueryResult runExport(ConnectionAuthenticator passwordProvider) {
        // An empty list means no masking groups reach the runner. Groups are used only when the
        // unit has a masking config, masking is available in the app and masking is enabled on
        // this unit.
        List dataMaskingGroups = new ArrayList();
        if (dataMaskUnit != null &&
                dataMaskUnit.getConfig() != null &&
                DataMaskingUtils.isAvailable() &&
                isDataMaskingEnabled()) {
            dataMaskingGroups = dataMaskUnit.getConfig().getGroups();
        }

        // The target must be a collection target. For a container target getCollection returns
        // null, and the next line would then throw.
        CollectionSelection target = getTarget().getCollection();
        Connection3 connection = target.getConnection();
        // The password provider goes into the connection provider, so the writer can authenticate
        // against the target connection.
        CachedConnectionProvider cachedCr = ProviderFactory.create(connection,
                passwordProvider);

        // The writer goes to the runner together with the chosen groups; run() executes it and
        // getResult() hands back the outcome of the export.
        return DataMaskingRunner.create(new CollectionWriter(cachedCr,
                        target.getDatabaseName(),
                        target.getSelectionName(),
                        this.insertionMode),
                dataMaskingGroups,
                /* dmResponse */ null)
                .run()
                .getResult();
    }

    @Override
    public String getFileExtension() {
        // Output goes to a collection, not a file, so this unit has no file extension.
        return null;
    }

    @Override
    protected Document getUnitSpecificDetails() {
        // No unit-specific details are reported for collection exports.
        return null;
    }

    @Override
    public Map toMap() {
        Map toReturn = super.toMap();
        // Saved by enum name; fromMap reverses this with valueOf.
        toReturn.put("documentInsertionMode",
                insertionMode.name());

        return toReturn;
    }

    public static DocumentsExportFormat fromMap(UUID id,
                                                ExportNode source,
                                                ExportSource target,
                                                boolean dataMaskEnabled,
                                                String asNamespace,
                                                Map map,
                                                boolean realtimeEnabled) {
        // valueOf throws if the saved name is not an InsertionMode constant, or if the key is
        // missing and the name is null.
        InsertionMode insertionMode = InsertionMode.valueOf((String) map.get("documentInsertionMode"));

        return new DocumentsExportFormat(id,
                source,
                target,
                dataMaskEnabled,
                asNamespace,
                insertionMode,
                realtimeEnabled);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        DocumentsExportFormat that = (DocumentsExportFormat) o;
        // Enum constants are compared by identity.
        return insertionMode == that.insertionMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                insertionMode);
    }
}
