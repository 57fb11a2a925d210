package t3.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import app.utils.QueryException;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.codec.DocumentConverter;

/**
 * One index of a collection as the server lists it (listIndexes): its name, key fields, kind and
 * options, as the index views show and edit it.
 */
public class IndexInfo {

    private Document2 document = new Document2();

    /**
     * Takes the index description that listIndexes returned.
     */
    public void populate(Document2 description) {
        this.document = description;
    }

    public Document2 getDocument() {
        return document;
    }

    public String getName() {
        Object name = document.getValue("name");
        // Returns null when the description has no name. A name that is not a string is turned
        // into text.
        return name == null ? null : name.toString();
    }

    public boolean isHidden() {
        // A missing or non-boolean hidden entry counts as visible.
        return Boolean.TRUE.equals(document.getValue("hidden"));
    }

    /**
     * The key document: field names with their direction or index kind.
     */
    public ObjectField getKeys() {
        DocumentField keys = document.getField("key");
        // A missing or non-object key gives an empty key document instead of null, so callers can
        // iterate without a check.
        return keys instanceof ObjectField ? (ObjectField) keys : new ObjectField("key");
    }

    /**
     * The key document, from which the index is created again.
     */
    public ObjectField getDefinition() {
        return getKeys();
    }

    /**
     * The names of the key fields, in key order.
     */
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        for (DocumentField key : getKeys().getFields()) {
            fields.add(key.getName());
        }
        return fields;
    }

    /**
     * The kind of index: Clustered, Text, Geospatial, Hashed, Wildcard, Compound or Single Field.
     */
    public String getIndexType() {
        // Clustered is checked first and wins whatever the keys are.
        if (Boolean.TRUE.equals(document.getValue("clustered"))) {
            return "Clustered";
        }
        List<DocumentField> keys = getKeys().getFields();
        // Fields are checked in key order and the first special kind wins. For example, { a: 1, b:
        // "text" } is Text and { "$**": 1 } is Wildcard.
        for (DocumentField key : keys) {
            Object kind = key.getValue();
            if ("text".equals(kind)) {
                return "Text";
            }
            if ("2dsphere".equals(kind) || "2d".equals(kind)) {
                return "Geospatial";
            }
            if ("hashed".equals(kind)) {
                return "Hashed";
            }
            // Any name containing "$**" counts, for example "a.$**".
            if (key.getName().contains("$**")) {
                return "Wildcard";
            }
        }
        // Only plain keys reach this point. An empty key document counts as Single Field.
        return keys.size() > 1 ? "Compound" : "Single Field";
    }

    /**
     * The options to create the index with again (name, uniqueness, TTL, partial filter ...).
     *
     * @throws QueryException when an option holds a value of the wrong type
     */
    public IndexOptions getIndexOptions() throws QueryException {
        try {
            IndexDefinition definition = new IndexDefinition();
            definition.loadFrom(document);
            return definition.getOptions();
        } catch (ClassCastException e) {
            throw new QueryException("Invalid index option: " + e.getMessage(), e);
        }
    }

    public Map toMap() {
        Map map = new HashMap();
        // The description is stored as one JSON string under "document", the key that fromMap
        // reads.
        map.put("document", DocumentConverter.toDocument((ObjectField) document).toJson());
        return map;
    }

    public static IndexInfo fromMap(Map map) {
        IndexInfo info = new IndexInfo();
        // A null map or a missing entry gives an IndexInfo with an empty description.
        Object json = map == null ? null : map.get("document");
        if (json != null) {
            info.populate(DocumentConverter.toStrictObject(Document.parse(json.toString())));
        }
        return info;
    }
}
