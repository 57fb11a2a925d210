/*
 * Enumerates the kinds of shared resource. Each constant pairs the string used in JSON with a
 * factory that builds ResourceDetails from a map and an AtomicBoolean, an icon and a description.
 * fromJsonString maps JSON text back to a constant, and ResourceInfo uses the string and the icon.
 * The SQL dialect constants and UNKNOWN carry a factory returning null and no icon or description.
 */
package app.resource;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.veltavio.SqlFormat;
import t3.utils.collectionview.QueryBookmark;
import t3.utils.gui.icons.IconKey;

public enum ResourceType implements TypeDescriptor {
    FOLDER("folder", (BiFunction<Map, AtomicBoolean, ResourceDetails>) FolderEntry::fromMap,
            IconKey.OpenConnectionsTreeFolder, "queries folder"),

    AGGREGATION("aggregation", (BiFunction<Map, AtomicBoolean, ResourceDetails>) AggregationBookmark::fromMap,
            IconKey.AggregationQuery, "aggregation query"),

    QUERY("query", (BiFunction<Map, AtomicBoolean, ResourceDetails>) QueryBookmark::fromMap, IconKey.QueryBookmark,
            "query"),

    SCRIPT("script", (BiFunction<Map, AtomicBoolean, ResourceDetails>) ScriptBookmark::fromMap,
            IconKey.IntelliShellTreeIcon, "IntelliShell script"),

    SQL_QUERY("sqlquery", (BiFunction<Map, AtomicBoolean, ResourceDetails>) SqlBookmarkEntry::fromMap,
            IconKey.SQLQuery, "SQL query"),

    /**
     * Their strings come from the SqlFormat constant names. Because their icon is null,
     * ResourceInfo.getIcon gives null for non-folder resources of these types.
     */
    MYSQL(SqlFormat.MYSQL.name(), (map, flag) -> null, null, null),
    MYSQL_5_7(SqlFormat.MYSQL_5_7.name(), (map, flag) -> null, null, null),
    MSSQL(SqlFormat.MSSQL.name(), (map, flag) -> null, null, null),
    MSSQL_2016(SqlFormat.MSSQL_2016.name(), (map, flag) -> null, null, null),
    ORACLE(SqlFormat.ORACLE.name(), (map, flag) -> null, null, null),
    ORACLE_12C(SqlFormat.ORACLE_12C.name(), (map, flag) -> null, null, null),
    ORACLE_12_2C_PLUS(SqlFormat.ORACLE_12_2C_PLUS.name(), (map, flag) -> null, null, null),
    POSTGRE(SqlFormat.POSTGRE.name(), (map, flag) -> null, null, null),
    POSTGRE_9_2(SqlFormat.POSTGRE_9_2.name(), (map, flag) -> null, null, null),
    SYBASE(SqlFormat.SYBASE.name(), (map, flag) -> null, null, null),
    DB2(SqlFormat.DB2.name(), (map, flag) -> null, null, null),

    UNKNOWN("unknown", (map, flag) -> null, null, null);

    /**
     * The key written under specificType in ResourceInfo's JSON and matched by fromJsonString.
     */
    private final String specificType;
    private final String typeDescription;
    private final IconKey icon;
    /**
     * Raw BiFunction, exposed unchanged by getConstructor.
     */
    private final BiFunction constructor;

    ResourceType(String specificType, BiFunction constructor, IconKey icon, String typeDescription) {
        this.specificType = specificType;
        this.constructor = constructor;
        this.icon = icon;
        this.typeDescription = typeDescription;
    }

    public String getSpecificTypeString() {
        return specificType;
    }

    @Override
    public IconKey getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return typeDescription;
    }

    public BiFunction getConstructor() {
        return constructor;
    }

    public static ResourceType fromJsonString(String specificType) {
        // Searches in declaration order, so the first constant whose string equals the input wins;
        // null or an unmatched string gives UNKNOWN, as does "unknown" itself.
        return Arrays.stream(ResourceType.values())
                .filter(st -> st.getSpecificTypeString().equals(specificType))
                .findFirst().orElse(UNKNOWN);
    }
}
