package t3.utils.export.connection;

/**
 * Provides database/collection instruction placeholders
 */
public class DropHints {

  /**
   * Hints default to drag-and-drop instructions unless a factory supplies other text.
   */
  ComboEditor connection;
  String databaseHint = "Type the database name or drag and drop";
  String collectionHint = "Type the collection name or drag and drop";

  private DropHints(ComboEditor connection) {
    this.connection = connection;
  }

  private DropHints(ComboEditor connection, String databaseHint, String collectionHint) {
    this(connection);
    this.databaseHint = databaseHint;
    this.collectionHint = collectionHint;
  }

  public static DropHints ofConnection(ComboEditor connection) {
    return new DropHints(connection);
  }

  /**
   * Empty strings give fields with no placeholder text at all.
   */
  public static DropHints ofConnectionEmptyHints(ComboEditor connection) {
    return new DropHints(connection, "", "");
  }

  public static DropHints ofConnectionWithHints(ComboEditor connection, String databaseHint,
      String collectionHint) {
    return new DropHints(connection, databaseHint, collectionHint);
  }
}
