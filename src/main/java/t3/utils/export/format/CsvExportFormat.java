/*
 * Defines the CSV export unit. It holds a CsvOptions object and wraps it in a CsvQuerySpec
 * whenever the query spec is built. It saves and restores those options under the "csvOptions" key
 * alongside the state of its QueryExportUnit base.
 */
package t3.utils.export.format;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.docexport.core.query.spec.CsvQuerySpec;
import t3.utils.docexport.core.query.spec.QuerySpec;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.ExportSource;

public class CsvExportFormat extends QueryExportUnit {

    /**
     * Read again on every createQuerySpec call, so a setCsvOptions call changes any spec built
     * after it.
     */
    private CsvOptions csvOptions;

    public CsvExportFormat() {
        super(ExportFormat.CSV);
        // The no-argument constructor starts from default CSV options, so toMap always has options
        // to serialize for units created this way.
        this.csvOptions = new CsvOptions();
    }

    public CsvExportFormat(UUID id,
                           ExportNode source,
                           ExportSource target,
                           boolean dataMaskEnabled,
                           String asNamespace,
                           CsvOptions csvOptions,
                           boolean realtimeEnabled) {
        super(id,
                source,
                target,
                dataMaskEnabled,
                asNamespace,
                ExportFormat.CSV,
                realtimeEnabled);
        this.csvOptions = csvOptions;
    }

    @Override
    public QuerySpec createQuerySpec() {
        // Builds a new spec on each call from the options held at that moment.
        return new CsvQuerySpec(csvOptions);
    }

    @Override
    public String getFileExtension() {
        return ".csv";
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public void setCsvOptions(CsvOptions csvOptions) {
        this.csvOptions = csvOptions;
    }

    @Override
    protected Document getUnitSpecificDetails() {
        // CSV adds no unit-specific details, so callers get null here.
        return null;
    }

    @Override
    public Map toMap() {
        Map toReturn = super.toMap();
        // csvOptions must be non-null here, because toMap is called on it directly.
        toReturn.put("csvOptions",
                csvOptions.toMap());
        return toReturn;
    }

    public static CsvExportFormat fromMap(UUID id,
                                          ExportNode source,
                                          ExportSource target,
                                          boolean dataMaskEnabled,
                                          String asNamespace,
                                          Map map,
                                          boolean realtimeEnabled) {
        // Reads the same key that toMap writes and passes the value, even a missing one, straight
        // to CsvOptions.fromMap.
        Map csvOptions = (Map) map.get("csvOptions");

        return new CsvExportFormat(id,
                source,
                target,
                dataMaskEnabled,
                asNamespace,
                CsvOptions.fromMap(csvOptions),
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
        CsvExportFormat that = (CsvExportFormat) o;
        // Two units are equal only when the base state matches and the CSV options match; a null
        // on both sides counts as equal.
        return Objects.equals(csvOptions,
                that.csvOptions);
    }

    @Override
    public int hashCode() {
        // Mixes the same two parts that equals compares, so equal units hash alike.
        return Objects.hash(super.hashCode(),
                csvOptions);
    }
}
