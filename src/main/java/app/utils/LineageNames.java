package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the database, collection and field names of a data model against MongoDB's naming
 * rules, and words what is wrong as warnings.
 */
public final class LineageNames {

    private LineageNames() {
    }

    /**
     * What is wrong with the database name; empty when nothing is.
     */
    public static List<String> databaseWarnings(String name) {
        return NamespaceValidator.validateDatabaseName(name);
    }

    /**
     * What is wrong with the collection name; empty when nothing is.
     */
    public static List<String> collectionWarnings(String name) {
        return NamespaceValidator.validateCollectionName(name);
    }

    /**
     * What is wrong with a field name; empty when nothing is.
     *
     * @param name the field name
     * @param location where the field is, such as "(orders) collection", or empty
     */
    public static List<String> propertyWarnings(String name, String location) {
        List<String> warnings = new ArrayList<>();
        // Prefix shared by every warning except the empty one; a null name is shown as ''.
        String field = "The field name '" + (name == null ? "" : name) + "'"
                + (location == null || location.isEmpty() ? "" : " in " + location);
        // A name gets at most one warning, because the status names a single reason.
        switch (FieldLookup.checkName(name)) {
        case EMPTY:
            // The empty case has no name to quote, so it is worded without the prefix.
            warnings.add("A field name" + (location == null || location.isEmpty() ? "" : " in " + location)
                    + " is empty.");
            break;
        case STARTS_WITH_DOLLAR:
            warnings.add(field + " must not start with '$'.");
            break;
        case CONTAINS_DOT:
            warnings.add(field + " must not contain '.'.");
            break;
        case CONTAINS_NULL:
            warnings.add(field + " must not contain the null character.");
            break;
        // IS_VALID falls through to here and adds nothing, so the list stays empty.
        default:
            break;
        }
        return warnings;
    }
}
