package t3.utils.shell.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.parsing.diagnostics.ParseResult;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ProgramContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser;
import t3.utils.shell.grammar.generated.ShellLexer;


/**
 * Holds one parsed shell input: the source, its parse tree, the token stream and the top-level
 * statements. Errors are kept by ParseResult.
 */
public class ShellParser extends ParseResult {

    public static final String CLS_COMMAND = "cls";
    public static final String T3RUN_COMMAND = "t3run";
    public static final String T3EDIT_COMMAND = "t3edit";
    public static final String MANATEE_COMMAND = "manatee";
    public static final String INTELLISHELL_COMMAND = "intellishell";

    private final String source;
    private final ProgramContext tree;
    private final CommonTokenStream tokens;
    private final List statements;
    private final List queryStatements;

    /**
     * Initialize the {@link ShellParser} object.
     *
     * @param source The source code text.
     */
    public ShellParser(String source) {
        // Used for shell commands that skip the grammar. The result has no errors, tree or tokens,
        // and no statements.
        this(source, Collections.emptyList(), null, null, Collections.emptyList());
    }

    /**
     * Initialize the {@link ShellParser} object.
     *
     * @param tree The parser result.
     */
    public ShellParser(String source, List errors, ProgramContext tree, CommonTokenStream tokens, List statements) {
        super(errors);
        this.source = source;
        this.tree = tree;
        this.tokens = tokens;
        this.statements = statements;
        // This keeps the statements that CollectionResolver recognises as find or aggregate calls,
        // in their original order. The statements list must not be null.
        this.queryStatements = (List) statements.stream().filter(tk -> CollectionResolver.isQueryCall(((ShellToken) tk).getContext())).collect(Collectors.toList());
    }

    /**
     * @return Returns the source string.
     */
    public String getSource() {
        return this.source;
    }

    /** Same as {@link #getSource()}. */
    public String getText() {
        return this.source;
    }

    /**
     * @return Returns the parsed program.
     */
    public ProgramContext getTree() {
        return this.tree;
    }

    /**
     * @return Returns the tokens.
     */
    public CommonTokenStream getTokens() {
        return this.tokens;
    }

    public static boolean isShellCommand(String input) {
        // "cls" must match exactly. The other two commands match as prefixes, so arguments may
        // follow them.
        return input.equals(CLS_COMMAND) || input.startsWith(T3EDIT_COMMAND) || input.startsWith(T3RUN_COMMAND);
    }

    public static boolean isHelpOrUseCommand(String input) {
        // Input of more than one line is never a help or use command. Trimming first means
        // trailing newlines do not count as extra lines.
        if (input.trim().split("\\n").length > 1) return false;
        // "edit" only matches when a space follows it.
        return input.equals("help") || input.startsWith("help ") || input.equals("show") || input.startsWith("show ") || input.equals("use") || input.startsWith("use ") || input.startsWith("edit ");
    }

    /** Same as {@link #isHelpOrUseCommand}: a shell helper such as "use db" or "show dbs". */
    public static boolean isShellHelper(String input) {
        return isHelpOrUseCommand(input);
    }

    /** Same as {@link #isShellCommand}: one of IntelliShell's own commands (cls, t3edit, t3run). */
    public static boolean isShellHelperCommand(String input) {
        return isShellCommand(input);
    }

    /**
     * Same as {@link #isHelpOrUseCommand}: a shell helper line goes to the shell as it is, without
     * the grammar's error check.
     */
    public static boolean isRawScript(String input) {
        return isHelpOrUseCommand(input);
    }

    /**
     * The input is parsed strictly first. Only if that produces errors is it parsed again with
     * error tokens ignored. The second result is kept only when it has strictly fewer errors; a
     * tie keeps the strict parse.
     */
    public static ShellParser parseBest(String input, boolean allowShell) {
        ShellParser parser = parse(input.stripTrailing(), false, allowShell);
        List statements = parser.getErrors();
        if (!statements.isEmpty()) {
            ShellParser alternate = parse(input.stripTrailing(), true, allowShell);
            List alternateStatements = alternate.getErrors();
            if (statements.size() > alternateStatements.size()) {
                return alternate;
            }
        }
        return parser;
    }

    /** The best parse of the input (see {@link #parseBest}). */
    public static ShellParser parse(String input, boolean allowShell) {
        return parseBest(input, allowShell);
    }

    public static ShellParser parse(String input, boolean ignoreErrorToken, boolean allowShell) {
        // With allowShell set, shell commands are never lexed or parsed.
        if (allowShell && isShellCommand(input)) {
            return new ShellParser(input);
        } else {
            ShellLexer tokenSource = new ShellLexer(input).ignoreErrors(ignoreErrorToken).lenient(true).build();
            CommonTokenStream stream = new CommonTokenStream(tokenSource);
            ShellGrammarParser parser = new ShellGrammarParser(stream);
            ArrayList errors = new ArrayList();
            // Errors the parser reports go into the list first. The tree walk below then adds
            // error nodes and rejected hashtags.
            parser.addErrorListener(new SyntaxErrorCollector(errors));
            ProgramContext tree = parser.program();
            ParseTreeWalker.DEFAULT.walk(new ErrorVisitor(errors), tree);
            return new ShellParser(input, errors, tree, stream, CollectionResolver.collectStatements(tree));
        }
    }

    public List<ShellToken> getStatements() {
        return this.statements;
    }

    public ShellToken getStatementAt(int offset) {
        return this.findStatement(this.statements, offset);
    }

    public ShellToken getQueryStatementAt(int offset) {
        return this.findStatement(this.queryStatements, offset);
    }

    /** The find and aggregate statements, in their order in the source. */
    public List<ShellToken> getQueries() {
        return this.queryStatements;
    }

    /** The find or aggregate statement that holds the offset, or null. */
    public ShellToken findQueryAt(int offset) {
        return getQueryStatementAt(offset);
    }

    /**
     * The find or aggregate statement that holds the offset, else the last one that ends before it
     * on the offset's side of any other statement; null when there is none.
     */
    public ShellToken findQueryAround(int offset) {
        ShellToken query = getQueryStatementAt(offset);
        if (query != null) {
            return query;
        }
        ShellToken statement = getStatementAt(offset);
        if (statement != null) {
            // The offset is in a statement that is not a query.
            return null;
        }
        ShellToken before = null;
        for (ShellToken candidate : getStatements()) {
            if (candidate.getEndOffset() <= offset) {
                before = candidate;
            }
        }
        return before != null && this.queryStatements.contains(before) ? before : null;
    }

    /**
     * Returns null when no statement contains the offset.
     */
    private ShellToken findStatement(List statements, int offset) {
        ShellToken found = null;
        Iterator iterator = statements.iterator();
        while (iterator.hasNext()) {
            ShellToken statement = (ShellToken) iterator.next();
            int start = statement.getStartOffset();
            int end = statement.getEndOffset();
            // Both ends are inclusive, and later matches replace earlier ones. So when one
            // statement's end equals the next one's start, the offset resolves to the later
            // statement.
            if (start <= offset && end >= offset) {
                found = statement;
            }
        }
        return found;
    }

}
