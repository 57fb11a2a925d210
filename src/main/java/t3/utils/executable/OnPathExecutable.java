/*
 * Describes a tool looked up by name on the system path at resolve time; it stores no path, so
 * getPath is empty and a lookup miss raises ToolException.
 */
package t3.utils.executable;

import app.utils.ExecutableFinder;

public class OnPathExecutable extends ToolDefinition {
  public OnPathExecutable(final String name) {
    super(name, SourceType.ON_PATH, ToolVersion.AUTO);
  }

  @Override
  public String getPath() {
    return "";
  }

  @Override
  public String resolvePath() throws ToolException {
    final String path = ExecutableFinder.findExecutable(name);
    if (path.isEmpty()) {
      throw new ToolException(getSource(), path, "The executable cannot be found.");
    }

    return path;
  }

  @Override
  public String getDisplayName() {
    return "On Path";
  }
}
