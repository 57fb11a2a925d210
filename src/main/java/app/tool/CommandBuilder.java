package app.tool;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.utils.ServiceType;
import app.utils.connman.Connection3;

/**
 * Builder collecting the arguments for a single run of an executable
 */
public final class CommandBuilder {

    /** Back pointer/reference to executable */
    private final Executable owner;

    /** Collection of args */
    private final LinkedHashSet<ServiceType> args = new LinkedHashSet<>();

    /** Connection to pass for the process build (that'll happen at the very end) */
    private final Connection3 connection;

    /**
     * ctor module access
     * @param ex
     * @param cfg
     */
    CommandBuilder(final Executable ex,
                   final Connection3 cfg) {
        this.owner = ex;
        this.connection = cfg;
    }

    /**
     * Executes the command
     *
     * @return the started process
     * @throws ToolUnavailableException
     */
    public ToolProcess execute() throws ToolUnavailableException {

        // The LinkedHashSet keeps insertion order, so arguments reach the process in the order
        // they were added. An equal argument added twice appears once.
        return owner.startProcess(connection,
                args.stream()
                .collect(Collectors.toList()));
    }

    /**
     * Checks for single arg inclusion
     */
    private boolean containsArg(final ServiceType flag) {
        return args.contains(flag);
    }

    /**
     * Checks for single arg match, by name only if {@code name} is set
     */
    private boolean matchesArg(final ServiceType flag, final boolean name) {
        // When matching by name, values are ignored: a present "--db" with any value matches a
        // query for "--db".
        if (name) {
            return args.stream()
                    .map(ServiceType::getName)
                    .anyMatch(flag.getName()::equals);

        } else {
            return containsArg(flag);
        }

    }

    /**
     * Adds multiple args at once
     *
     * @param args Args
     * @return CommandBuilder (self)
     */
    public CommandBuilder addArgs(final Collection args) {
        if (args != null) {
            // Each element is re-created through copyFlag, which throws UnsupportedOptionException if the
            // executable does not list that flag. A null collection is ignored. Elements that are
            // not ServiceType fail with ClassCastException.
            args.forEach((Consumer<ServiceType>) arg -> this.args.add(owner.copyFlag(arg)));
        }

        return this;
    }

    /**
     * Adds a straight arg
     *
     * @param arg
     * @return CommandBuilder (self)
     */
    public CommandBuilder addArg(final String arg) {
        // Unlike addArgs, this adds the argument without checking it against the executable's
        // supported options.
        this.args.add(new ServiceType(arg));
        return this;
    }

    private boolean supportsOption(String opt) {
        // Supported options come from parsing --help and are stored with a leading "--".
        return owner.hasKey(opt);
    }

    public boolean supportsFlag(DumpOption flag) {
        return supportsOption(flag.getFlag());
    }

    public boolean hasArg(DumpOption dumpOption) {
        try {
            ServiceType f = new ServiceType(dumpOption.getFlag());
            // The check is by name only, and a UnsupportedOptionException thrown here counts as "not present".
            return matchesArg(f, true);
        } catch (UnsupportedOptionException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Builder: " + args;
    }
}
