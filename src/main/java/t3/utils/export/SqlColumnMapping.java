package t3.utils.export;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import veltavio.tosql.SqlType;

/**
 * The SQL column that a scanned field maps to: its name and SQL type, at first the field's name
 * and the type recommended for the field's most frequent type. A scan counts each value's type on
 * the field of the merged document ({@link #countType}); the weighted types are these counts, most
 * frequent first.
 */
public class SqlColumnMapping {

    public String name;
    public SqlType type;

    public SqlColumnMapping(DocumentField field) {
        this.name = field.getName();
        List<Map.Entry<FieldType, Double>> types = getWeightedTypes(field);
        // With neither counts nor a field type, the column gets the type recommended for STRING.
        this.type = SqlType.getRecommendedSqlTypeForFieldType(types.isEmpty() ? FieldType.STRING : types.get(0).getKey());
    }

    private SqlColumnMapping(String name, SqlType type) {
        this.name = name;
        this.type = type;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("type", type == null ? null : type.name());
        return map;
    }

    public static SqlColumnMapping fromMap(Map map) {
        Object type = map.get("type");
        // A stored type name that SqlType doesn't know makes valueOf throw
        // IllegalArgumentException; a missing type stays null.
        return new SqlColumnMapping((String) map.get("name"), type == null ? null : SqlType.valueOf(type.toString()));
    }

    /** The type counts that a scan keeps on a merged field. */
    private static final class TypeCounts extends EnumMap<FieldType, Double> {
        TypeCounts() {
            super(FieldType.class);
        }
    }

    /**
     * Counts one more value of the type in the field.
     */
    public static void countType(DocumentField field, FieldType type) {
        // Each field gets one count map, created on first use. Scans may count from several
        // threads, so the map is locked while it is updated.
        TypeCounts counts = (TypeCounts) field.getOrCreateAttribute(TypeCounts.class, TypeCounts::new);
        synchronized (counts) {
            counts.merge(type, 1.0, Double::sum);
        }
    }

    /**
     * @return The types found in the field with the number of values of each, most frequent first;
     *         a field that no scan counted gives its own type with weight 1
     */
    public static List<Map.Entry<FieldType, Double>> getWeightedTypes(DocumentField field) {
        List<Map.Entry<FieldType, Double>> result = new ArrayList<>();
        Object counts = field.findAttribute(TypeCounts.class).orElse(null);
        if (counts instanceof TypeCounts) {
            synchronized (counts) {
                // The entries are copied under the lock, so sorting works on a snapshot that later
                // counts don't change.
                result.addAll(((TypeCounts) counts).entrySet().stream().map(e -> Map.entry(e.getKey(), e.getValue())).toList());
            }
            // For example, 7 NUMBER and 3 STRING values give [NUMBER=7, STRING=3]. The sort is
            // stable, so ties keep FieldType declaration order.
            result.sort(Comparator.comparing((Map.Entry<FieldType, Double> e) -> e.getValue()).reversed());
        } else if (field.getFieldType() != null) {
            result.add(Map.entry(field.getFieldType(), 1.0));
        }
        return result;
    }
}
