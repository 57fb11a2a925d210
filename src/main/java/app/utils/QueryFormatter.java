package app.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes a find query as mongo shell code, such as
 * {@code db.getCollection("items").find({a: 1}, {b: 1}).sort({c: -1}).limit(10);}. Empty parts
 * are left out.
 */
public final class QueryFormatter {

    private QueryFormatter() {
    }

    public static String format(String collection, Object filter, Object projection, Object sort, Object skip,
                                Object limit, boolean allowDiskUse, Object collation) {
        // Double quotes in the name are escaped so the string literal stays closed; null gives an
        // empty name.
        StringBuilder code = new StringBuilder("db.getCollection(\"")
                .append(StringUtils.defaultString(collection).replace("\"", "\\\""))
                .append("\").find(")
                .append(isEmpty(filter) ? "{}" : text(filter));
        if (!isEmpty(projection)) {
            code.append(", ").append(text(projection));
        }
        code.append(')');
        if (!isEmpty(sort)) {
            code.append(".sort(").append(text(sort)).append(')');
        }
        // Written only when the value parses as a long above 0; zero, negative or non-numeric
        // values are left out.
        if (isPositive(skip)) {
            code.append(".skip(").append(text(skip)).append(')');
        }
        if (isPositive(limit)) {
            code.append(".limit(").append(text(limit)).append(')');
        }
        if (allowDiskUse) {
            code.append(".allowDiskUse(true)");
        }
        if (!isEmpty(collation)) {
            code.append(".collation(").append(text(collation)).append(')');
        }
        return code.append(';').toString();
    }

    private static String text(Object value) {
        // A Document is written as its JSON; any other value as its trimmed text.
        return value instanceof org.bson.Document ? ((org.bson.Document) value).toJson() : String.valueOf(value).trim();
    }

    private static boolean isEmpty(Object value) {
        String t = value == null ? "" : text(value);
        // An empty Document gives "{}" and so counts as empty; text such as "{ }" does not.
        return t.isEmpty() || t.equals("{}");
    }

    private static boolean isPositive(Object value) {
        try {
            return value != null && Long.parseLong(text(value)) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
