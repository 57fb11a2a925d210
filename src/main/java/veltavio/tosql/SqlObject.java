package veltavio.tosql;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.google.common.base.Strings;

/**
 * The SQL type chosen for a column, optionally with a native type name that replaces the
 * dialect's own mapping (for example VARCHAR(255) instead of TEXT).
 */
public class SqlObject {

    private SqlType sqlType;
    private final String customNativeTypeName;

    public SqlObject(SqlType sqlType) {
        this(sqlType, null);
    }

    public SqlObject(SqlType sqlType, String customNativeTypeName) {
        this.sqlType = Objects.requireNonNull(sqlType);
        // An empty name counts as none, so "" and null give equal objects.
        this.customNativeTypeName = Strings.emptyToNull(customNativeTypeName);
    }

    public SqlType getSqlType() {
        return sqlType;
    }

    /**
     * Changes the SQL type, as a column mapping's type choice does.
     */
    public void setSqlType(SqlType sqlType) {
        this.sqlType = Objects.requireNonNull(sqlType);
    }

    public boolean hasCustomNativeType() {
        return customNativeTypeName != null;
    }

    public String getCustomNativeTypeName() {
        return customNativeTypeName;
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("sqlType", sqlType.name());
        if (customNativeTypeName != null) {
            map.put("customNativeType", customNativeTypeName);
        }
        return map;
    }

    public static SqlObject fromMap(Map map) {
        // An unknown type name throws IllegalArgumentException, a missing one
        // NullPointerException.
        return new SqlObject(SqlType.valueOf((String) map.get("sqlType")), (String) map.get("customNativeType"));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SqlObject)) {
            return false;
        }
        SqlObject other = (SqlObject) obj;
        return sqlType == other.sqlType && Objects.equals(customNativeTypeName, other.customNativeTypeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sqlType, customNativeTypeName);
    }

    @Override
    public String toString() {
        // A custom native name is shown in place of the SQL type.
        return hasCustomNativeType() ? customNativeTypeName : sqlType.name();
    }
}
