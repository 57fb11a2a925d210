package app.utils.connman;

/**
 * The owner of the worker threads ({@link SafeInterruptThread}) that the connection manager starts.
 */
class ThreadHost {
}
