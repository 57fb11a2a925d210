package t3.utils.sqlexport.fieldtypes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.utils.document.FieldType;

/**
 * Represents an array mapping designed to handle data from a NoSQL collection in a SQL database.
 */
public class ArraySchema extends SchemaContainer {

  /** The set of item types contained in the array. */
  private Set itemTypes;

  /**  Creates a new empty array schema. */
  public ArraySchema() {
    // The empty set is copied into a HashSet, so item types can still be added.
    this(Collections.emptySet());
  }

  /**
   * Creates a new array schema with predefined item types. 
   * 
   * @param types the predefined child item types
   */
  public ArraySchema(Set types) {
    super(FieldType.ARRAY);
    itemTypes = new HashSet(types);
  }

  @Override
  public void addChild(MappingContext child) {
    // A child with no types contributes UNKNOWN, since getFirstType substitutes it.
    super.addChild(child);
    AbstractFieldType childType = child.getFirstType();
    itemTypes.add(childType);
  }

  /**
   * Gets a set of child types that covers the entire contents of the array. 
   * 
   * @return the set of child types contained by the array 
   */
  public Set<AbstractFieldType> getItemTypes() {
    // Returns the live set, so changes made by callers alter this schema.
    return itemTypes;
  }

  /**
   * Adds additional item types to the array.
   * 
   * @param types a collection of child item types
   */
  public void addItemTypes(Set types) {
    itemTypes.addAll(types);
  }
  
  /**
   * Creates a new, empty array schema.
   *
   * @return the new array schema
   */
  public static ArraySchema newArraySchema() {
    return new ArraySchema();
  }

  @Override
  public String toString() {
    return "Array";
  }
}
