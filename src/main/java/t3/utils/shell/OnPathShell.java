/*
 * Shell configuration that finds the executable by name through the system search at resolve time,
 * always with version AUTO.
 */
package t3.utils.shell;

import app.utils.ExecutableFinder;

public class OnPathShell extends ShellConfig {
    public OnPathShell() {
        super(LibraryOrigin.ON_PATH, ShellVersion.AUTO);
    }

    @Override
    public String getPath() {
        // note: since we don't know where the location is, it's returned in resolvePath()
        return "";
    }

    @Override
    public String resolvePath() throws ShellException {
        // Searches for the type name "mongo"; an empty result throws, with that empty name as the
        // detail.
        String name = ExecutableFinder.findExecutable(this.getTypeName());
        if (name.isEmpty()) {
            throw new ShellException(this.getShell(), name, "The executable cannot be found.");
        }
        return name;
    }

    @Override
    public String getLabel() {
        return "On Path";
    }

}
