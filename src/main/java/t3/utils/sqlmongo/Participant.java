package t3.utils.sqlmongo;

import java.util.Date;

/**
 * CURRENT_TIME, CURRENT_DATE and CURRENT_TIMESTAMP: the moment the statement is read.
 */
public class Participant extends ResolvedExpression {

    private Participant(Date now) {
        super(now);
    }

    /** The given time, or now when null. */
    public static Participant create(Date time) {
        // A null time takes the clock when create is called, not when the query later runs.
        return new Participant(time != null ? time : new Date());
    }
}
