/*
 * Lists the application's tools. Each tool has a toolbar label, a short lowercase id and tooltip
 * text, all set by the constructor and only read through getters. The order of declaration fixes
 * the ordinals and the order of values(). No two tools share an id.
 */
package app.utils;

public enum  StudioTool {
  CONNECT("Connect", "connect", "Connect to a MongoDB instance or cluster"),
  COLLECTION("Collection", "collection", "Query and update the selected collection"),
  INTELLISHELL("IntelliShell", "intellishell", "Edit and run MongoDB Shell queries and scripts"),
  SQL("SQL", "sql", "Query MongoDB with SQL"),
  AGGREGATE("Aggregate", "aggregate", "Create and run an aggregation pipeline"),
  /**
   * Here the label and the id differ in wording, so a match on one will not find the other.
   */
  VALUE_SEARCH("Search in...", "valuesearch", "Perform wide-ranging searches on the values stored in a collection, database, or server"),
  COMPARE("Compare", "compare", "Compare and synchronize collections"),
  SCHEMA("Schema", "schema", "Analyze collection schemas"),
  RESCHEMA("Reschema", "reschema", "Transform the schema of a collection"),
  TASKS("Tasks", "tasks", "View and manage your saved Tasks"),
  EXPORT("Export", "export", "Export MongoDB data to other databases or file formats"),
  IMPORT("Import", "import", "Import data from files or other databases into MongoDB"),
  DATAMASKING("Data Masking", "datamasking", "Mask your collection data"),
  SQLMIGRATION("SQL Migration", "sqlmigration", "Migrate to and from SQL databases"),
  SQLTOMONGO("SQL \u2192 MongoDB Migration", "sql2mon", "Migrate from SQL databases to MongoDB"),
  MONGOTOSQL("MongoDB \u2192 SQL Migration", "mon2sql", "Migrate from MongoDB to SQL databases"),
  USERS("Users", "users", "Manage MongoDB users"),
  ROLES("Roles", "roles", "Manage MongoDB roles"),
  FEEDBACK("Feedback", "feedback", "Provide your valuable feedback"),
  /**
   * These two ids, trial and upsell, do not follow their constant names.
   */
  RESUME_TRIAL("Resume my DataDesk Trial", "trial", "Resume your DataDesk full product trial"),
  WANT_MORE("Want more?", "upsell", "Purchase a DataDesk license and enjoy more features"),
  QUERY_PROFILER("Query Profiler", "queryprofiler", "Analyze slow queries using MongoDB Profiler");
  
  private String toolbarName;
  private String id;
  private String toolTipText;
  
  StudioTool(String toolbarName, String id, String toolTipText) {
    this.toolbarName = toolbarName;
    this.id = id;
    this.toolTipText = toolTipText;
  }
  
  public String getName() {
    return this.toolbarName;
  }
  
  public String getId() {
    return this.id;
  }
  
  public String getToolTipText() {
    return this.toolTipText;
  }
}
