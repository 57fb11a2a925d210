package t3.utils.convert;

/**
 * A shell statement could not be read as a query of the application (e.g. a find whose filter
 * is no plain document).
 */
public class QueryParseException extends Exception {
    private static final long serialVersionUID = 1L;
}
