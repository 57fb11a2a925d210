/*
 * Pairs a SQL object with a UUID and a flag that marks it as one of a registry's default types,
 * and converts all three to and from a plain map.
 */
package app.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import veltavio.tosql.SqlObject;

public class SqlObjectDefinition {

    private UUID identifier;
    private boolean defaultType;
    private SqlObject typeObject;

    public SqlObjectDefinition(SqlObject typeObject, UUID id, boolean defaultType) {
        this.typeObject = typeObject;
        this.identifier = id;
        this.defaultType = defaultType;
    }

    public SqlObject getTypeObject() {
        return typeObject;
    }

    public UUID getIdentifier() {
        return identifier;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("object", typeObject.toMap());
        // identifier must be non-null here because toString is called on it. fromMap parses it
        // back with UUID.fromString.
        map.put("identifier", identifier.toString());
        map.put("defaultType", defaultType);
        return map;
    }

    public static SqlObjectDefinition fromMap(Map map) {
        SqlObject typeObject = SqlObject.fromMap((Map) map.get("object"));
        UUID id = UUID.fromString((String) map.get("identifier"));
        // The value is unboxed, so a saved map without "defaultType" cannot be read.
        boolean defaultType = (boolean) map.get("defaultType");
        return new SqlObjectDefinition(typeObject, id, defaultType);
    }
}
