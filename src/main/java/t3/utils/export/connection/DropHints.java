/*
 * Pairs an ImportSide with the placeholder texts for the database and collection fields. The
 * static factories choose between the default texts, empty texts and texts supplied by the caller;
 * the constructors are private, so the factories are the only way to build one.
 */
package t3.utils.export.connection;

/**
 * Provides database/collection instruction placeholders
 */
public class DropHints {

  ImportSide connection;
  String databaseHint = "Type the database name or drag and drop";
  String collectionHint = "Type the collection name or drag and drop";

  private DropHints(ImportSide connection) {
    this.connection = connection;
  }

  /**
   * Delegates to the one-argument constructor first and then overwrites both defaults, so the
   * default texts never survive this path.
   */
  private DropHints(ImportSide connection, String databaseHint, String collectionHint) {
    this(connection);
    this.databaseHint = databaseHint;
    this.collectionHint = collectionHint;
  }

  public static DropHints ofConnection(ImportSide connection) {
    return new DropHints(connection);
  }

  public static DropHints ofConnectionEmptyHints(ImportSide connection) {
    return new DropHints(connection, "", "");
  }

  public static DropHints ofConnectionWithHints(ImportSide connection, String databaseHint,
      String collectionHint) {
    return new DropHints(connection, databaseHint, collectionHint);
  }
}
