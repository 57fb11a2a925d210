package t3.utils.locators;

import app.tool.ToolDefinitionResolver;
import t3.tool.MongoRestore;
import app.utils.KeyValueStore;
import app.utils.connman.Connection3;
import t3.utils.executable.ToolException;

/**
 * Provides encapsulation of the required instance of MongoRestore for this connection.
 */
public class MongoRestoreTool extends ExecutableLocator {

  private final ToolDefinitionResolver toolSettings;

  /**
   * Constructs a new {@link MongoRestoreTool} instance for the supplied arguments.
   * 
   * @param toolSettings the settings required for locating and running mongorestore
   */
  public MongoRestoreTool(ToolDefinitionResolver toolSettings) {
    // The settings are kept so every resolve builds a new MongoRestore from the current values.
    this.toolSettings = toolSettings;
  }

  /**
   * Generates a new mongorestore executable
   *
   * @param connection the connection to restore to
   * @return a new restore object
   * @throws ToolException if the restore object cannot be generated because the tooling
   *           configuration for mongorestore has an error
   */
  public MongoRestore createRestore(Connection3 connection) throws ToolException {
    // Each call creates a new MongoRestore; nothing is cached here.
    return MongoRestore.create(connection, toolSettings);
  }

  /*
   * (non-Javadoc)
   * 
   * @see t3.utils.locators.ExecutableLocator#toolName()
   */
  @Override
  public String toolName() {
    // This name appears in the dialog title and in every configuration message.
    return "mongorestore";
  }

  /*
   * (non-Javadoc)
   * 
   * @see t3.utils.locators.ExecutableLocator#resolve(app.utils.connman.Connection3)
   */
  @Override
  public KeyValueStore resolve(Connection3 connection) throws ToolException {
    // A ToolException from MongoRestore.create reaches the supplier, which turns it into a
    // configuration prompt.
    return createRestore(connection);
  }

}
