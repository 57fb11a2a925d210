package app.utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.conversions.Bson;

/**
 * Short descriptions of queries, in mongo shell form, for titles and exports.
 */
public final class QueryLabels {

    private QueryLabels() {
    }

    /**
     * A find query: db.coll.find(filter, projection).sort(sort).skip(n).limit(n); empty parts are
     * left out.
     */
    public static String describeFind(String collection, String filter, String projection, String sort,
                                      Object skip, Object limit, Object maxTime, Object options) {
        // A blank filter is written as {} so find() always has a first argument. A filter given as
        // {} is kept as it is.
        StringBuilder label = new StringBuilder("db.").append(collection).append(".find(")
                .append(StringUtils.isBlank(filter) ? "{}" : filter.trim());
        // Projection and sort are also left out when they are just {}, so the label never shows
        // find({}, {}) or sort({}).
        if (!isBlank(projection)) {
            label.append(", ").append(projection.trim());
        }
        label.append(')');
        if (!isBlank(sort)) {
            label.append(".sort(").append(sort.trim()).append(')');
        }
        appendNumber(label, "skip", skip);
        appendNumber(label, "limit", limit);
        appendNumber(label, "maxTimeMS", maxTime);
        return label.toString();
    }

    /**
     * An aggregation: db.coll.aggregate([stage, ...]).
     */
    public static String describeAggregate(String collection, List<?> pipeline, Object options, Object collation) {
        StringBuilder label = new StringBuilder("db.").append(collection).append(".aggregate([");
        if (pipeline != null) {
            for (int i = 0; i < pipeline.size(); i++) {
                Object stage = pipeline.get(i);
                // Bson stages are written as JSON and anything else by String.valueOf, so a null
                // stage shows as null.
                label.append(i == 0 ? "" : ", ").append(stage instanceof Bson ? FieldLookup.toJson(stage) : String.valueOf(stage));
            }
        }
        label.append("])");
        if (collation != null) {
            label.append(".collation(").append(FieldLookup.toJson(collation)).append(')');
        }
        return label.toString();
    }

    private static boolean isBlank(String json) {
        return StringUtils.isBlank(json) || json.trim().equals("{}");
    }

    private static void appendNumber(StringBuilder label, String name, Object value) {
        // Only numbers above zero are shown. Null, non-numeric values, 0 and negatives add
        // nothing, while a limit of 20 adds .limit(20).
        if (value instanceof Number && ((Number) value).longValue() > 0) {
            label.append('.').append(name).append('(').append(value).append(')');
        }
    }
}
