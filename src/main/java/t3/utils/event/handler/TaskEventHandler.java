package t3.utils.event.handler;

/**
 * Receives the tasks handed on by {@code TaskHandle.accept}, to open or run them.
 */
public interface TaskEventHandler {
}
