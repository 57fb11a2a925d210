package t3.utils.mongo.query;

import java.util.Arrays;

import org.bson.Document;

/**
 * One method call of a shell statement, such as limit(5) in db.c.find(q).limit(5): its name and
 * its evaluated arguments.
 */
public class MethodCall {

    private final String name;
    private final Object[] arguments;

    public MethodCall(String name, Object[] arguments) {
        this.name = name;
        // A null argument array becomes empty, so getArgument answers null instead of failing.
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public String getName() {
        return name;
    }

    /**
     * The argument at the given position, or null when the call has fewer.
     */
    public Object getArgument(int index) {
        // A negative index is not checked and throws ArrayIndexOutOfBoundsException.
        return index < arguments.length ? arguments[index] : null;
    }

    /**
     * The argument at the given position as a document, or null when it is missing.
     *
     * @throws IllegalArgumentException when it is not a document
     */
    public Document getDocument(int index) {
        Object value = getArgument(index);
        // A missing argument passes as null, so find() without a filter is accepted.
        if (value == null || value instanceof Document)
            return (Document) value;
        throw new IllegalArgumentException(name + "() expects a document, not " + value);
    }

    /**
     * The argument at the given position as a number.
     *
     * @throws IllegalArgumentException when it is missing or not a number
     */
    public Number getNumber(int index) {
        Object value = getArgument(index);
        // Unlike getDocument, a missing argument fails here.
        if (value instanceof Number)
            return (Number) value;
        throw new IllegalArgumentException(name + "() expects a number, not " + value);
    }

    @Override
    public String toString() {
        // For example "limit[5]".
        return name + Arrays.toString(arguments);
    }
}
