/*
 * Outcomes an operation can report, plus an ALL constant.
 */
package t3.utils.docexport;

public enum OperationEvent {
    ON_COMPLETED,

    ON_ABORTED,

    ON_FAILED,

    ALL,
}
