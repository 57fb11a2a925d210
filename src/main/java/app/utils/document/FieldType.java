package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import t3.utils.gui.colorscheme.Colorable;

/**
 * The BSON type of a document field, with its display name, its BSON type number and the shell
 * function that builds such a value. A few members name schema and view kinds rather than BSON
 * types (MIXED, MULTIPLE, the collection kinds).
 */
public enum FieldType implements Colorable {
    /**
     * DOCUMENT and OBJECT share number 3, and ARRAY and ARRAY_DOCUMENT share 4. Lookups by number
     * scan only the selectable types, so 3 and 4 come back as OBJECT and ARRAY.
     */
    DOCUMENT("Document", 3, null),
    OBJECT("Object", 3, null),
    ARRAY("Array", 4, null),
    ARRAY_DOCUMENT("Array of documents", 4, null),
    STRING("String", 2, null),
    NUMBER("Double", 1, null),
    NUMBER_INT("Int32", 16, "NumberInt"),
    NUMBER_LONG("Int64", 18, "NumberLong"),
    NUMBER_DECIMAL("Decimal128", 19, "NumberDecimal"),
    OBJECT_ID("ObjectId", 7, "ObjectId"),
    BOOLEAN("Boolean", 8, null),
    DATE("Date", 9, "ISODate"),
    TIMESTAMP("Timestamp", 17, "Timestamp"),
    BINARY("Binary", 5, "BinData"),
    NULL("Null", 10, null),
    REGEX("Regular Expression", 11, "RegExp"),
    DBREF("DBRef", 12, "DBRef"),
    CODE("Code", 13, "Code"),
    SYMBOL("Symbol", 14, "Symbol"),
    CODE_WITH_SCOPE("Code with scope", 15, "CodeWScope"),
    /**
     * MinKey is -1. That is nonzero, so it is selectable, but it is not above 0, so it is never
     * edited in place.
     */
    MIN_KEY("MinKey", -1, "MinKey"),
    MAX_KEY("MaxKey", 127, "MaxKey"),
    UNDEFINED("Undefined", 6, "undefined"),
    /**
     * Zero marks the kinds that are not BSON types. They are never selectable, and fromMongoTypeId
     * reaches them only through its UNKNOWN default.
     */
    UNKNOWN("Unknown", 0, null),
    MIXED("Mixed", 0, null),
    MULTIPLE("Multiple", 0, null),
    ALL_TEXT_FIELDS("All text fields", 0, null),
    COLLECTION("Collection", 0, null),
    TIMESERIES_COLLECTION("Time series collection", 0, null),
    CLUSTERED_COLLECTION("Clustered collection", 0, null);

    private final String description;
    private final int mongoTypeId;
    private final String shellFunction;

    FieldType(String description, int mongoTypeId, String shellFunction) {
        this.description = description;
        this.mongoTypeId = mongoTypeId;
        this.shellFunction = shellFunction;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /** The BSON type number ($type), 0 for the kinds that are not BSON types. */
    public int getMongoTypeId() {
        return mongoTypeId;
    }

    /** The constant's name, as valueOf reads it back. */
    public String toEnumString() {
        return name();
    }

    /** The colour scheme's form of this type, read back by Colorable.fromMap. */
    @Override
    public Map toMap() {
        Map map = new java.util.LinkedHashMap();
        map.put("type", "bsonFieldType");
        map.put("value", name());
        return map;
    }

    @Override
    public String toString() {
        return description;
    }

    public boolean isNumeric() {
        return this == NUMBER || this == NUMBER_INT || this == NUMBER_LONG || this == NUMBER_DECIMAL;
    }

    public boolean isContainer() {
        return this == DOCUMENT || this == OBJECT || this == ARRAY || this == ARRAY_DOCUMENT;
    }

    /** Whether a value of this type is edited in place in a table cell (it has an inline cell editor). */
    public boolean isInPlaceEditable() {
        // The id test alone rules out MinKey (-1) and every non-BSON kind (0). Null, Undefined and
        // MaxKey are ruled out by name.
        return !isContainer() && getMongoTypeId() > 0 && this != NULL && this != UNDEFINED && this != MAX_KEY;
    }

    /**
     * The type whose description or constant name is the given text (case-insensitive), UNKNOWN
     * when none is.
     */
    public static FieldType fromString(String text) {
        if (text != null) {
            for (FieldType type : values()) {
                // The first match in declaration order wins, and both forms are accepted, e.g.
                // "Double" or "NUMBER".
                if (type.description.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /** The value type for a BSON type number; OBJECT for 3, ARRAY for 4, UNKNOWN when none. */
    public static FieldType fromMongoTypeId(Integer id) {
        if (id != null) {
            for (FieldType type : getSelectableTypes()) {
                if (type.mongoTypeId == id) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /** The types a field value can have, as offered in type pickers and colour schemes. */
    public static FieldType[] getSelectableTypes() {
        List<FieldType> types = new ArrayList<>();
        for (FieldType type : values()) {
            if (type.mongoTypeId != 0 && type != DOCUMENT && type != ARRAY_DOCUMENT) {
                types.add(type);
            }
        }
        return types.toArray(new FieldType[0]);
    }

    /** The names of the shell functions that build typed values, e.g. ObjectId, ISODate, NumberLong. */
    public static Collection<String> fieldTypes() {
        // The set keeps declaration order and drops duplicates. UUID and Date have no member of
        // their own (DATE's function is ISODate), so they are added by hand.
        Collection<String> names = new LinkedHashSet<>();
        for (FieldType type : values()) {
            if (type.shellFunction != null) {
                names.add(type.shellFunction);
            }
        }
        names.add("UUID");
        names.add("Date");
        return names;
    }
}
