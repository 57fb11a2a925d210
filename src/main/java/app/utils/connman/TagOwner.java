package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the name/value pairs (tags) that a table edits; {@code entries} and {@code pairs} are the
 * same list.
 */
class TagOwner {
    final List<NameValuePair> entries = new ArrayList<>();
    /**
     * Both names refer to the same object, not a copy, so a change through either shows in both.
     */
    final List<NameValuePair> pairs = entries;
}
