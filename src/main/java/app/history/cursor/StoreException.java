/*
 * Unchecked exception with no fields and only the implicit no-argument constructor.
 */
package app.history.cursor;

public class StoreException extends RuntimeException {
}
