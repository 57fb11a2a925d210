package t3.task;

import t3.utils.sqlexport.types.ValueType;

/**
 * Example input values of each value type, which the masking editor masks to show what a method does.
 */
public final class ExampleGenerator {

    private ExampleGenerator() {
    }

    /**
     * @return An example value of the type as the editor's example field shows it
     */
    public static String getExample(ValueType type) {
        switch (type) {
        case NUMBER:
            return "1250.5";
        case DATE:
            // An ISO-8601 instant in UTC.
            return "2020-06-15T12:30:00Z";
        case BOOLEAN:
            return "true";
        // Every other type, text included, gets the e-mail example.
        default:
            return "john.smith@example.com";
        }
    }
}
