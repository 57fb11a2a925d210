package t3.utils.shell.parse.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The collection method that a shell statement calls ({@code db.orders.find(...)} or
 * {@code db.getCollection("orders").find(...)} call find), with the methods chained on its result
 * ({@code .sort(...).limit(5)}).
 */
public class CollectionCall {
    private static final Pattern CALL = Pattern.compile(
            "^\\s*db\\s*\\.\\s*(?:getCollection\\s*\\(\\s*(['\"]).*?\\1\\s*\\)|[A-Za-z_$][\\w$]*)\\s*\\.\\s*([A-Za-z_$][\\w$]*)\\s*\\(",
            Pattern.DOTALL);
    private static final Pattern CHAINED = Pattern.compile("\\)\\s*\\.\\s*([A-Za-z_$][\\w$]*)\\s*\\(");

    private final String name;
    private final List<String> chainedMethods;

    private CollectionCall(String name, List<String> chainedMethods) {
        this.name = name;
        this.chainedMethods = chainedMethods;
    }

    /** @return the collection method the statement calls; null if it calls none */
    public static CollectionCall forName(String statement) {
        if (statement == null) {
            return null;
        }
        Matcher call = CALL.matcher(statement);
        if (!call.find()) {
            return null;
        }
        List<String> chained = new ArrayList<>();
        Matcher next = CHAINED.matcher(statement);
        int from = call.end();
        while (next.find(from)) {
            chained.add(next.group(1));
            from = next.end();
        }
        return new CollectionCall(call.group(2), Collections.unmodifiableList(chained));
    }

    public String getName() {
        return name;
    }

    /** The methods called on the method's result, in order. */
    public List<String> getChainedMethods() {
        return chainedMethods;
    }
}
