package t3.utils.sqlexport.fieldtypes;

import java.util.Collections;
import java.util.List;

/**
 * Represents objects that have an identifier field.
 */
public class IdObjectSchema extends ObjectSchema {

  /** Name of the identifier field. */
  public static final String ID_FIELD = "_id";

  /**
   * Creates a new object schema with no children.
   */
  public IdObjectSchema() {
    super(Collections.emptyList());
  }

  /**
   * Creates a new object schema with an initial set of children.
   *
   * @param children the initial child mappings
   */
  public IdObjectSchema(List children) {
    super(children);
  }

  /**
   * Creates a new ID Object with the children of another object schema.
   *
   * @param schema the object schema to take the children from
   */
  public IdObjectSchema(ObjectSchema schema) {
    // Copies the list of children at construction. The MappingContext objects are shared, but
    // later additions to the source schema do not appear here.
    super(schema.getChildren());
  }

  /**
   * Gets the ID object's ID field mapping.
   *
   * @return the id field mapping
   */
  public MappingContext getIdField() {
    return getChild(ID_FIELD);
  }
}
