package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * How an SQL export names what it inserts into: the table name (primary value) and the schema
 * (secondary value), each taken from the source when not set, and whether the documents are
 * scanned for their columns before writing.
 */
public class SqlExportOptions {

    /** The key the source names its table under, copied from the source when the unit is made. */
    public String tableNameKey;
    public String primaryValue;
    public String secondaryValue;
    /**
     * Scanning is on by default; the two dependent scan flags start off.
     */
    public boolean scanEnabled = true;
    public boolean scanDependentOption;
    public boolean scanExtraOption;

    public Map toMap() {
        Map map = new HashMap();
        // Null names are stored as null entries and read back as null.
        map.put("tableNameKey", tableNameKey);
        map.put("primaryValue", primaryValue);
        map.put("secondaryValue", secondaryValue);
        map.put("scanEnabled", scanEnabled);
        map.put("scanDependentOption", scanDependentOption);
        map.put("scanExtraOption", scanExtraOption);
        return map;
    }

    /**
     * A missing map gives the defaults; missing flags keep their defaults.
     */
    public static SqlExportOptions fromMap(Map map) {
        SqlExportOptions options = new SqlExportOptions();
        if (map == null) {
            return options;
        }
        // A stored name that is not a String fails the cast.
        options.tableNameKey = (String) map.get("tableNameKey");
        options.primaryValue = (String) map.get("primaryValue");
        options.secondaryValue = (String) map.get("secondaryValue");
        // Only an explicit false turns scanning off; a missing or other value keeps it on.
        options.scanEnabled = !Boolean.FALSE.equals(map.get("scanEnabled"));
        // These two are on only when stored as an explicit true.
        options.scanDependentOption = Boolean.TRUE.equals(map.get("scanDependentOption"));
        options.scanExtraOption = Boolean.TRUE.equals(map.get("scanExtraOption"));
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SqlExportOptions)) {
            return false;
        }
        SqlExportOptions that = (SqlExportOptions) o;
        // Compares all six saved settings, the same ones hashCode uses.
        return scanEnabled == that.scanEnabled && scanDependentOption == that.scanDependentOption
                && scanExtraOption == that.scanExtraOption && Objects.equals(primaryValue, that.primaryValue)
                && Objects.equals(secondaryValue, that.secondaryValue) && Objects.equals(tableNameKey, that.tableNameKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableNameKey, primaryValue, secondaryValue, scanEnabled, scanDependentOption, scanExtraOption);
    }
}
