package t3.utils.export;

/**
 * Whether an export unit's target path follows a change of its source: updated this time and
 * asked again, always updated, or never updated.
 */
public enum UpdatePolicy {
    /** Ask again at the next source change; the answer this time decides whether to update. */
    ASK_NEXT_TIME,
    /** Always update the target path to match the new source. */
    ALWAYS_UPDATE,
    /** Never update the target path. */
    NEVER_UPDATE
}
