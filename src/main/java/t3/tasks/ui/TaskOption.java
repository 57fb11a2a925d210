package t3.tasks.ui;

/**
 * What a kind of task does with data, which decides how it treats read-only connections.
 */
public enum TaskOption {
    DEFAULT,
    EXPORTS_DATA,
    IMPORTS_DATA,
    IGNORES_ID_PROJECTED_OUT
}
