package t3.utils.codec.command;

/**
 * A command as the user typed it into the shell.
 */
public class ShellCommand {

    private final String commandText;
    private final String displayText;
    private final int rangeStart;
    private final boolean single;
    private final boolean echo;
    private final boolean batched;

    public ShellCommand(String commandText) {
        this(commandText, commandText, 0, false, true, true);
    }

    /**
     * A command run as typed, e.g. an internal print.
     */
    public ShellCommand(String commandText, boolean echo, boolean batched) {
        this(commandText, commandText, 0, false, echo, batched);
    }

    /**
     * @param displayText the text shown for the command
     * @param commandText the text run by the shell
     * @param rangeStart  the editor line the command starts on, to place its errors
     * @param single      whether the command runs on its own (an async or cursor statement)
     * @param echo        whether its output is shown
     * @param batched     whether it is a batch of ordinary statements
     */
    public ShellCommand(String displayText, String commandText, int rangeStart, boolean single, boolean echo,
            boolean batched) {
        // The display text is the first argument and the run text the second. Swapping them shows
        // one text and runs the other.
        this.displayText = displayText;
        this.commandText = commandText;
        this.rangeStart = rangeStart;
        this.single = single;
        this.echo = echo;
        this.batched = batched;
    }

    public String getDisplayText() {
        return displayText;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public boolean isSingle() {
        return single;
    }

    public boolean isEcho() {
        return echo;
    }

    public boolean isBatched() {
        return batched;
    }

    public String getCommandText() {
        return commandText;
    }

    @Override
    public String toString() {
        // Gives the run text, not the display text.
        return commandText;
    }
}
