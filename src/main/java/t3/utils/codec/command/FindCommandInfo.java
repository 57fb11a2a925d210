package t3.utils.codec.command;

import java.util.Optional;

import org.bson.Document;

/**
 * A find command: filter, projection, sort, skip and limit, and the optional settings, read from
 * the command document's fields (filter, projection, sort, skip, limit, hint, comment, maxTimeMS,
 * batchSize, collation, min, max, returnKey, showRecordId, noCursorTimeout).
 */
public class FindCommandInfo extends QueryCommand {

    public FindCommandInfo(String databaseName, Document command) {
        super(databaseName, command.getString("find"), command);
    }

    public Document getFilter() {
        return document("filter");
    }

    public Document getProjection() {
        return document("projection");
    }

    public Document getSort() {
        return document("sort");
    }

    public int getSkip() {
        // A missing or non-numeric skip reads as 0. A value beyond the int range is cut by
        // intValue.
        return number("skip").map(Number::intValue).orElse(0);
    }

    public int getLimit() {
        // A missing limit reads as 0, the same as an explicit limit of 0.
        return number("limit").map(Number::intValue).orElse(0);
    }

    public Optional<Document> getHint() {
        return Optional.ofNullable(document("hint"));
    }

    public Optional<String> getComment() {
        Object comment = getCommandObject().get("comment");
        // Any non-null comment, whether a string or not, is returned as its toString text.
        return comment == null ? Optional.empty() : Optional.of(comment.toString());
    }

    /** maxTimeMS, in milliseconds. */
    public Optional<Long> getMaxTime() {
        // A fractional value is truncated, e.g. 1500.7 gives 1500.
        return number("maxTimeMS").map(Number::longValue);
    }

    public Optional<Integer> getBatchSize() {
        return number("batchSize").map(Number::intValue);
    }

    public Optional<Document> getCollation() {
        return Optional.ofNullable(document("collation"));
    }

    public Optional<Document> getMin() {
        return Optional.ofNullable(document("min"));
    }

    public Optional<Document> getMax() {
        return Optional.ofNullable(document("max"));
    }

    public Optional<Boolean> getReturnKey() {
        return flag("returnKey");
    }

    public Optional<Boolean> getShowRecordId() {
        return flag("showRecordId");
    }

    public Optional<Boolean> getNoCursorTimeout() {
        return flag("noCursorTimeout");
    }

    private Document document(String key) {
        Object value = getCommandObject().get(key);
        // A field of another type reads as absent, the same as a missing one.
        return value instanceof Document ? (Document) value : null;
    }

    private Optional<Number> number(String key) {
        Object value = getCommandObject().get(key);
        // A numeric string such as "5" is not a number here and reads as absent.
        return value instanceof Number ? Optional.of((Number) value) : Optional.empty();
    }

    private Optional<Boolean> flag(String key) {
        Object value = getCommandObject().get(key);
        // Only a real boolean counts; 1 or "true" read as absent.
        return value instanceof Boolean ? Optional.of((Boolean) value) : Optional.empty();
    }
}
