package t3.utils.shell.engine.view;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.utils.shell.engine.ShellEngine;
import t3.utils.shell.parse.model.CollectionCall;
import t3.utils.shell.parse.model.ParseResult;

/**
 * The console of an IntelliShell, bound to its engine; also reads what a statement run in it
 * gives back.
 */
public class ConsoleView extends OutputView {
    /** Methods that run a cursor and give something else than the cursor. */
    private static final Set<String> CURSOR_END = Set.of("count", "itcount", "size", "toArray", "next", "hasNext",
            "forEach", "map", "explain", "close", "isExhausted", "objsLeftInBatch");

    public ConsoleView(ShellEngine engine) {
        super(engine);
    }

    /**
     * Reads what the statement calling the method gives: a find cursor, an aggregation cursor, or
     * another value. A cursor stays one through the methods that shape it (sort, limit ...) and
     * not past those that run it (toArray, count ...).
     */
    public static ParseResult create(CollectionCall method, ConsoleSession session, Map config) {
        Set<String> features = new HashSet<>();
        features.add("function");
        List<String> chained = method.getChainedMethods();
        boolean stillCursor = chained.stream().noneMatch(CURSOR_END::contains);
        if (stillCursor && method.getName().equals("find")) {
            features.add("query-cursor");
        } else if (stillCursor && method.getName().equals("aggregate")) {
            features.add("command-cursor");
        }
        return new ParseResult(features);
    }
}
