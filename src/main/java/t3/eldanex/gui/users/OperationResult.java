/*
 * Outcome of an operation: it either completed or failed.
 */
package t3.eldanex.gui.users;

enum OperationResult {
    Done,
    Failed
}
