package t3.utils.sqlexport.fieldtypes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.FieldType;

/**
 * Provides common functionality for field types that can host child mappings.
 */
public abstract class SchemaContainer extends AbstractFieldType {

  /** Maps children by their local name. */
  private final LinkedHashMap childrenByName;

  /**
   * Creates a new schema container with no children.
   *
   * @param type the document type represented
   */
  public SchemaContainer(FieldType type) {
    this(type, Collections.emptyList());
  }

  /**
   * Creates a new schema container with an initial set of children.
   *
   * @param type the document type represented
   */
  public SchemaContainer(FieldType type, List children) {
    super(type);
    childrenByName = indexChildren(children);
  }

  /** Gets an immutable list of child mappings. */
  public List<MappingContext> getChildren() {
    // Returns a snapshot in insertion order. Children added later are not reflected in it.
    return Collections.unmodifiableList(new LinkedList(childrenByName.values()));
  }

  /**
   * Gets a child mapping of the specified name.
   *
   * @param name the name of the child mapping
   * @return the target child mapping if known
   */
  public MappingContext getChild(String name) {
    // Returns null when no child has that name.
    return (MappingContext) childrenByName.get(name);
  }

  /**
   * Gets a boolean value indicating whether this node contains a specified child.
   *
   * @param name the name of the child location
   * @return true if a child of that name is known
   */
  public boolean hasChild(String name) {
    return childrenByName.containsKey(name);
  }

  /**
   * Gets a boolean value indicating whether this node contains a specified child.
   *
   * @param child the specified child location
   * @return true if the child mapping is known
   */
  public boolean containsChild(MappingContext child) {
    // Scans all values and compares them by equality, not by name.
    return childrenByName.containsValue(child);
  }

  /**
   * Adds a child to this node. Multiple mappings by the same name will overwrite previous
   * mappings.
   *
   * @param child the child mapping to add
   */
  public void addChild(MappingContext child) {
    childrenByName.put(child.getName(), child);
  }

  /**
   * Maps a list of children to name keys.
   *
   * @param children the child list to map
   */
  private static LinkedHashMap indexChildren(List children) {
    LinkedHashMap map = new LinkedHashMap();
    // With duplicate names, the last child wins and takes the first one's position.
    for (MappingContext child : (List<MappingContext>) children) {
      String name = child.getName();
      map.put(name, child);
    }
    return map;
  }
}
