package t3.utils.sql.mongo.errors;

import t3.utils.parsing.ParseException;

/**
 * SQL text that is not a valid or supported query; the offset points at the fault.
 */
public class SqlSyntaxException extends ParseException {

    private static final long serialVersionUID = 1L;

    /**
     * With no known position the offset is 0, the start of the text.
     */
    public SqlSyntaxException(String message) {
        super(message, 0);
    }

    public SqlSyntaxException(String message, int offset, Throwable cause) {
        super(message, offset, cause);
    }
}
