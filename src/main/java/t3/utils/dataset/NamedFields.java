package t3.utils.dataset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * The named fields of a group, in order; a name may be looked up, moved, replaced or removed.
 */
class NamedFields {

    private final List<Pair<String, ModelNode>> entries = new ArrayList<>();

    void add(String name, ModelNode node) {
        entries.add(new Pair<>(name, node));
    }

    /**
     * Adds before the named field, or at the end if there is none.
     */
    void addBefore(String name, ModelNode node, String before) {
        int pos = indexOf(before);
        entries.add(pos < 0 ? entries.size() : pos, new Pair<>(name, node));
    }

    /**
     * Adds after the named field, or at the end if there is none.
     */
    void addAfter(String name, ModelNode node, String after) {
        int pos = indexOf(after);
        entries.add(pos < 0 ? entries.size() : pos + 1, new Pair<>(name, node));
    }

    /**
     * Puts the node under the new name in the place of the old field, or at the end if there is
     * none.
     */
    void addAs(String newName, String oldName, ModelNode node) {
        int pos = indexOf(oldName);
        if (pos < 0) {
            add(newName, node);
        } else {
            entries.set(pos, new Pair<>(newName, node));
        }
    }

    void clear() {
        entries.clear();
    }

    /**
     * @return A copy of the entries, in order
     */
    List<Pair<String, ModelNode>> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * Moves the entry at one position to another; positions outside the list are ignored.
     */
    void move(int from, int to) {
        if (from < 0 || to < 0 || from >= entries.size() || to >= entries.size()) {
            return;
        }
        entries.add(to, entries.remove(from));
    }

    int size() {
        return entries.size();
    }

    void remove(String name) {
        int pos = indexOf(name);
        if (pos >= 0) {
            entries.remove(pos);
        }
    }

    boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    /**
     * @return The entry of the name, or null
     */
    Pair<String, ModelNode> get(String name) {
        int pos = indexOf(name);
        return pos < 0 ? null : entries.get(pos);
    }

    private int indexOf(String name) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
