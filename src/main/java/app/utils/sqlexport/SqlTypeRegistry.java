/*
 * Keeps, for one SQL format, a default object definition for each SqlType plus a list of
 * user-added custom definitions, and saves both to a plain map and back. The SQL export job holds
 * one registry per format and round-trips them through its own map form.
 */
package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;

public class SqlTypeRegistry {

    private final SqlFormat format;
    private final Map<SqlType, SqlObjectDefinition> defaultObjects;
    private final List<SqlObjectDefinition> customObjects;

    /**
     * Uses the given map and list as they are, without copying, so the caller's collections become
     * this registry's state.
     */
    public SqlTypeRegistry(SqlFormat format, Map<SqlType, SqlObjectDefinition> defaultObjects, List<SqlObjectDefinition> customObjects) {
        this.format = format;
        this.defaultObjects = defaultObjects;
        this.customObjects = customObjects;
    }

    /**
     * Creates a default definition for every SqlType constant, each with a new random id and the
     * default flag set. Custom objects start empty.
     */
    public SqlTypeRegistry(SqlFormat format) {
        this.format = format;
        this.customObjects = new ArrayList<>();
        this.defaultObjects = new HashMap<>();

        for (SqlType type : SqlType.values()) {
            SqlObjectDefinition definition = new SqlObjectDefinition(new SqlObject(type), UUID.randomUUID(), true);
            defaultObjects.put(type, definition);
        }
    }

    public SqlFormat getFormat() {
        return format;
    }

    public SqlObjectDefinition getDefaultObject(SqlType type) {
        return defaultObjects.get(type);
    }

    /**
     * Returns a new list, while getCustomObjects returns the live list that addCustomObject and
     * removeCustomObject change.
     */
    public List<SqlObjectDefinition> getDefaultObjects() {
        return new ArrayList<>(defaultObjects.values());
    }

    public List<SqlObjectDefinition> getCustomObjects() {
        return customObjects;
    }

    /**
     * Defaults come first, in map-iteration order, followed by custom objects in insertion order.
     */
    public List<SqlObjectDefinition> getAllObjects() {
        List<SqlObjectDefinition> result = new ArrayList<>(defaultObjects.values());
        result.addAll(customObjects);
        return result;
    }

    public void addCustomObject(SqlObjectDefinition definition) {
        customObjects.add(definition);
    }

    public void removeCustomObject(SqlObjectDefinition definition) {
        customObjects.remove(definition);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("sqlFormat", format.name());
        // Types and objects are written as two separate lists. fromMap pairs them only by
        // position, so the i-th type must belong to the i-th object.
        map.put("defaultTypes", defaultObjects.keySet().stream().map(Enum::name).collect(Collectors.toList()));
        map.put("defaultObjects", defaultObjects.values().stream().map(SqlObjectDefinition::toMap).collect(Collectors.toList()));
        map.put("customObjects", customObjects.stream().map(SqlObjectDefinition::toMap).collect(Collectors.toList()));
        return map;
    }

    public static SqlTypeRegistry fromMap(Map map) {
        SqlFormat sqlFormat = SqlFormat.fromString((String) map.get("sqlFormat"));
        List<SqlType> defaultTypes = ((List<String>) map.get("defaultTypes")).stream().map(SqlType::valueOf).collect(Collectors.toList());
        List<SqlObjectDefinition> defaultObjects = ((List<Map>) map.get("defaultObjects")).stream().map(SqlObjectDefinition::fromMap).collect(Collectors.toList());
        Map<SqlType, SqlObjectDefinition> defaultObjectsMap = new HashMap<>();
        // If there are fewer objects than types, get throws IndexOutOfBoundsException. Extra
        // objects are ignored.
        int i = 0;
        for (SqlType sqlType : defaultTypes) {
            defaultObjectsMap.put(sqlType, defaultObjects.get(i));
            i++;
        }
        List<SqlObjectDefinition> customObjects = ((List<Map>) map.get("customObjects")).stream().map(SqlObjectDefinition::fromMap).collect(Collectors.toList());

        return new SqlTypeRegistry(sqlFormat, defaultObjectsMap, customObjects);
    }
}
