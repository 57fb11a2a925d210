package app.utils.document;

/**
 * A field attribute that gives the text to show for the field's value in place of the value
 * itself, such as a byte count as "1.2 MB".
 */
@FunctionalInterface
public interface TextValue {

    /**
     * This is display text only; the field still holds its own value.
     */
    String getText();
}
