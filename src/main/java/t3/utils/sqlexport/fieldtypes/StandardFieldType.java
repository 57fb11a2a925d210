/*
 * Provides a fixed set of shared AbstractFieldType instances, one constant per listed FieldType
 * value, created once when the class loads. Because the constructor is private, these constants
 * are the only StandardFieldType objects, so callers pick a constant instead of building a
 * wrapper. Equality and hashing come from the base class and depend only on the wrapped FieldType.
 */
package t3.utils.sqlexport.fieldtypes;

import app.utils.document.FieldType;

/**
 * Predefined wrappers for each {@link FieldType}.
 */
public class StandardFieldType extends AbstractFieldType {


  /**
   * Prints the FieldType's own toString instead of the base class's toEnumString form. A standard
   * constant and another AbstractFieldType wrapping the same value may therefore print differently
   * and still be equal.
   */
  @Override
  public String toString() {
    return getFieldType().toString();
  }

  public static final StandardFieldType UNKNOWN = new StandardFieldType(FieldType.UNKNOWN);
  public static final StandardFieldType MIXED = new StandardFieldType(FieldType.MIXED);
  public static final StandardFieldType UNDEFINED = new StandardFieldType(FieldType.UNDEFINED);
  public static final StandardFieldType OBJECT_ID = new StandardFieldType(FieldType.OBJECT_ID);
  public static final StandardFieldType DBREF = new StandardFieldType(FieldType.DBREF);
  public static final StandardFieldType STRING = new StandardFieldType(FieldType.STRING);
  public static final StandardFieldType NUMBER = new StandardFieldType(FieldType.NUMBER);
  public static final StandardFieldType NUMBER_INT = new StandardFieldType(FieldType.NUMBER_INT);
  public static final StandardFieldType NUMBER_LONG = new StandardFieldType(FieldType.NUMBER_LONG);
  public static final StandardFieldType NUMBER_DECIMAL = new StandardFieldType(FieldType.NUMBER_DECIMAL);
  public static final StandardFieldType BOOLEAN = new StandardFieldType(FieldType.BOOLEAN);
  public static final StandardFieldType DATE = new StandardFieldType(FieldType.DATE);
  public static final StandardFieldType TIMESTAMP = new StandardFieldType(FieldType.TIMESTAMP);
  public static final StandardFieldType CODE = new StandardFieldType(FieldType.CODE);
  public static final StandardFieldType CODE_WITH_SCOPE = new StandardFieldType(FieldType.CODE_WITH_SCOPE);
  public static final StandardFieldType REGEX = new StandardFieldType(FieldType.REGEX);
  public static final StandardFieldType BINARY = new StandardFieldType(FieldType.BINARY);
  public static final StandardFieldType SYMBOL = new StandardFieldType(FieldType.SYMBOL);
  public static final StandardFieldType MIN_KEY = new StandardFieldType(FieldType.MIN_KEY);
  public static final StandardFieldType MAX_KEY = new StandardFieldType(FieldType.MAX_KEY);
  public static final StandardFieldType NULL = new StandardFieldType(FieldType.NULL);


  /**
   * Private, so no instances exist beyond the constants above.
   */
  private StandardFieldType(FieldType fieldType)
  {
    super(fieldType);
  }

}
