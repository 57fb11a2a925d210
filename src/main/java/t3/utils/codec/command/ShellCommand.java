package t3.utils.codec.command;

/**
 * A command as the user typed it into the shell.
 */
public class ShellCommand {

    private final String commandText;

    public ShellCommand(String commandText) {
        this.commandText = commandText;
    }

    public String getCommandText() {
        return commandText;
    }

    @Override
    public String toString() {
        return commandText;
    }
}
