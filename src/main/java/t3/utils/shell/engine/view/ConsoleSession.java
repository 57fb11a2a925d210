package t3.utils.shell.engine.view;

import t3.utils.shell.engine.ShellEngine;

/**
 * The shell session that an IntelliShell's console and its statement checks work against: the
 * engine that runs it.
 */
public class ConsoleSession {
    /**
     * The engine is fixed for the life of the session.
     */
    private final ShellEngine engine;

    public ConsoleSession(ShellEngine engine) {
        this.engine = engine;
    }
}
