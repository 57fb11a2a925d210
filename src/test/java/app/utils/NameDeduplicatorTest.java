package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Imported items are renamed so that names are unique within their group, ignoring case and
 * blanks: the first keeps its name, the others get " (n)".
 */
class NameDeduplicatorTest {

    /** An item with a name in a group. */
    static final class Item {
        String name;
        final String group;

        Item(String name, String group) {
            this.name = name;
            this.group = group;
        }
    }

    static final NameAccessor ACCESSOR = new NameAccessor() {
        @Override
        public String getGroupKey(Object item) {
            return ((Item) item).group;
        }

        @Override
        public String getName(Object item) {
            return ((Item) item).name;
        }

        @Override
        public void setName(Object item, String name) {
            ((Item) item).name = name;
        }
    };

    @Test
    void renamesDuplicatesWithinGroup() {
        List<Item> items = new ArrayList<>(Arrays.asList(
                new Item("A", "g1"), new Item(" a ", "g1"), new Item("A", "g1"), new Item("A", "g2")));

        NameDeduplicator.dedupeInPlace(items, ACCESSOR);

        assertEquals(Arrays.asList("A", "a (1)", "A (2)", "A"), items.stream().map(i -> i.name).toList());
    }
}
