/*
 * Keeps databases by name in insertion order and owns the NameGenerator that tables consult for
 * unique column names. Replacing the generator therefore changes naming for later columns across
 * every database. Without a format argument, MySQL naming rules apply.
 */
package t3.utils.sqlexport.model;

import java.util.List;
import java.util.Map;

import app.veltavio.SqlFormat;

/**
 * Collection of databases sharing one name generator.
 */
public class Schema {

  private NameGenerator nameGenerator;
  private Map databases;

  public Schema() {
    this.databases = new java.util.LinkedHashMap();
    this.nameGenerator = new NameGenerator(SqlFormat.MYSQL);
  }

  public Schema(SqlFormat format) {
    this.databases = new java.util.LinkedHashMap();
    this.nameGenerator = new NameGenerator(format);
  }

  public NameGenerator getNameGenerator() {
    return this.nameGenerator;
  }

  public void setNameGenerator(NameGenerator nameGenerator) {
    this.nameGenerator = nameGenerator;
  }

  /**
   * Returns a read-only snapshot list; databases created later do not appear in it.
   */
  public List getDatabases() {
    return java.util.Collections.unmodifiableList(new java.util.ArrayList(this.databases.values()));
  }

  public Database getDatabase(String name) {
    return (Database) this.databases.get(name);
  }

  /**
   * Returns null instead of replacing when the name is already taken.
   */
  public Database createDatabase(String databaseName) {
    if (this.databases.containsKey(databaseName)) {
      return null;
    }
    Database database = new Database(this, databaseName);
    this.databases.put(databaseName, database);
    return database;
  }
}
