package t3.utils.collectionview;

import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongoquery.FindQuery;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementContext;
import t3.utils.shell.parse.CollectionResolver;
import t3.utils.shell.parse.ShellParser;
import t3.utils.shell.parse.ShellToken;

/**
 * Reads a find query from shell text such as db.orders.find({qty: {$gt: 2}}).sort({qty: -1}).limit(5).
 */
public final class FindQueryBuilder {

    private FindQueryBuilder() {
    }

    /**
     * The find query of the first find statement in the text; null when the text holds none or
     * its arguments can't be read.
     */
    public static FindQuery parse(String text) {
        try {
            return parseShellQuery(text);
        } catch (InvalidJsonException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The find query of the first find statement in the text, or null when there is none.
     *
     * @throws InvalidJsonException when an argument of the statement is not valid
     */
    public static FindQuery parseShellQuery(String text) throws InvalidJsonException {
        ShellParser parser = ShellParser.parseBest(text, false);
        for (Object statement : parser.getStatements()) {
            StatementContext context = ((ShellToken) statement).getContext();
            if (CollectionResolver.isFindCall(context)) {
                return (FindQuery) new CollectionResolver().createResolver(context).create();
            }
        }
        return null;
    }
}
