package t3.eldanex.gui.bookmarks;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.resource.ResourceDetails;
import app.resource.ResourceType;
import app.resource.TypeDescriptor;
import app.utils.DefaultLabelProvider;
import app.utils.TextUtils;
import app.utils.XStreamFactory;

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
public abstract class Bookmark implements ResourceDetails {

    private static final String NAME_KEY = "name";
    private static final String DATE_KEY = "date";
    private static final String ID_KEY = "id";
    private static final String PARENT_ID_KEY = "parentId";
    private static final String PROJECT_ID_KEY = "projectId";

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
     * @return The singular and plural name of this kind of entry
     */
    public abstract DefaultLabelProvider getItemTypeInfo();

    @Override
    public TypeDescriptor getTypeDescriptor() {
        return getResourceType();
    }

    @Override
    public String getSpecificTypeString() {
        return getResourceType().getSpecificTypeString();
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
     * @return The content: query or script text, folder name
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
        m.put(getSpecificTypeString(), value);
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
        return Objects.equals(id, other.id) && Objects.equals(toString(), other.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
