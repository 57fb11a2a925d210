package app.utils;

import java.util.List;

/**
 * Moves elements of a list next to another element, keeping their order.
 */
public final class ListMover {

    private ListMover() {
    }

    /**
     * Moves the items in front of the anchor, or to the start when the anchor is null; nothing
     * moves when the anchor is one of the items.
     */
    public static <T> void moveBefore(List<T> list, List<T> items, T anchor) {
        // An anchor among the items would be removed with them and leave no position to insert at.
        if (items.contains(anchor)) {
            return;
        }
        // Removes every element equal to an item, not just the first one.
        list.removeAll(items);
        // An anchor that is not in the list gives -1, which max turns into 0, so the items go to
        // the start.
        int index = anchor == null ? 0 : Math.max(list.indexOf(anchor), 0);
        list.addAll(index, items);
    }

    /**
     * Moves the items behind the anchor, or to the end when the anchor is null or not in the
     * list; nothing moves when the anchor is one of the items.
     */
    public static <T> void moveAfter(List<T> list, List<T> items, T anchor) {
        if (items.contains(anchor)) {
            return;
        }
        list.removeAll(items);
        int index = anchor == null ? -1 : list.indexOf(anchor);
        // For example [a, b, c], items [a], anchor b: removal gives [b, c] and b is at 0, so a
        // goes in at 1, giving [b, a, c].
        list.addAll(index < 0 ? list.size() : index + 1, items);
    }
}
