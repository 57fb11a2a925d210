package t3.utils.sqlexport.fieldtypes;

import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

/**
 * Represents an object mapping designed for objects from a NoSQL collection that maps to SQL rows.
 */
public class ObjectSchema extends SchemaContainer {

  /** Creates a new, empty object schema. */
  public ObjectSchema() {
    this(Collections.emptyList());
  }

  /** Creates a new object schema with an initial set of children. */
  public ObjectSchema(List children) {
    super(FieldType.OBJECT, children);
  }

  /** Creates a new, empty object schema. */
  public static ObjectSchema newObjectSchema() {
    return new ObjectSchema();
  }

  @Override
  public String toString() {
    return "Object";
  }
}
