/*
 * Package-private state: an operation is either not running or running.
 */
package t3.utils.docexport;

enum RunState {
    NOT_RUNNING,
    RUNNING
}
