package t3.eldanex.gui.bookmarks;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.JsonFiles;

/**
 * Most-recent list of bookmarks kept in a JSON file, ordered oldest first and capped at maxSize
 * entries.
 */
public abstract class RecentList {

    private static final int DEFAULT_MAX_SIZE = 100;
    private int maxSize;

    /**
     * Kept sorted by date, oldest first, after loading and after every save.
     */
    private final List items;

    /**
     * @return The key to retrieve the list from the JSON map
     */
    protected abstract String getListKey();

    /**
     * @return The filename of the JSON file that stores the list
     */
    protected abstract String getFileName();

    /**
     * @return The initially loaded items, or {@code null} if none could be found
     */
    protected abstract List loadDefaultItems();

    protected RecentList() {
        // A null result from loadDefaultItems becomes an empty list, so items is never null.
        this.items = Objects.requireNonNullElseGet(loadDefaultItems(), ArrayList::new);

        int maxSize = t3.utils.store.AppSettings.getInstance().getRecentListSize();
        // A setting of zero or less falls back to 100.
        this.maxSize = maxSize <= 0 ? DEFAULT_MAX_SIZE : maxSize;
        // Sorting before the trim means a list loaded over the limit drops its oldest entries.
        sortItems();
        trimOldest();
    }

    /**
     * @return All items stored in this list, sorted from old to recent.
     * The returned list is read-only.
     */
    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Adds an item to the list.
     * Any stored item considered the same as the new one will be removed.
     * If the maximum number of items that is stored has been reached,
     * the first item will be removed.
     * The list will be saved to a file.
     *
     * @param item The item to add
     * @return {@code true} if the item was added and saved, {@code false} otherwise
     */
    public boolean add(Bookmark item) {
        // Null is refused without touching the list or the file.
        if (item == null) {
            return false;
        }

        //check if item is already in list
        items.removeIf((Predicate<Bookmark>) other -> other.isSameEntry(item));

        //remove first item if limit has been reached
        if (items.size() == maxSize) {
            items.remove(0);
        }

        //add item to end and save
        return items.add(item) && save();
    }

    /**
     * Removes all given connections from this list.
     * The list will also be updated in the JSON file.
     *
     * @param connections The connections to remove
     * @return {@code true} if at least one item was removed and the list has been saved, {@code false} otherwise
     */
    public boolean removeAll(List connections) {
        // Null or empty input is refused before anything is written.
        if (connections == null || connections.isEmpty()) {
            return false;
        }

        int count = 0;
        for (Bookmark c : (List<Bookmark>) connections) {
            // removeIf can remove several matches for one given item, but count goes up by at most
            // one per item.
            if (items.removeIf((Predicate<Bookmark>) other -> other.isSameEntry(c))) {
                count++;
            }
        }
        if (count != connections.size()) {
            Logger.warn("Triggered to remove " + connections.size() + " item(s), actually removed " + count + " item(s)");
        }

        // The file is written only when something was removed.
        return count > 0 && save();
    }


    /**
     * @return The default maximum size of entries in this list
     */
    public static int getDefaultMaxSize() {
        return DEFAULT_MAX_SIZE;
    }


    /**
     * Sorts the items by date (oldest first).
     */
    private void sortItems() {
        // Every entry must have a date; a null date throws here.
        items.sort(Comparator.comparing(Bookmark::getDate));
    }

    /**
     * Search stored items for given filter.
     *
     * @param filter The string to search for
     * @return A list of items matching the given filter, all items if the filter is empty,
     * or an empty list if the filter was {@code null}; Newest items will come first (index 0)
     */
    public List search(String filter) {
        if (filter == null) {
            return Collections.emptyList();
        }

        // A copy is sorted newest first, so the stored oldest-first order is left alone.
        List list = new ArrayList<>(items);
        list.sort((Comparator<Bookmark>) (it1, it2) -> it2.getDate().compareTo(it1.getDate()));
        if (filter.isEmpty()) {
            return list;
        }

        return (List) list
                .stream()
                .filter((Predicate<Bookmark>) c -> c.matches(filter))
                .collect(Collectors.toCollection(ArrayList::new));
    }


    /**
     * Removes all items from the list.
     * The list will also be emptied in the JSON file.
     *
     * @return {@code true} if the list was saved, {@code false} otherwise
     */
    public boolean clearItems() {
        items.clear();
        return save();
    }

    /**
     * Removes entries from the end of the list while it has more entries than the value of {@link #maxSize}.
     */
    private void trimToMaxSize() {
        // Drops entries from the end of the list, which is not always the oldest.
        while (items.size() > maxSize) {
            items.remove(items.size() - 1);
        }
    }

    /**
     * Removes entries from the start of the list while it has more entries than the value of {@link #maxSize}.
     */
    private void trimOldest() {
        // Removes from index 0, the oldest end when the list is sorted.
        while (items.size() > maxSize) {
            items.remove(0);
        }
    }

    /**
     * Attempts to set the maximum number of items stored in the list.
     * The old items will be removed if the new limit is lower than the
     * current number of items, but the items will not be retrieved
     * if the limit is increased.
     * The items will be re-sorted and updated in the save file if the
     * limit is changed.
     * <p>
     * Nothing will be done if the new maximum size is less than 1.
     * </p>
     *
     * @param newSize The new maximum size for this list
     */
    public void setMaxSize(int newSize) {
        // Zero or less is ignored, so maxSize always stays at least 1.
        if (newSize <= 0) {
            return;
        }
        this.maxSize = newSize;
        // Trimming from the front assumes the list is already sorted oldest first.
        trimOldest();
        sortItems();
        save();
    }

    /**
     * Returns a copy of all items currently stored in this list.
     * The returned list can be modified.
     *
     * @return A copy of all items stored in this list
     */
    protected List copyItems() {
        return new ArrayList<>(items);
    }

    /**
     * Reads all entries from the JSON file.
     *
     * @return A list of all entries in the save file or {@code null} if the file could not be loaded
     */
    @SuppressWarnings("unchecked")
    protected List readItems() {
        Map m = JsonFiles.getInstance().readMap(getStoragePath());
        // A missing file or a key that is not a list gives null, which callers treat as nothing
        // loaded.
        if (m == null || !(m.get(getListKey()) instanceof List)) {
            return null;
        }
        return new ArrayList((List) m.get(getListKey()));
    }


    /**
     * Sorts the items and saves all entries to the JSON file.
     *
     * @return {@code true} if the save file was saved successfully, {@code false} otherwise
     */
    protected boolean save() {
        // Sorting before writing keeps the file in oldest-first order as well.
        sortItems();

        // Written as a single-key map whose value is the list of entry maps.
        Map m = new LinkedHashMap();
        List list = new ArrayList();
        items.forEach((Consumer<Bookmark>) item -> list.add(item.toMap()));
        m.put(getListKey(), list);

        return JsonFiles.getInstance().writeMap(getStoragePath(), m);
    }

    /**
     * @return The path to the file that saves this list
     */
    protected Path getStoragePath() {
        return AppPaths.resolve(getFileName());
    }

    /**
     * Assigns missing timestamps to the given items based on the existing order.
     * Items that already have a timestamp will be ignored.
     * <p>
     * The first item without a timestamp receives the current timestamp,
     * each following one a timestamp one millisecond later.
     * </p>
     *
     * @param items The items to assign timestamps to
     * @return The given list with updated entries
     */
    protected List assignMissingDates(List items) {
        List missingDateItems = (List) items
                .stream()
                .filter((Predicate<Bookmark>) item -> item.getDate() == null)
                .collect(Collectors.toList());
        if (missingDateItems.isEmpty()) {
            return items;
        }

        // Spaced one millisecond apart in list order. For example, three undated items get now,
        // now+1 and now+2, so the sort keeps their order.
        Instant date = Instant.now();
        for (Bookmark item : (List<Bookmark>) missingDateItems) {
            item.setDate(date);
            date = date.plusMillis(1);
        }

        return items;
    }

}
