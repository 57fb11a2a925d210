package t3.eldanex.gui.bookmarks;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import sharing.invitations.FolderResource;
import app.resource.ConnectionContext;
import app.resource.ResourceDetails;
import app.resource.ResourceType;
import app.resource.TypeDescriptor;
import app.utils.ItemKind;
import app.utils.TextUtils;
import app.utils.XStreamFactory;
import t3.eldanex.gui.schema.CollectionInfo;

/**
 * Base class of all saved entries in the bookmark lists: find and aggregation queries, scripts,
 * SQL queries and the folders that hold them.
 * <p>
 * An entry holds its content (the query or script text, for folders the name), a display name,
 * the date of the last change, its ID, the ID of its parent folder and the ID of the project
 * (connection group) it belongs to. It is saved as a map: the content under the entry's type
 * string, the other values under the keys given by the static key methods. Keys that this class
 * doesn't know are kept, so entries survive a round trip unchanged.
 * </p>
 */
public abstract class Bookmark implements ResourceDetails, t3.model.SharedItem {

    private static final String NAME_KEY = "name";
    private static final String DATE_KEY = "date";
    private static final String ID_KEY = "id";
    private static final String PARENT_ID_KEY = "parentId";
    private static final String PROJECT_ID_KEY = "projectId";
    private static final String DESCRIPTION_KEY = "description";
    private static final String READ_ONLY_KEY = "readOnly";
    private static final String CONNECTION_ID_KEY = "connectionId";
    private static final String DATABASE_KEY = "databaseName";
    private static final String COLLECTION_KEY = "collectionName";

    private static final Set<String> OWN_KEYS = Set.of(NAME_KEY, DATE_KEY, ID_KEY, PARENT_ID_KEY, PROJECT_ID_KEY);

    /**
     * The display name.
     */
    protected String name;

    /**
     * The content: query or script text, for folders the name given at construction.
     */
    private String value;

    private Instant date;
    private UUID id;
    private String parentId;
    private UUID projectId;

    /**
     * Values under keys this class doesn't handle itself, read by {@link #readAttributes(Map)}.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    /** The shared resource holding this entry at the sharing service; null when not shared. */
    private transient FolderResource folderResource;

    /**
     * @param value The content of the entry (query or script text, folder name)
     * @param date  The date of the last change; may be {@code null} until the list assigns one
     */
    protected Bookmark(String value, Instant date) {
        this.value = value;
        this.name = value;
        this.date = date;
    }

    public static String getNameKey() {
        return NAME_KEY;
    }

    public static String getDateKey() {
        return DATE_KEY;
    }

    public static String getIdKey() {
        return ID_KEY;
    }

    public static String getParentIdKey() {
        return PARENT_ID_KEY;
    }

    public static String getProjectIdKey() {
        return PROJECT_ID_KEY;
    }

    /**
     * @return The type of this entry, whose type string is the key of the content
     */
    public abstract ResourceType getResourceType();

    /**
     * @return The manager of the list that holds this kind of entry
     */
    public abstract ItemManager getItemManager();

    /**
     * @return The singular and plural name of saved queries in general
     */
    public static ItemKind getTypeLabel() {
        return new ItemKind("query", "queries");
    }

    /**
     * @return The singular and plural name of this kind of entry, by default from the type's
     * description
     */
    public ItemKind getLabel() {
        String description = getResourceType().getDescription();
        return new ItemKind(description, TextUtils.pluralize(description));
    }

    /**
     * @return The kind of this entry, whose text is its singular name (e.g. "SQL query")
     */
    public ItemKind getType() {
        return getLabel();
    }

    @Override
    public TypeDescriptor getTypeDescriptor() {
        return getResourceType();
    }

    @Override
    public ConnectionContext getConnectionContext() {
        return ConnectionContext.BOOKMARK;
    }

    @Override
    public String getContent() {
        return toXml();
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The name, or an empty text when there is none
     */
    public String getSafeName() {
        return TextUtils.nullToEmpty(getName());
    }

    /**
     * @return The name as shown to the user
     */
    public String getDisplayName() {
        return getSafeName();
    }

    /**
     * @return The content: query or script text, folder name
     */
    public String getText() {
        return value;
    }

    public void setText(String value) {
        this.value = value;
    }

    public String getDescription() {
        return (String) attributes.get(DESCRIPTION_KEY);
    }

    public void setDescription(String description) {
        setAttribute(DESCRIPTION_KEY, description);
    }

    /**
     * Marks the entry as changed now.
     */
    public void markUpdated() {
        date = Instant.now();
    }

    /**
     * Gives a newly made entry what a saved entry needs: an ID and a date.
     */
    public void normalize() {
        if (id == null) {
            id = UUID.randomUUID();
        }
        if (date == null) {
            date = Instant.now();
        }
    }

    /**
     * @param readOnly {@code true} if the entry may be neither changed nor deleted
     */
    public void setReadOnly(boolean readOnly) {
        setAttribute(READ_ONLY_KEY, readOnly ? Boolean.TRUE : null);
    }

    @Override
    public boolean isReadLock() {
        return Boolean.TRUE.equals(attributes.get(READ_ONLY_KEY));
    }

    /**
     * @return {@code true} unless the entry was saved read-only
     */
    public boolean isDeletable() {
        return !isReadLock();
    }

    public Instant getDate() {
        return date;
    }

    public void setDate(Instant date) {
        this.date = date;
    }

    @Override
    public Instant getModifiedAt() {
        return date;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    @Override
    public UUID getUuid() {
        return id;
    }

    /**
     * @return The ID as text, {@code null} when there is none
     */
    public String getIdString() {
        return id == null ? null : id.toString();
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    /**
     * @param parentId The ID of the parent folder; {@code null} or empty for the top of the tree
     */
    public void setParentId(String parentId) {
        this.parentId = StringUtils.isEmpty(parentId) ? null : parentId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId == null ? null : parentId.toString();
    }

    /**
     * @return The ID of the parent folder, {@code null} at the top of the tree
     */
    public UUID getFolderId() {
        return parentId == null ? null : UUID.fromString(parentId);
    }

    public void setFolderId(UUID folderId) {
        setParentId(folderId);
    }

    public UUID getProjectId() {
        return projectId;
    }

    public void setProjectId(UUID projectId) {
        this.projectId = projectId;
    }

    /**
     * @return Where the entry stands: its type and ID
     */
    public String getAddress() {
        return getSpecificTypeString() + ":" + getIdString();
    }

    /**
     * Reads the name, IDs and extra values of a saved entry into the given new entry, as the
     * {@code fromMap} methods of the query kinds do.
     *
     * @param entry     The entry built from the content and date of the map
     * @param m         The saved map
     * @param missingId Set when the map held no ID and a new one was made
     * @return The given entry
     */
    protected static <T extends Bookmark> T readEntry(T entry, Map m, AtomicBoolean missingId) {
        Object n = m.get(NAME_KEY);
        if (n != null) {
            entry.setName(String.valueOf(n));
        }
        entry.setParentId((String) m.get(PARENT_ID_KEY));
        String projectId = (String) m.get(PROJECT_ID_KEY);
        entry.setProjectId(StringUtils.isEmpty(projectId) ? null : UUID.fromString(projectId));
        entry.readAttributes(m);
        String id = (String) m.get(ID_KEY);
        if (StringUtils.isEmpty(id)) {
            missingId.set(true);
            entry.setId(UUID.randomUUID());
        } else {
            entry.setId(UUID.fromString(id));
        }
        return entry;
    }

    /**
     * @return The date saved in the map, {@code null} when there is none
     */
    protected static Instant readDate(Map m) {
        Object o = m.get(DATE_KEY);
        return o instanceof Number ? Instant.ofEpochMilli(((Number) o).longValue()) : null;
    }

    /**
     * Keeps the values of the given map whose keys this class doesn't handle itself.
     */
    public void readAttributes(Map item) {
        for (Object o : item.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String key = String.valueOf(e.getKey());
            if (!OWN_KEYS.contains(key) && !key.equals(getSpecificTypeString())) {
                attributes.put(key, e.getValue());
            }
        }
    }

    /**
     * @return An extra value read by {@link #readAttributes(Map)} or set by {@link #setAttribute}
     */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Keeps, with the entry, the collection that its query was saved for; null keeps none.
     */
    public void setCollectionInfo(CollectionInfo collectionInfo) {
        setAttribute(CONNECTION_ID_KEY, collectionInfo == null || collectionInfo.getConnectionId() == null
                ? null : collectionInfo.getConnectionId().toString());
        setAttribute(DATABASE_KEY, collectionInfo == null ? null : collectionInfo.getDatabaseName());
        setAttribute(COLLECTION_KEY, collectionInfo == null ? null : collectionInfo.getCollectionName());
    }

    /**
     * @return The collection the query was saved for, {@code null} when none was kept
     */
    /**
     * @return The collection the entry runs on, see {@link #getCollectionInfo()}
     */
    public CollectionInfo getTarget() {
        return getCollectionInfo();
    }

    public void setTarget(CollectionInfo target) {
        setCollectionInfo(target);
    }

    public CollectionInfo getCollectionInfo() {
        Object connectionId = getAttribute(CONNECTION_ID_KEY);
        Object database = getAttribute(DATABASE_KEY);
        Object collection = getAttribute(COLLECTION_KEY);
        if (connectionId == null && database == null && collection == null) {
            return null;
        }
        return new CollectionInfo(connectionId == null ? null : UUID.fromString(connectionId.toString()),
                database == null ? null : database.toString(), collection == null ? null : collection.toString());
    }

    public void setAttribute(String key, Object attribute) {
        if (attribute == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, attribute);
        }
    }

    /**
     * @return The entry as a map, as the lists save it and the {@code fromMap} methods read it
     */
    public Map toMap() {
        Map m = new LinkedHashMap(attributes);
        // a folder's content is its name, renamed or not (FolderEntry.fromMap reads it there)
        m.put(getSpecificTypeString(), isFolder() ? name : value);
        m.put(NAME_KEY, name);
        if (date != null) {
            m.put(DATE_KEY, date.toEpochMilli());
        }
        m.put(ID_KEY, id == null ? "" : id.toString());
        m.put(PARENT_ID_KEY, parentId == null ? "" : parentId);
        m.put(PROJECT_ID_KEY, projectId == null ? "" : projectId.toString());
        return m;
    }

    @Override
    public String toXml() {
        return XStreamFactory.getXStream().toXML(toMap());
    }

    /**
     * @return {@code true} if the other entry has the same type and content, as the recent lists
     * compare entries
     */
    public boolean isSameEntry(Bookmark other) {
        return other != null && getResourceType() == other.getResourceType()
                && Objects.equals(value, other.value);
    }

    /**
     * @param filter Text to look for, case-insensitively
     * @return {@code true} if the name or content contains the filter
     */
    public boolean matches(String filter) {
        return StringUtils.containsIgnoreCase(name, filter) || StringUtils.containsIgnoreCase(value, filter);
    }

    /**
     * @return The content, which the query editors take as it is
     */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Bookmark other = (Bookmark) o;
        // the same entry in the same state: content, name, folder and the other values (target)
        return Objects.equals(id, other.id) && Objects.equals(toString(), other.toString())
                && Objects.equals(name, other.name) && Objects.equals(parentId, other.parentId)
                && Objects.equals(attributes, other.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * The shared resource whose content is this entry, or null when the entry is not shared.
     */
    @Override
    public app.resource.ConnectionModel describe() {
        return getId() == null ? null : t3.sync.cache.ResourceCache.INSTANCE.findByContentId(getId());
    }

    /**
     * @return The shared resource holding this entry; for an entry of this machine the entry as a
     * resource of the user's own resources
     */
    @Override
    public FolderResource getFolderResource() {
        return folderResource != null ? folderResource : app.resource.ConnectionModel.forEntry(this);
    }

    @Override
    public void setFolderResource(FolderResource folderResource) {
        this.folderResource = folderResource;
    }
}
