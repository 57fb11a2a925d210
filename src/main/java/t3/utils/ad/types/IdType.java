/*
 * Names the kinds of document id, each with a lowercase camel-case name for storage; toString and
 * from convert between the constants and these names.
 */
package t3.utils.ad.types;

public enum IdType {
  NONE,
  OBJECT_ID,
  UUID,
  STRING_OBJECT_ID,
  STRING_UUID;

  @Override
  public String toString() {
    if (this == NONE) {
      return "none";
    }
    if (this == OBJECT_ID) {
      return "objectId";
    }
    if (this == UUID) {
      return "uuid";
    }
    if (this == STRING_OBJECT_ID) {
      return "stringObjectId";
    }
    if (this == STRING_UUID) {
      return "stringUUID";
    }
    return super.toString();
  }

  /**
   * Takes any object and matches its toString(), so from(IdType.UUID) yields UUID through "uuid".
   * A null argument or an unknown string yields NONE.
   */
  public static IdType from(Object id) {
    if (id == null) {
      return NONE;
    }
    String st = id.toString();
    if (st.equals("none")) {
      return NONE;
    }
    if (st.equals("objectId")) {
      return OBJECT_ID;
    }
    if (st.equals("uuid")) {
      return UUID;
    }
    if (st.equals("stringObjectId")) {
      return STRING_OBJECT_ID;
    }
    if (st.equals("stringUUID")) {
      return STRING_UUID;
    }
    return NONE;
  }
}
