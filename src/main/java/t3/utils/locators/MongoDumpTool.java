package t3.utils.locators;

import app.tool.MongoDumpExecutable;
import app.tool.ToolDefinitionResolver;
import app.utils.KeyValueStore;
import app.utils.connman.Connection3;
import t3.utils.executable.ToolException;

/**
 * Provides support for obtaining an instance of MongoDump.
 */
public class MongoDumpTool extends ExecutableLocator {

  private final ToolDefinitionResolver toolSettings;

  /**
   * Constructs a new {@link MongoDumpTool} instance with required supporting members.
   * 
   * @param toolSettings the required settings for locating and running mongodump
   */
  public MongoDumpTool(ToolDefinitionResolver toolSettings) {
    // The settings are kept so every resolve builds a new context from the current values.
    this.toolSettings = toolSettings;
  }

  /**
   * Generates a new mongodump executable
   *
   * @param connection the connection for which the dump is to be run
   * @return a new dump object
   * @throws ToolException if the dump object cannot be generated because the tooling configuration
   *           for mongodump has an error
   */
  public MongoDumpExecutable createDump(Connection3 connection) throws ToolException {
    // Each call creates a new MongoDumpExecutable; nothing is cached here.
    return MongoDumpExecutable.create(connection, toolSettings);
  }

  /*
   * (non-Javadoc)
   * 
   * @see t3.utils.locators.ExecutableLocator#toolName()
   */
  @Override
  public String toolName() {
    // This name appears in the dialog title and in every configuration message.
    return "mongodump";
  }

  /*
   * (non-Javadoc)
   * 
   * @see t3.utils.locators.ExecutableLocator#resolve(app.utils.connman.Connection3)
   */
  @Override
  public KeyValueStore resolve(Connection3 connection) throws ToolException {
    // A ToolException from MongoDumpExecutable.create reaches the supplier, which turns it into a
    // configuration prompt.
    return createDump(connection);
  }

}
