/*
 * A checked exception that carries only a validation message.
 */
package app.eldanex.gui;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
