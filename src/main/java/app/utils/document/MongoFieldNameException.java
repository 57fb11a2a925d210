/*
 * An unchecked exception that reports field names breaking MongoDB naming rules. It is built from
 * four collections of offending names and exposes them as a read-only map from name to message,
 * through both getViolations and the FieldErrors interface.
 */
package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.document.FieldErrors;

public class MongoFieldNameException extends RuntimeException implements FieldErrors {
    /**
     * The LinkedHashMap keeps each name's first insertion position. A name that appears in several
     * collections keeps that position but holds the message of the last category put.
     */
    protected final Map violations = new LinkedHashMap();

    public MongoFieldNameException(Collection dollarFields, Collection dotFields, Collection invalidArrays, Collection nameCollisions) {
        super("invalid field names for MongoDB");
        // Categories are put in the order collisions, '$', '.', then array indexes, so later
        // categories overwrite earlier messages for the same name.
        nameCollisions.forEach(name -> violations.put(name, "field name collision : " + name));
        dollarFields.forEach(name -> violations.put(name, "field names cannot contain '$' : " + name));
        dotFields.forEach(name -> violations.put(name, "field names cannot contain '.' : " + name));
        invalidArrays.forEach(name -> violations.put(name, "invalid array index in dot notation : " + name));
    }

    public Map getViolations() {
        return Collections.unmodifiableMap(violations);
    }

    @Override
    public Map<String, String> getFieldErrors() {
        return getViolations();
    }

    @Override
    public String toString() {
        // Prints the fixed message, a blank line, then the map of violations.
        return String.format("%s\n\n%s", getMessage(), violations.toString());
    }
}
