package sharing.invitations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.bson.types.ObjectId;

import t3.common.lic2.CryptoUtils;
import app.resource.ConnectionContext;
import app.resource.ResourceDetails;
import app.resource.ResourceInfo;
import app.explorer.tree.ResourceKey;
import app.explorer.tree.TreeNode;
import app.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.json.JsonFields;

/**
 * A shared folder resource as sent in JSON. When details are present, name and type come from them
 * instead of from the stored fields.
 */
public class FolderResource {

	private ObjectId id;

	/**
	 * Resource name.
	 */
	private String name;

	/**
	 * Type of resource.
	 */
	private ConnectionContext resourceType;

	/**
	 * Resource payload.
	 */
	private ResourceDetails details;

	/**
	 * Resource metadata.
	 */
	private ResourceInfo metadata;

	private Integer cachedIndex;

	/**
	 * @return the DB ID.
	 */
	public ObjectId getId() {
		return id;
	}

	public Instant getCreatedAt() {
		// An ObjectId embeds its creation time in whole seconds, so this has one-second precision.
		// With no id it returns null.
		return id == null ? null : Instant.ofEpochSecond(id.getTimestamp());
	}

	/**
	 * Set the DB ID.
	 *
	 * @param id ID.
	 */
	public void setId(final ObjectId id) {
		this.id = id;
	}

	/**
	 * @return the resource name.
	 */
	public String getName() {
		if (details != null) {
			return details.getName();
		}
		return this.name;
	}

	public String getSafeName() {
		return TextUtils.toSafeName(getName());
	}

	/**
	 * Set the resource name.
	 *
	 * @param name Resource name.
	 */
	public void setName(final String name) {
		this.name = name;
	}

	public ConnectionContext getResourceType() {
		if (details != null) {
			return details.getConnectionContext();
		}
		return this.resourceType;
	}

	public IconKey getIcon() {
		var icon = metadata == null ? null : metadata.getIcon();
		// The metadata icon wins. Otherwise the type's icon is used, which throws if there are
		// neither details nor a resource type.
		return (icon == null) ? getResourceType().getIcon() : icon;
	}

	/**
	 * Set the resource type.
	 *
	 * @param resourceType Desired resource type.
	 */
	public void setResourceType(final ConnectionContext resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * @return the resource metadata.
	 */
	public ResourceInfo getMetadata() {
		return metadata;
	}

	/**
	 * @return The resource's metadata (its type, place and state), see {@link #getMetadata()}
	 */
	public ResourceInfo getQueryInfo() {
		return getMetadata();
	}

	/**
	 * @return The resource's metadata, see {@link #getMetadata()}
	 */
	public ResourceInfo getConfig() {
		return getMetadata();
	}

	public UUID getMetadataId() {
		if (metadata == null) {
			return null;
		}
		var s = metadata.getResourceId();
		// UUID.fromString throws IllegalArgumentException if the stored id is malformed.
		return s == null ? null : UUID.fromString(s);
	}

	public UUID getMetadataContentId() {
		if (metadata == null) {
			return null;
		}
		var s = metadata.getParentId();
		return s == null ? null : UUID.fromString(s);
	}

	/**
	 * Set the resource metadata and link it to the current details.
	 *
	 * @param metadata The resource metadata.
	 */
	public void setMetadata(final ResourceInfo metadata) {
		// Metadata is linked to the current details even when details is null. setDetails relinks
		// it later.
		this.metadata = metadata;
		if (metadata != null) {
			metadata.setSource(details);
		}
	}

	public ResourceDetails getDetails() {
		return details;
	}

	public void setDetails(ResourceDetails details) {
		this.details = details;
		if (metadata != null) {
			metadata.setSource(details);
		}
	}

	/**
	 * The value is computed once from the decoded content size and then cached. It stays null
	 * until details exist, and later setDetails calls do not reset the cache.
	 */
	public Integer getSortIndex() {
		if (null == cachedIndex) {
			if (null != details) {
				cachedIndex = ResourceInfo.decodedSize(getDetails().getContent());
			}
		}
		return cachedIndex;
	}

	public ResourceKey createNode(final TreeNode parent) {
		// a MongoDB connection and an SQL connection each get their own node, with its own context menu
		return getResourceType() == ConnectionContext.SQL_CONNECTION ? new app.explorer.tree.FolderNode(this, parent)
				: new app.explorer.tree.SharedConnectionNode(this, parent);
	}

	/**
	 * getMetadata must be non-null here. The content is UTF-8 bytes in base64 and is omitted when
	 * there are no details.
	 */
	public JsonObject toJson() {
		final var json = new JsonObject();
		json.addProperty("name", getName());
		json.addProperty("type", getResourceType().getJsonType());
		json.addProperty("metadata", getMetadata().toJson());
		if (getDetails() != null) {
			json.addProperty("content",
					CryptoUtils.base64(getDetails().getContent().getBytes(StandardCharsets.UTF_8)));
		}
		return json;
	}

	/**
	 * Fills the given instance in place and returns it. Missing fields become null. Details are
	 * never read from the JSON, so name and type come from the stored fields.
	 */
	protected static FolderResource fromJson2(final FolderResource folderResource, final JsonObject jsonObject) {
		// Fill in the entity fields.
		folderResource.setId(Optional.ofNullable(JsonFields.get(jsonObject, "id")).map(JsonElement::getAsString)
				.map(ObjectId::new).orElse(null));

		// Fill in the application fields.
		folderResource.setName(
				Optional.ofNullable(JsonFields.get(jsonObject, "name")).map(JsonElement::getAsString).orElse(null));
		folderResource.setResourceType(
				Optional.ofNullable(JsonFields.get(jsonObject, "type")).map(JsonElement::getAsString)
						.map(ConnectionContext::fromJsonString).orElse(null));
		// Metadata arrives as a JSON string, parsed again, matching toJson, which writes it as a
		// string property.
		folderResource.setMetadata(Optional.ofNullable(JsonFields.get(jsonObject, "metadata"))
				.map(JsonElement::getAsString).map(ResourceInfo::fromJson).orElse(null));

		return folderResource;
	}
}
