package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * Connection options read from a connection file of a given file version.
 */
public abstract class FileVersionedConfig {
  protected int fileVersion;
  final ConfigOwner owner;

  /**
   * version must not be null. "1.0.0", "1.0.1" and any string that is not an integer all give file
   * version 0.
   */
  public FileVersionedConfig(ConfigOwner owner, String version) {
    this.owner = owner;
    int converted = 0;
    if (!version.equals("1.0.0") && !version.equals("1.0.1")) {
      try {
        converted = Integer.parseInt(version);
      } catch (NumberFormatException ex) {
        Logger.error(ex, "Failed to convert the file version to an Integer");
      }
    }
    fileVersion = converted;
  }

  /**
   * @return the connection options loaded from the file and converted to a
   * connection entry.
   */
  public abstract ConnectionConfig getOptions();

  /**
   * Upgrade the old model. Do nothing by default.
   */
  public void upgrade() {
  }
}
