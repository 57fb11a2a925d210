package t3.eldanex.gui.intellishell;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.resource.ResourceDetails;
import app.resource.ResourceType;
import app.resource.TypeDescriptor;
import app.utils.ItemKind;

/**
 * Bookmark of a prior query through the IntelliShell.
 */
public class ScriptBookmark extends Bookmark {

  /**
   * Constructor.
   *
   * @param activity Script content.
   * @param updatedAt Time/date of bookmark save.
   */
  public ScriptBookmark(String activity, Instant updatedAt) {
    super(activity, updatedAt);
  }

  /**
   * Create from map
   *
   * @param item Bookmark map item.
   * @param needToSave Does the bookmark need to be saved due to a change?
   * @return Bookmark.
   */
  public static ScriptBookmark fromMap(Map item, AtomicBoolean needToSave) {
    Instant updatedAt = null;
    // Only a Long timestamp is accepted; anything else leaves updatedAt null, and the store later
    // assigns a date.
    Object ts = item.get(getDateKey());
    if (ts instanceof Long) {
      updatedAt = Instant.ofEpochMilli((Long) ts);
    }

    // String.valueOf turns a missing value into the text "null", so the script and name are never
    // null.
    String script = String.valueOf(item.get(ScriptBookmark.getScriptType().getSpecificTypeString()));
    ScriptBookmark bookmark = new ScriptBookmark(script, updatedAt);
    String name = String.valueOf(item.get(getNameKey()));
    // Blank names receive numbered placeholders; the counter is shared through the store and reset
    // for each load.
    if (StringUtils.isBlank(name)) {
      ScriptBookmarkStore.blankNameCount++;
      name = "Nimbus Blank Bookmark Entry " + ScriptBookmarkStore.blankNameCount;
    }

    bookmark.setName(name);
    String projectId = (String) item.get(getProjectIdKey());
    // A null or empty project id means no project; a malformed one makes UUID.fromString throw.
    bookmark.setProjectId((projectId == null || projectId.isEmpty())
        ? null : UUID.fromString(projectId));
    bookmark.setParentId((String) item.get(getParentIdKey()));
    bookmark.readAttributes(item);
    String uuidString = (String) item.get(getIdKey());
    UUID uuid = (uuidString == null || uuidString.isEmpty())
        ? null : UUID.fromString(uuidString);
    // A missing id gets a fresh random one and marks the whole load as needing a save.
    if (uuid == null) {
      uuid = UUID.randomUUID(); // Bookmark will need saving
      needToSave.set(true);
    }

    bookmark.setId(uuid);
    return bookmark;
  }

  /**
   * Copy the bookmark.
   *
   * @return Copied bookmark.
   */
  public ScriptBookmark copy() {
    // Round trips through the map form, then takes a new id and no parent so the copy is
    // independent.
    ScriptBookmark clone = fromMap(toMap(), new AtomicBoolean());
    clone.setId(UUID.randomUUID());
    clone.setParentId((String) null);
    return clone;
  }

  /**
   * Return resource type.
   *
   * @return Resource type.
   */
  @Override
  public ResourceType getResourceType() {
    return getScriptType();
  }

  /**
   * Return script type.
   *
   * @return Script type.
   */
  public static ResourceType getScriptType() {
    return ResourceType.SCRIPT;
  }

  @Override
  public ItemManager getItemManager() {
    return ItemManager.SCRIPTS;
  }

  /**
   * Returns the label provider for the bookmark.
   *
   * @return Label provider.
   */
  public static ItemKind getTypeLabel() {
    return new ItemKind("script", "scripts");
  }

  @SuppressWarnings("MissingOverride")
  @Override
  public ItemKind getLabel() {
    return getTypeLabel();
  }
  
  @Override
  public TypeDescriptor getTypeDescriptor() {
    return getResourceType();
  }

  @SuppressWarnings("MissingOverride")
  @Override
  public ResourceDetails duplicate() {
    return copy();
  }

}
