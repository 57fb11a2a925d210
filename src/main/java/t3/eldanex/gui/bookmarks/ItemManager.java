package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import app.eldanex.gui.sqltab.BookmarkStore;
import t3.eldanex.gui.intellishell.ScriptBookmarkStore;
import sharing.invitations.FolderResource;
import t3.utils.bookmark.ui.BookmarkEditResult;

/**
 * The kinds of saved entries and the list that holds each kind: folders, find and aggregation
 * queries share the query list, scripts and SQL queries have their own lists.
 * <p>
 * The static methods work on all lists at once, as the dialogs and the explorer tree use them.
 * All folders hang below the root folder, whose ID is fixed.
 * </p>
 */
public enum ItemManager {

    FOLDERS(QueryBookmarkStore::getInstance),
    FIND(QueryBookmarkStore::getInstance),
    AGGREGATION(QueryBookmarkStore::getInstance),
    SCRIPTS(ScriptBookmarkStore::getInstance),
    QUERY_ITEMS(BookmarkStore::getInstance);

    /**
     * ID of the root folder, which is also the project of entries that belong to no other one.
     */
    private static final UUID ROOT_ID = UUID.fromString("00000000-0000-0000-0000-000000000001");

    /**
     * Name of the root folder.
     */
    private static final String ROOT_FOLDER_NAME = "My Queries";

    /**
     * Looks up entries in all lists.
     */
    public static final Repository repository = new Repository();

    /**
     * The projects (folders) that entries may belong to.
     */
    public static final Projects PROJECTS = new Projects();

    /**
     * The places a saved entry can be saved to, as the location choice of the entry editor lists
     * them.
     */
    public static final Selections SELECTIONS = new Selections();

    private final Supplier<BookmarkList> list;

    ItemManager(Supplier<BookmarkList> list) {
        this.list = list;
    }

    /**
     * @return The list that holds this kind of entry
     */
    public BookmarkList getList() {
        return list.get();
    }

    /**
     * @return {@code true} if this kind's list holds an entry with the given ID
     */
    public boolean contains(UUID id) {
        return id != null && find(getList(), id) != null;
    }

    /**
     * @return The entry of this kind's list with the given name in the given folder, or {@code null}
     */
    public Bookmark findByName(String name, UUID folderId) {
        return findByName(getList(), name, folderId);
    }

    /**
     * Saves the new state of an entry in place of the previous one; an entry that isn't in the list
     * yet is added.
     *
     * @return Whether the entry was saved and whether it changed
     */
    public BookmarkEditResult update(Bookmark previous, Bookmark updated) {
        BookmarkList l = getList();
        boolean saved = previous != null && find(l, previous.getId()) != null
                ? l.replaceItem(previous, updated)
                : l.addItem(updated);
        if (!saved) {
            return BookmarkEditResult.BOOKMARK_NOT_SAVED;
        }
        boolean changed = previous == null || !Objects.equals(previous.toMap(), updated.toMap());
        return changed ? BookmarkEditResult.BOOKMARK_SAVED_AND_CHANGED : BookmarkEditResult.BOOKMARK_SAVED;
    }

    /**
     * Replaces an entry by a changed copy, e.g. after renaming.
     */
    public BookmarkEditResult replace(Bookmark previous, Bookmark updated) {
        return update(previous, updated);
    }

    /**
     * Saves the edited state of the given entry.
     */
    public BookmarkEditResult save(Bookmark previous, Bookmark edited) {
        return update(previous, edited);
    }

    /**
     * @return The ID of the root folder
     */
    public static UUID getRootId() {
        return ROOT_ID;
    }

    public static boolean isRootFolderId(UUID id) {
        return ROOT_ID.equals(id);
    }

    /**
     * @return The project of entries that belong to no other one: the root folder
     */
    public static UUID getDefaultProjectId() {
        return ROOT_ID;
    }

    /**
     * @return The root folder: the top of the tree, which the lists don't keep (entries at the top
     * are stored with no parent)
     */
    public static FolderEntry getRootFolder() {
        return createDefaultFolder();
    }

    /**
     * @return The root folder: the top of the tree, which the lists don't keep (entries at the top
     * are stored with no parent)
     */
    public static synchronized FolderEntry createDefaultFolder() {
        Bookmark existing = find(FOLDERS.getList(), ROOT_ID);
        if (existing instanceof FolderEntry) {
            return (FolderEntry) existing;
        }
        FolderEntry root = new FolderEntry(ROOT_FOLDER_NAME, java.time.Instant.now());
        root.setId(ROOT_ID);
        return root;
    }

    /**
     * @return The entry with the given ID in any list, or {@code null}
     */
    public static Bookmark findById(UUID id) {
        return repository.findById(id);
    }

    /**
     * @return The folder that holds the saved queries of the shared folder with the given ID: the
     * folder of that ID, also when it is kept by the sharing service and not in the lists here
     */
    public static FolderEntry findFolderFor(UUID id) {
        FolderEntry folder = findFolder(id);
        if (folder == null) {
            folder = new FolderEntry("", java.time.Instant.now());
            folder.setId(id);
        }
        return folder;
    }

    /**
     * @return The folder with the given ID, or {@code null} when there is no such folder
     */
    public static FolderEntry findFolder(UUID id) {
        Bookmark entry = findById(id);
        return entry instanceof FolderEntry ? (FolderEntry) entry : null;
    }

    /**
     * Adds or replaces an entry in the list of its kind.
     *
     * @param item     The entry
     * @param readOnly Kept for shared entries; local entries are always writable
     * @return {@code true} if the list was saved
     */
    public static boolean addItem(Bookmark item, boolean readOnly) {
        if (item != null) {
            item.normalize();
        }
        return item != null && item.getItemManager().getList().addItem(item);
    }

    /**
     * Adds or replaces an entry in the list of its kind.
     */
    public static boolean saveBookmark(Bookmark item, boolean readOnly) {
        return addItem(item, readOnly);
    }

    /**
     * Removes the entries with the given IDs from all lists.
     *
     * @return {@code true} if at least one entry was removed and saved
     */
    public static boolean removeItems(Collection<UUID> ids) {
        List<Bookmark> items = new ArrayList<>();
        for (UUID id : ids) {
            Optional.ofNullable(findById(id)).ifPresent(items::add);
        }
        return removeAll(items);
    }

    /**
     * @return The saved entry as a resource of the user's own resources, or the shared resource
     * that holds it; {@code null} for {@code null}
     */
    public static app.resource.ConnectionModel toResource(Bookmark entry) {
        if (entry == null) {
            return null;
        }
        return entry.getFolderResource() instanceof app.resource.ConnectionModel model ? model
                : app.resource.ConnectionModel.forEntry(entry);
    }

    /**
     * Removes the given resources' saved entries, as {@link #removeAll(List)} does.
     */
    public static boolean deleteAll(List<? extends FolderResource> resources) {
        return removeAll(resources);
    }

    /**
     * Removes the given entries (or the entries that the given resources hold), and the entries of
     * removed folders, from their lists.
     *
     * @return {@code true} if at least one entry was removed and saved
     */
    public static boolean removeAll(List<?> items) {
        boolean removed = false;
        for (ItemManager kind : distinctLists()) {
            List<Bookmark> own = new ArrayList<>();
            for (Object item : items) {
                Bookmark b = item instanceof FolderResource r && r.getDetails() instanceof Bookmark d ? d
                        : item instanceof Bookmark e ? e : null;
                if (b != null && b.getItemManager().getList() == kind.getList()) {
                    own.add(b);
                }
            }
            removed |= kind.getList().removeItems(own);
        }
        return removed;
    }

    private static List<ItemManager> distinctLists() {
        return List.of(FOLDERS, SCRIPTS, QUERY_ITEMS);
    }

    private static Bookmark find(BookmarkList l, UUID id) {
        for (Object o : l.copyItems()) {
            Bookmark b = (Bookmark) o;
            if (Objects.equals(b.getId(), id)) {
                return b;
            }
        }
        return null;
    }

    private static Bookmark findByName(BookmarkList l, String name, UUID folderId) {
        String parent = folderId == null || isRootFolderId(folderId) ? null : folderId.toString();
        for (Object o : l.copyItems()) {
            Bookmark b = (Bookmark) o;
            String bParent = b.getParentId() == null || isRootFolderId(UUID.fromString(b.getParentId()))
                    ? null : b.getParentId();
            if (Objects.equals(b.getName(), name) && Objects.equals(bParent, parent)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Looks up entries in all lists.
     */
    public static final class Repository {

        private Repository() {
        }

        public Bookmark findById(UUID id) {
            if (id == null) {
                return null;
            }
            for (ItemManager kind : distinctLists()) {
                Bookmark b = find(kind.getList(), id);
                if (b != null) {
                    return b;
                }
            }
            return null;
        }

        /**
         * @return The entry with the given name in the given folder in any list, or {@code null}
         */
        public Bookmark findByName(String name, UUID folderId) {
            for (ItemManager kind : distinctLists()) {
                Bookmark b = ItemManager.findByName(kind.getList(), name, folderId);
                if (b != null) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * @return The top of the user's own resources as a place new entries are saved to
     */
    public static Place getDefault() {
        app.resource.ConnectionModel own = new app.resource.ConnectionModel();
        own.setName(app.explorer.tree.MyResourcesRoot.NAME);
        return new Place(own);
    }

    /**
     * @return The shared folder as a place new entries are saved to
     */
    public static Place forResource(t3.sync.SharedFolder folder) {
        return new Place(app.resource.ConnectionModel.forFolder(folder));
    }

    /**
     * A place new entries are saved to.
     */
    public static final class Place {
        private final app.resource.ConnectionModel model;

        private Place(app.resource.ConnectionModel model) {
            this.model = model;
        }

        /**
         * @return The place as a resource, whose {@code getObjectId()} new entries take as folder id
         */
        public app.resource.ConnectionModel getModel() {
            return model;
        }
    }

    /**
     * The places a saved entry can be saved to: the top of the user's own resources, each folder
     * of saved entries (named by its path) and, with team sharing on, each shared folder.
     */
    public static final class Selections {

        private Selections() {
        }

        /**
         * @return The places, in the order the location choice shows them
         */
        public List<app.resource.ConnectionModel> all() {
            List<app.resource.ConnectionModel> places = new ArrayList<>();
            app.resource.ConnectionModel own = getDefault().getModel();
            places.add(own);
            List<Bookmark> folders = new ArrayList<>();
            for (Object o : FOLDERS.getList().copyItems()) {
                Bookmark b = (Bookmark) o;
                if (b.isFolder() && !isRootFolderId(b.getId())) {
                    folders.add(b);
                }
            }
            for (Bookmark folder : folders) {
                app.resource.ConnectionModel place = app.resource.ConnectionModel.forEntry(folder);
                place.setName(app.explorer.tree.MyResourcesRoot.NAME + " / " + path(folder, folders));
                places.add(place);
            }
            places.sort(java.util.Comparator.comparing(p -> p == own ? "" : p.getName()));
            if (app.utils.FeatureFlags.TEAM_SHARING.isEnabled()) {
                t3.sync.cache.FolderCache.INSTANCE.getSharedFolders()
                        .forEach(f -> places.add(app.resource.ConnectionModel.forFolder(f)));
            }
            return places;
        }

        private static String path(Bookmark folder, List<Bookmark> folders) {
            for (Bookmark parent : folders) {
                if (parent != folder && Objects.equals(parent.getIdString(), folder.getParentId())) {
                    return path(parent, folders) + " / " + folder.getName();
                }
            }
            return folder.getName();
        }
    }

    /**
     * The projects entries belong to: the root folder and every saved folder.
     */
    public static final class Projects {

        private Projects() {
        }

        public boolean exists(UUID id) {
            return isRootFolderId(id) || find(FOLDERS.getList(), id) instanceof FolderEntry;
        }
    }
}
