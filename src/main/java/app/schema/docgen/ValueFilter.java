/*
 * Builds a BSON query condition for one field: either an exact match on one value or a numeric
 * range that includes its lower bound and excludes its upper bound. Instances come only from the
 * two factories, and toFilter produces the document for a given field name.
 */
package app.schema.docgen;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

public class ValueFilter {
    private double lowerBound = Double.MIN_VALUE;
    private double upperBound = Double.MAX_VALUE;
    private Object checkValue;
    private boolean hasCheckValue;

    private ValueFilter() {
    }

    /**
     * Example: range(1, 5) used with "n" gives {$and: [{n: {$gte: 1}}, {n: {$lt: 5}}]}.
     */
    public static ValueFilter range(double lowerBound, double upperBound) {
        ValueFilter filter = new ValueFilter();
        filter.lowerBound = lowerBound;
        filter.upperBound = upperBound;
        return filter;
    }

    public static ValueFilter ofValue(Object value) {
        // fails early if the value cannot be encoded as a document
        new Document("checkValue", value).toJson();
        ValueFilter filter = new ValueFilter();
        filter.checkValue = value;
        // The flag, not checkValue != null, selects the exact-match form, so ofValue(null) still
        // produces an equality condition on null.
        filter.hasCheckValue = true;
        return filter;
    }

    public Document toFilter(String fieldName) {
        if (this.hasCheckValue) {
            return new Document(fieldName, this.checkValue);
        } else {
            List filters = new ArrayList();
            filters.add(new Document(fieldName, new Document("$gte", this.lowerBound)));
            filters.add(new Document(fieldName, new Document("$lt", this.upperBound)));
            return new Document("$and", filters);
        }
    }
}
