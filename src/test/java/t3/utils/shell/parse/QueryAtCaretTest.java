package t3.utils.shell.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The shell editor finds the find or aggregate statement at the caret (for Query Assist and the
 * visual query builder) and the collection expression it queries.
 */
class QueryAtCaretTest {

    private static final String SCRIPT = "db.orders.find({qty: 1}).sort({qty: -1})\n"
            + "print(1)\n"
            + "db.getCollection(\"order-lines\").aggregate([])\n";

    @Test
    void queryAtCaretAndItsCollection() {
        ShellParser parser = ShellParser.parse(SCRIPT, true);
        // print(1) is not a query, so only the find and the aggregate count.
        assertEquals(2, parser.getQueries().size());

        // A caret inside the chained sort still belongs to the find statement. Its target is the
        // collection expression before find.
        ShellToken first = parser.findQueryAt(SCRIPT.indexOf("sort"));
        assertEquals("db.orders", first.getTarget().getText());

        ShellToken last = parser.findQueryAt(SCRIPT.indexOf("aggregate"));
        // The target is kept as written, getCollection call and quoted name included.
        assertEquals("db.getCollection(\"order-lines\")", last.getTarget().getText());
    }

    @Test
    void otherStatementsAreNoQuery() {
        ShellParser parser = ShellParser.parse(SCRIPT, true);
        // The caret is inside the word "print".
        int inPrint = SCRIPT.indexOf("print") + 2;
        assertNull(parser.findQueryAt(inPrint));
        assertNull(parser.findQueryAround(inPrint));
        // Just past the end of the first statement, the greedy lookup still takes it.
        assertEquals("db.orders", parser.findQueryAround(SCRIPT.indexOf('\n') + 1 - 1).getTarget().getText());
    }
}
