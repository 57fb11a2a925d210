package t3.utils.operations;

/**
 * How an operation shows its progress and messages in the operations view.
 */
public enum OperationOption {
    /** The progress is appended after the title's text. */
    ADD_PROGRESS_AT_END,
    /** The progress is shown in the title. */
    PROGRESS_IN_TITLE,
    /** The progress is the share of finished child operations. */
    PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
    /** The progress shows only the percentage, not the counts. */
    SHOW_PROGRESS_PERCENTAGE_ONLY,
    /** The done message is not added to the description. */
    NO_DONE_MESSAGE_IN_DESCRIPTION,
    /** Progress messages are not added to the description. */
    NO_PROGRESS_MESSAGE_IN_DESCRIPTION
}
