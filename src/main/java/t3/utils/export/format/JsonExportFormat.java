/*
 * Defines the JSON export unit. It keeps a dump format, an array flag and a commas flag in fields
 * of its own, and an indent flag inside its JsonOptions instance, which the editor changes in
 * place. createQuerySpec copies all four settings into a fresh JsonOptions for a JsonQuerySpec.
 * toMap and fromMap save and restore them next to the QueryExportUnit base state.
 */
package t3.utils.export.format;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.docexport.core.query.spec.JsonQuerySpec;
import t3.utils.docexport.core.query.spec.QuerySpec;
import t3.utils.export.DumpFormat;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.ExportSource;

public class JsonExportFormat extends QueryExportUnit {
    /**
     * Saved as the enum name, but shown to users through its userFriendlyString in
     * getUnitSpecificDetails.
     */
    private DumpFormat format;
    /**
     * Copied into the options of each query spec; false by default.
     */
    private boolean exportAsArray;
    /**
     * Copied into the options of each query spec; false by default.
     */
    private boolean commasBetweenDocuments;
    /** The unit's JSON options that the editor sets in place: whether documents are indented. */
    private final JsonOptions jsonOptions = new JsonOptions(DumpFormat.JSON_MONGO_SHELL);

    public JsonExportFormat() {
        super(ExportFormat.JSON);
        this.exportAsArray = false;
        this.commasBetweenDocuments = false;
        // New units default to the JSON_MONGO_SHELL dump format.
        this.format = DumpFormat.JSON_MONGO_SHELL;
    }

    public JsonExportFormat(UUID id,
                            ExportNode source,
                            ExportSource target,
                            boolean dataMaskEnabled,
                            String asNamespace,
                            DumpFormat format,
                            boolean exportAsArray,
                            boolean commasBetweenDocuments,
                            boolean realtimeEnabled) {
        super(id,
                source,
                target,
                dataMaskEnabled,
                asNamespace,
                ExportFormat.JSON,
                realtimeEnabled);
        // This constructor leaves jsonOptions.indent at the JsonOptions default; fromMap sets it
        // afterwards.
        this.format = format;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    public DumpFormat getJsonFormat() {
        return this.format;
    }

    /**
     * The setter is named setFormat, while the getter is getJsonFormat; both work on the same
     * field.
     */
    public void setFormat(DumpFormat format) {
        this.format = format;
    }

    public JsonOptions getJsonOptions() {
        return jsonOptions;
    }

    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    @Override
    public QuerySpec createQuerySpec() {
        // A new options object per spec keeps the spec apart from this unit's editable
        // jsonOptions. Only indent is read from that instance.
        JsonOptions options = new JsonOptions(format);
        options.exportAsArray = exportAsArray;
        options.commasBetweenDocuments = commasBetweenDocuments;
        options.indent = jsonOptions.indent;

        return new JsonQuerySpec(options);
    }

    @Override
    public String getFileExtension() {
        return ".json";
    }

    @Override
    public Document getUnitSpecificDetails() {
        Document response = new Document();
        // Details use the readable label, while toMap saves the enum name.
        response.append("jsonFormat",
                format.userFriendlyString);

        return response;
    }

    @Override
    public Map toMap() {
        Map toReturn = super.toMap();
        toReturn.put("jsonFormat",
                format.name());
        toReturn.put("exportAsArray",
                exportAsArray);
        toReturn.put("commasBetweenDocuments",
                commasBetweenDocuments);
        // Indent is saved from the in-place options, since it has no field of its own.
        toReturn.put("indent", jsonOptions.indent);

        return toReturn;
    }

    public static JsonExportFormat fromMap(UUID id,
                                           ExportNode source,
                                           ExportSource target,
                                           boolean dataMaskEnabled,
                                           String asNamespace,
                                           Map map,
                                           boolean realtimeEnabled) {
        // The saved format must be an exact DumpFormat constant name, or valueOf throws.
        DumpFormat format = DumpFormat.valueOf((String) map.get("jsonFormat"));
        // Both flags must be present as Booleans, because unboxing a missing value throws
        // NullPointerException.
        boolean exportAsArray = (boolean) map.get("exportAsArray");
        boolean commasBetweenDocuments = (boolean) map.get("commasBetweenDocuments");

        JsonExportFormat unit = new JsonExportFormat(id,
                source,
                target,
                dataMaskEnabled,
                asNamespace,
                format,
                exportAsArray,
                commasBetweenDocuments,
                realtimeEnabled);
        // Indent defaults to true. A missing key gives null, and !FALSE.equals(null) is true; only
        // a stored false turns indent off.
        unit.jsonOptions.indent = !Boolean.FALSE.equals(map.get("indent"));
        return unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        JsonExportFormat that = (JsonExportFormat) o;
        // All four JSON settings must match, along with the base state.
        return exportAsArray == that.exportAsArray &&
                commasBetweenDocuments == that.commasBetweenDocuments &&
                jsonOptions.indent == that.jsonOptions.indent &&
                format == that.format;
    }

    @Override
    public int hashCode() {
        // Hashes the same four settings and base state that equals compares.
        return Objects.hash(super.hashCode(),
                format,
                exportAsArray,
                commasBetweenDocuments,
                jsonOptions.indent);
    }
}
