/*
 * Holds a resource's metadata in one of two ways: with a source ResourceDetails set, most getters
 * read through to it, and without one they return the fields filled by fromJson or local. toJson
 * writes through the getters, so a set source wins over the parsed fields, and fromJson reads the
 * same keys back. Most setters are private, so apart from setSource, setParentId and
 * setFormatVersion these fields change only inside fromJson and local.
 */
package app.resource;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.util.StringUtils;

import app.utils.connman.ConnectionManager;
import t3.utils.gui.icons.IconKey;
import t3.utils.json.JsonFields;

public class ResourceInfo {
    private static final int FORMAT_VERSION = 1;

    private ResourceDetails source;

    // Metadata fields
    private Integer formatVersion = 1;
    private String resourceId;
    private UUID storeId;
    private ResourceType specificType;
    private boolean folder;
    private String parentId;
    private Instant modifiedAt;
    private String securityInfo;

    private String serverInfo;
    private String modifiedBy;
    private boolean readLock;

    public void setSource(ResourceDetails source) {
        this.source = source;
    }

    public Integer getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(Integer formatVersion) {
        if (formatVersion == null) formatVersion = 1;
        this.formatVersion = formatVersion;
    }

    public String getResourceId() {
        // With a source, the source's id is returned and the field set by fromJson or local is
        // ignored.
        if (source != null) return source.getResourceId();

        return resourceId;
    }

    /**
     * @return The id of the resource, see {@link #getResourceId()}
     */
    public String getId() {
        return getResourceId();
    }

    private void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    private void setStoreId(String storeId) {
        if (storeId == null) return;
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID, so a
        // malformed storeID makes fromJson fail.
        this.storeId = UUID.fromString(storeId);
    }

    public UUID getStoreId() {
        if (source != null) return source.getStoreId();

        return storeId;
    }

    /** The shared folder (store) that holds the resource, or null for a local resource. */
    public UUID getSharedFolder() {
        return getStoreId();
    }

    private void setReadLock(boolean readLock) {
        this.readLock = readLock;
    }

    public boolean isReadLock() {
        if (source != null) return source.isReadLock();

        return readLock;
    }

    /**
     * @return The resource's type, see {@link #getSpecificType()}
     */
    public ResourceType getType() {
        return getSpecificType();
    }

    public ResourceType getSpecificType() {
        // Goes through the type's JSON string, so a source whose string matches no constant yields
        // UNKNOWN rather than null.
        if (source != null) return ResourceType.fromJsonString(source.getSpecificTypeString());

        return specificType;
    }

    private void setSpecificType(ResourceType specificType) {
        this.specificType = specificType;
    }

    public boolean isFolder() {
        if (source != null) return source.isFolder();

        return folder;
    }

    private void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getParentId() {
        if (source != null) return source.getParentId();

        return parentId;
    }

    /**
     * Only stores the field; while a source is set, getParentId keeps returning the source's
     * parent id.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Instant getModifiedAt() {
        if (source != null) return source.getModifiedAt();

        return modifiedAt;
    }

    private void setModifiedAt(Instant modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getServerInfo() {
        if (source != null) return source.getServerInfo();

        // Gives an empty string instead of null when no server info was parsed.
        return Strings.nullToEmpty(serverInfo);
    }

    public List getSharedWith() {
        if (source != null) return source.getSharedWith();

        return Collections.emptyList();
    }

    private void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getSecurityInfo() {
        if (source != null) return source.getSecurityInfo();

        // Without a source, a username cached for this resource id replaces the user part of
        // securityInfo. For example, with securityInfo "[r] user1 @ host" and cached "user2",
        // scopeEnd points at "] ", the prefix "[r] " is kept, and " @ host" is appended after
        // "user2", giving "[r] user2 @ host".
        String cached = ConnectionManager.INSTANCE.getUsername(getResourceId());
        if (cached == null || securityInfo == null) return Strings.nullToEmpty(securityInfo);

        int scopeEnd = securityInfo.lastIndexOf("] ");
        int atIdx = securityInfo.lastIndexOf(" @ ");
        // Without " @ " there is no user part to swap, so the stored text is returned unchanged.
        if (atIdx == -1) return Strings.nullToEmpty(securityInfo);

        StringBuilder builder = new StringBuilder();
        // With no "] ", nothing precedes the username, so "user1 @ host" becomes "user2 @ host".
        if (scopeEnd != -1) builder.append(securityInfo.substring(0, scopeEnd + 2));
        builder.append(cached).append(securityInfo.substring(atIdx));
        return builder.toString();
    }

    private void setSecurityInfo(String securityInfo) {
        this.securityInfo = securityInfo;
    }

    public String getModifiedBy() {
        if (source != null) return source.getModifiedBy();

        return modifiedBy;
    }

    private void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public IconKey getIcon() {
        ResourceType specificType = getSpecificType();
        // Folders always get the folder icon whatever their type. Other resources get the type's
        // icon, which is null for types built without one, or null when no type is known.
        return isFolder() ? IconKey.OpenConnectionsTreeFolder : specificType == null ? null : specificType.getIcon();
    }

    public String toJson() {
        var json = new JsonObject();

        json.addProperty("formatVersion", getFormatVersion());
        json.addProperty("resourceId", getResourceId());
        // Written as null if no source is set and the type was absent from the parsed JSON, as
        // specificType is then null.
        json.addProperty("specificType", getSpecificType() == null ? null : getSpecificType().getSpecificTypeString());
        json.addProperty("isFolder", isFolder());
        json.addProperty("parentId", getParentId());
        // Written as epoch milliseconds, the form fromJson reads back with Instant.ofEpochMilli.
        json.addProperty("modifiedAt", getModifiedAt() == null ? null : getModifiedAt().toEpochMilli());
        json.addProperty("securityInfo", getSecurityInfo());
        json.addProperty("serverInfo", getServerInfo());
        json.addProperty("modifiedBy", getModifiedBy());
        // Written as null when storeId is null, e.g. after parsing JSON without "storeID".
        json.addProperty("storeID", getStoreId() == null ? null : getStoreId().toString());
        json.addProperty("readLock", isReadLock());

        return json.toString();
    }

    public static int decodedSize(String encoded) {
        try {
            // Estimates the byte length of base64 text: spaces are dropped, the UTF-8 length is
            // scaled by 3/4 with integer division, and each '=' is subtracted. For example, a
            // 4-character string ending in "==" gives 4 * 3 / 4 - 2 = 1, one with no padding gives
            // 3, and null gives 0.
            return encoded != null ? encoded.replace(" ", "").getBytes(StandardCharsets.UTF_8).length * 3 / 4 - StringUtils.countOccurrencesOf(encoded, "=") : 0;
        } catch (Exception ex) {
            return encoded.length();
        }
    }

    /**
     * The entry of a resource kept on this machine only, in no shared folder.
     */
    public static ResourceInfo local(String resourceId) {
        // Only the id is set, so getStoreId returns null and the other getters return their empty
        // defaults until a source is set.
        var result = new ResourceInfo();
        result.setResourceId(resourceId);
        return result;
    }

    public static ResourceInfo fromJson(String json) {
        var obj = new JsonParser().parse(json).getAsJsonObject();

        var result = new ResourceInfo();
        // Each key is optional: a missing one leaves the field null, false for isFolder and
        // readLock, and 1 for formatVersion through its setter.
        result.setFormatVersion(Optional.ofNullable(JsonFields.getField(obj, "formatVersion")).map(JsonElement::getAsInt).orElse(null));
        result.setResourceId(Optional.ofNullable(JsonFields.getField(obj, "resourceId")).map(JsonElement::getAsString).orElse(null));
        // An unmatched type string becomes UNKNOWN, while an absent key leaves the type null.
        result.setSpecificType(Optional.ofNullable(JsonFields.getField(obj, "specificType")).map(JsonElement::getAsString).map(ResourceType::fromJsonString).orElse(null));
        result.setFolder(Optional.ofNullable(JsonFields.getField(obj, "isFolder")).map(JsonElement::getAsBoolean).orElse(false));
        result.setParentId(Optional.ofNullable(JsonFields.getField(obj, "parentId")).map(JsonElement::getAsString).orElse(null));
        result.setModifiedAt(Optional.ofNullable(JsonFields.getField(obj, "modifiedAt")).map(JsonElement::getAsLong).map(Instant::ofEpochMilli).orElse(null));
        result.setSecurityInfo(Optional.ofNullable(JsonFields.getField(obj, "securityInfo")).map(JsonElement::getAsString).orElse(null));
        result.setServerInfo(Optional.ofNullable(JsonFields.getField(obj, "serverInfo")).map(JsonElement::getAsString).orElse(null));
        result.setModifiedBy(Optional.ofNullable(JsonFields.getField(obj, "modifiedBy")).map(JsonElement::getAsString).orElse(null));
        result.setStoreId(Optional.ofNullable(JsonFields.getField(obj, "storeID")).map(JsonElement::getAsString).orElse(null));
        result.setReadLock(Optional.ofNullable(JsonFields.getField(obj, "readLock")).map(JsonElement::getAsBoolean).orElse(false));
        return result;
    }
}
