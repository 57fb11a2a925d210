package t3.eldanex.gui.bookmarks;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import app.resource.ResourceDetails;
import app.resource.ResourceType;
import app.resource.TypeDescriptor;
import app.utils.ItemKind;
import app.utils.TextUtils;
import app.utils.XStreamFactory;

/**
 * A folder entry in the bookmark tree.
 */

public class FolderEntry extends Bookmark {

    /**
     * The date may be null when fromMap finds no Long timestamp.
     */
    public FolderEntry(final String name, final Instant date) {
        super(name, date);
    }

    public static FolderEntry fromMap(Map m, AtomicBoolean missingId) {
        Object o = m.get(Bookmark.getDateKey());
        Instant ts = null;
        if (o instanceof Long) {
            ts = Instant.ofEpochMilli((long) o);
        }

        // Reads the name under the type key. A missing value gives the text "null", not a blank,
        // so it is not renamed.
        final String name = String.valueOf(m.get(getEntryType().getSpecificTypeString()));

        String connIdStr = (String) m.get(Bookmark.getParentIdKey());
        // An empty or missing parent ID means no parent, so isRoot returns true. A malformed ID
        // throws.
        UUID parentId = connIdStr == null || connIdStr.isEmpty()
                ? null : UUID.fromString(connIdStr);

        FolderEntry child = new FolderEntry(name, ts);

        //blank names get a generated folder name
        final String folderName;
        if (StringUtils.isBlank(name)) {
            // A shared counter keeps generated names unique for this run, for example "…New Folder
            // 1", then "…New Folder 2".
            FolderCounter.newFolderCount++;
            folderName = BookmarkList.NEW_FOLDER_PREFIX + FolderCounter.newFolderCount;
        } else {
            folderName = name;
        }
        child.setName(folderName);

        //optional ID
        String strId = (String) m.get(Bookmark.getIdKey());
        UUID realId = strId == null || strId.isEmpty()
                ? null
                : UUID.fromString(strId);
        if (realId == null) {
            // Tells the caller that an ID was generated, so the list can be saved again.
            missingId.set(true);
            realId = UUID.randomUUID();
        }
        child.setId(realId);

        child.setParentId(parentId);

        return child;
    }

    public FolderEntry copy() {
        FolderEntry copy = FolderEntry.fromMap(toFolderMap(),
                new AtomicBoolean());
        // The copy gets a new ID so it does not replace the source when added by ID.
        copy.setId(UUID.randomUUID());
        return copy;
    }

    /**
     * @return {@code true} if this folder has no parent,
     * {@code false} if it is somewhere in the tree structure
     * @see #getParentId()
     */
    public boolean isRoot() {
        return getParentId() == null;
    }

    @Override
    public ResourceType getResourceType() {
        return getEntryType();
    }

    public static ResourceType getEntryType() {
        return ResourceType.FOLDER;
    }

    public String getName() {
        return name;
    }

    @Override
    public ItemManager getItemManager() {
        return ItemManager.FOLDERS;
    }

    public static ItemKind getTypeInfo() {
        return new ItemKind("folder", "folders");
    }

    @Override
    public ItemKind getLabel() {
        return getTypeInfo();
    }

    public Map toFolderMap() {
        Map m = new HashMap<>();
        m.put(getResourceType().getSpecificTypeString(), getName());
        // A null date is left out, so fromMap reads it back as null.
        if (getDate() != null) {
            m.put(getDateKey(), getDate().toEpochMilli());
        }
        m.put(getIdKey(), getId() != null ? getId().toString() : "");
        m.put(getParentIdKey(),
                TextUtils.idToString(getParentId()));
        return m;
    }

    /**
     * This method extends {@link #toFolderMap()} by changing the parent ID to
     * an empty string if it is the root folder.
     *
     * @return A map that only contains data that is not implicitly derived by the context
     */
    public Map toStorageMap() {
        Map m = toFolderMap();
        //replace parent with empty string if it's root
        String parentIdStr = (String) m.get(getParentIdKey());
        // Only IDs that ItemManager treats as the root folder are blanked; other parents are kept.
        if (!StringUtils.isBlank(parentIdStr) && ItemManager.isRootFolderId(UUID.fromString(parentIdStr))) {
            m.put(getParentIdKey(), "");
        }
        return m;
    }

    @Override
    public int hashCode() {
        // The hash comes from toString, so it matches equals only if equals also compares that
        // text.
        return Objects.hash(toString());
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public String toXml() {
        return XStreamFactory.getXStream().toXML(toStorageMap());
    }

    @Override
    public TypeDescriptor getTypeDescriptor() {
        return getResourceType();
    }

    @Override
    public ResourceDetails duplicate() {
        return copy();
    }
}
