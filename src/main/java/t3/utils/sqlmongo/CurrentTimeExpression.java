package t3.utils.sqlmongo;

import java.util.Date;

/**
 * CURRENT_TIME, CURRENT_DATE and CURRENT_TIMESTAMP: the moment the statement is read.
 */
public class CurrentTimeExpression extends ResolvedExpression {

    private CurrentTimeExpression(Date now) {
        super(now);
    }

    /** The given time, or now when null. */
    public static CurrentTimeExpression create(Date time) {
        return new CurrentTimeExpression(time != null ? time : new Date());
    }
}
