package t3.utils.store;

/**
 * How the bytes of a legacy binary UUID are ordered: as stored (RAW, the standard order) or in
 * the order of the C#, Java or Python drivers.
 */
public enum IdFormat {
    /**
     * RAW applies no reordering to the bytes as stored.
     */
    RAW,
    CSUUID,
    JUUID,
    PYUUID
}
