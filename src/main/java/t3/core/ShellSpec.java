package t3.core;

import t3.utils.shell.ShellConfig;

/**
 * How an IntelliShell runs its scripts: the shell configuration it was resolved from, and whether
 * the scripts run in the built-in JavaScript engine or in an interactive shell process, on this
 * machine or on a remote one, and whether the shell starts as soon as the tab opens.
 */
public class ShellSpec {
    private final ShellConfig shellConfig;
    private final boolean javaScript;
    private final boolean interactive;
    private final boolean remote;
    private final boolean autoStart;

    /**
     * The values are fixed here; the spec has no setters, so a different setup needs a new spec.
     * The constructor doesn't check how the flags combine.
     */
    public ShellSpec(ShellConfig shellConfig, boolean javaScript, boolean interactive, boolean remote,
            boolean autoStart) {
        this.shellConfig = shellConfig;
        this.javaScript = javaScript;
        this.interactive = interactive;
        this.remote = remote;
        this.autoStart = autoStart;
    }

    /** The shell executable's configuration; null for the built-in JavaScript engine. */
    public ShellConfig getShellConfig() {
        return shellConfig;
    }

    public boolean isJavaScript() {
        return javaScript;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
