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
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.JsonFiles;
import app.utils.TreeSorter;

/**
 * Base class for all lists that contain {@link Bookmark}s.
 * <p>
 * The entries are stored in a JSON file on the disc.
 * </p>
 */
public abstract class BookmarkList {

    /**
     * Key that is used to save the active file format version in a map,
     * which is then saved in a JSON file.
     */
    private static final String VERSION_KEY = "VERSION";

    /**
     * The version of the active file format.
     */
    private static final int FILE_VERSION = 2;

    /**
     * All items (i.e. bookmark entries) in this list.
     */
    protected final List items;

    /**
     * Prefix to the name of an automatically generated bookmark entry.
     */
    public static final String BLANK_ENTRY_PREFIX = "Acme Blank Bookmark Entry ";

    /**
     * Prefix to the name of an automatically generated folder.
     * The default name for an automatically generated bookmark folder
     * is this prefix followed by a number.
     */
    public static final String NEW_FOLDER_PREFIX = "Acme New Folder ";

    /**
     * @return The loaded items and whether they need to be saved again
     */
    protected abstract BookmarkLoadResult loadStore();

    /**
     * @return The path to the file that stores the bookmark list
     */
    protected abstract Path getStoragePath();

    /**
     * Loading and saving rely on loadStore and getStoragePath from the subclass, even though the
     * subclass constructor has not run yet.
     */
    protected BookmarkList() {
        BookmarkLoadResult store = loadStore();
        // Null items from the store become an empty list.
        this.items = Objects.requireNonNullElseGet(
                store.getItems(),
                ArrayList::new
        );

        // Writes the file again right away when the load converted or repaired data.
        if (store.needsSave()) {
            save();
        }
    }

    /**
     * The items in this list are references to the actual list instance,
     * so they can be modified.
     *
     * @return All entries held by this bookmark list sorted from newest to oldest
     * @see #copyItems()
     */
    public List getSortedItems() {
        List list = new ArrayList<>(items);
        // Sorted newest first on a copy; a null date would throw here.
        list.sort((Comparator<Bookmark>) (item1, item2) -> item2.getDate().compareTo(item1.getDate()));

        return list;
    }

    /**
     * Returns a copy of the list of all items in this list.
     * The returned list can be modified without affecting this list,
     * the entries themselves are shared.
     *
     * @return A copy of the list of all entries held by this bookmark list
     * @see #getSortedItems()
     */
    public List copyItems() {
        return new ArrayList<>(items);
    }

    /**
     * @return {@code true} if this bookmark list is empty, {@code false} otherwise
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }


    /**
     * Passes the given legacy entry maps to the tree sorter.
     */
    private void sortByLegacyKey(List list) {
        TreeSorter.sort(list, new BookmarkMapAccessor(this));
    }

    protected List readItems() {
        Map m = JsonFiles.getInstance().readMap(getStoragePath());
        if (m == null) {
            return null;
        }

        // A file without a version key counts as version 0, so it is converted.
        Object version = m.getOrDefault(VERSION_KEY, 0);

        //files older than version 2 are converted first
        if (version instanceof Integer && (Integer) version < 2) {
            //remove version key
            m.remove(VERSION_KEY);

            //convert map values to list and sort them
            sortByLegacyKey(m.values().stream().map(it -> (Map) it).toList());

            //write entries back to storage
            writeMap(m);
        }

        // Reads keys "0", "1", … in order. The key count includes the version key, so one extra
        // index is tried and skipped when null. A gap in the numbers leaves out later entries.
        List entries = new ArrayList<>();
        for (int i = 0; i < m.entrySet().size(); i++) {
            Object o = m.get(Integer.toString(i));
            if (o != null) {
                entries.add((Map) o);
            }
        }

        return entries;
    }


    /**
     * Adds an entry to this list.
     * If the list already contains an entry with the same ID,
     * the old entry will be dropped.
     * Modifications done on the object returned by {@link #getSortedItems()} should
     * always be saved by calling this method.
     *
     * @param entry The new entry to add
     * @return {@code true} if the entry was added and saved successfully,
     * {@code false} if the entry couldn't be saved or it was {@code null}
     */
    protected boolean addItem(Bookmark entry) {
        if (entry == null) {
            return false;
        }
        // Any entry with the same ID is replaced, not duplicated. Entries must have IDs, since
        // getId() is called on each one.
        items.removeIf((Predicate<Bookmark>) other -> other.getId().equals(entry.getId()));
        items.add(entry);
        return save();
    }

    /**
     * Attempts to replace the given {@code oldEntry} with a {@code newEntry}.
     * {@code oldEntry} is looked up by its ID.
     *
     * @param oldEntry This entry will be removed from the list
     * @param newEntry This entry will be added to the list
     * @return {@code true} if the entry was removed, added and saved successfully,
     * {@code false} if the old entry was not found in the list or the file
     * could not be saved
     */
    protected boolean replaceItem(Bookmark oldEntry, Bookmark newEntry) {

        // The check comes first so the list stays unchanged when the old ID is missing. A null
        // oldEntry throws here.
        if (items.stream().noneMatch((Predicate<Bookmark>) entry -> entry.getId().equals(oldEntry.getId()))) {
            return false;
        }
        items.removeIf((Predicate<Bookmark>) other -> other.getId().equals(oldEntry.getId()));
        items.add(newEntry);
        return save();
    }

    /**
     * Removes all entries given by {@code items} from the list and saves it.
     * <p>
     * This method always compares the {@link Bookmark#getId()} to find entries equal
     * to those in the {@code items} list.
     * </p>
     *
     * @param items The entries to remove
     * @return {@code true} if and only if at least one entry was removed and the updated list has been written to the file,
     * {@code false} if not
     */
    protected boolean removeItems(List items) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        int count = 0;
        // Items are matched by ID, and the cache entry is cleared only for items that were
        // actually removed.
        for (Bookmark item : (List<Bookmark>) items) {
            //remove from list
            if (this.items.removeIf((Predicate<Bookmark>) other -> other.getId().equals(item.getId()))) {
                //number of entries removed from list
                count++;

                //remove resource position from cache
                t3.resource.ResourcePositionCache.INSTANCE.removeResourcePositionFromCache(item.getAddress());
            }
        }

        if (count != items.size()) {
            Logger.warn("Triggered to remove " + items.size() + " item(s), actually removed " + count + " item(s)");
        }

        //save changes to file if item was removed
        return count > 0 && save();
    }

    /**
     * Saves the current {@link #items} into a JSON file.
     * Any existing file will be overwritten.
     *
     * @return {@code true} if the save file was written and therefore up-to-date, {@code false} if
     * the save file could not be written
     */
    public boolean save() {
        // Keys follow list order with no gaps. For example, three items give the keys "0", "1" and
        // "2", which readItems reads back.
        Map m = new LinkedHashMap();
        //put items into map with numerical key; starts at 0
        for (int i = 0; i < items.size(); i++) {
            m.put(Integer.toString(i), ((Bookmark) items.get(i)).toMap());
        }

        return writeMap(m);
    }

    /**
     * Writes the given map to the save file after adding the {@link #VERSION_KEY}.
     * <p>
     * The map is not altered, except for the added version key.
     * </p>
     *
     * @param entries The map containing all entries and all necessary data to restore the entries again
     * @return {@code true} if the map was written to the save file, {@code false} if not
     */
    protected boolean writeMap(Map entries) {
        // This changes the caller's map; save passes a fresh map each time.
        entries.put(VERSION_KEY, FILE_VERSION);

        return JsonFiles.getInstance().writeMap(getStoragePath(), entries);
    }

    /**
     * Assigns random UUIDs to the given items if they don't have one.
     *
     * @param items The items to assign IDs to if they don't have one yet
     * @return The given list with updated items
     */
    protected List assignMissingIds(List items) {
        items.forEach((Consumer<Bookmark>) item -> {
            if (item.getId() == null) {
                item.setId(UUID.randomUUID());
            }
        });
        return items;
    }

    /**
     * Assigns missing timestamps to the given items based on the existing order.
     * Items that already have a timestamp will be ignored.
     * <p>
     * The last item without a timestamp receives the current timestamp, or one
     * millisecond less than the oldest existing timestamp, and each item before
     * it a timestamp one millisecond earlier than the next one.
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

        // The oldest existing date is taken so the filled-in entries sort after every dated entry
        // in the newest-first view.
        Optional oldestDateItem = items
                .stream()
                .filter((Predicate<Bookmark>) item -> item.getDate() != null)
                .min(Comparator.comparing(Bookmark::getDate));

        Instant date = oldestDateItem.isEmpty()
                //no items with timestamp -> use current timestamp
                ? Instant.now()
                //use timestamp less than oldest item
                //to ensure the dated item is always older than the items without date
                : ((Bookmark) oldestDateItem.get()).getDate().minusMillis(1);

        // Reversed so the last undated item gets the latest time. For example, with oldest T, the
        // undated items A, B, C get T-3, T-2 and T-1.
        Collections.reverse(missingDateItems);
        for (Bookmark item : (List<Bookmark>) missingDateItems) {
            item.setDate(date);
            date = date.minusMillis(1);
        }

        return items;
    }

}
