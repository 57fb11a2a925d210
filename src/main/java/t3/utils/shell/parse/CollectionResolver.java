/*
 * Recognizes shell statements shaped like a find or aggregate call on a collection of db, and
 * turns them into FindQuery objects. The static matchesMethodCall, reached through isFindCall,
 * isAggregateCall and isQueryCall, checks a statement's shape without evaluating anything.
 * createResolver returns a supplier whose create runs resolve later. resolve walks the method
 * chain from its last call back to find or aggregate, evaluates each call's argument text through
 * evaluateArgument, and reads the collection and database names from the receiver. Every
 * evaluation adds the names it references to a set held by the instance, and that set is handed to
 * FindQuery.create.
 */
package t3.utils.shell.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.ScriptTextUtils;
import app.utils.TextUtils;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongo.query.MethodCallList;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongo.query.MethodCall;
import t3.utils.codec.DocumentConverter;
import t3.utils.shell.grammar.generated.ShellGrammarParser.AdditiveExpressionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.MemberIndexExpressionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ArgumentListContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ArgumentsContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.CallExpressionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.DbReferenceContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ExpressionBaseContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ExpressionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.IdentifierNameContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.LiteralContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.MemberDotExpressionContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.ProgramContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementBodyContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementContext;
import t3.utils.shell.grammar.printer.ShellCodePrinter;
import t3.utils.codec.json.reader.JsonReader;

public class CollectionResolver {

    /**
     * Method names allowed to follow find or aggregate in a chain. matchesMethodCall lets a link
     * through only when its name is in this set, so db.c.find({}).sort({a: 1}).limit(5) matches
     * but db.c.find({}).toArray() does not.
     */
    private static final Set QUERY_OPTIONS = Set.of(new String[]{"_addSpecial", "addOption", "batchSize", "hint", "limit", "max", "maxTimeMS", "min", "pretty", "readPref", "showDiskLoc", "skip", "snapshot", "sort", "allowDiskUse", "collation"});
    /**
     * A single reader, reused for every argument this instance evaluates.
     */
    private final JsonReader evaluator = new JsonReader();
    /**
     * Names collected by every evaluateArgument call on this instance. Nothing here clears the
     * set, so a reused instance also passes the names from earlier statements to later
     * FindQuery.create calls.
     */
    private Set referencedNames = new HashSet();

    /**
     * Pretty-prints the program. If the printer throws anything, it returns the plain text of the
     * raw input instead of propagating the exception.
     */
    public static String toText(String input, ProgramContext program) {
        try {
            return ShellCodePrinter.format(program);
        } catch (Exception e) {
            return ScriptTextUtils.plainText(input);
        }
    }

    /**
     * Same fallback as above, for a single statement; isLastStatement is passed to the printer
     * unchanged.
     */
    public static String toText(String input, StatementContext statement, boolean isLastStatement) {
        try {
            return ShellCodePrinter.format(statement, isLastStatement);
        } catch (Exception e) {
            return ScriptTextUtils.plainText(input);
        }
    }

    /**
     * Walks the tree with a StatementCollector and returns one ShellToken per top-level statement,
     * in walk order; nested statements are left out.
     */
    public static List collectStatements(ParserRuleContext context) {
        ArrayList statements = new ArrayList();
        ParseTreeWalker.DEFAULT.walk(new StatementCollector(statements), context);
        return statements;
    }

    /**
     * Returns true only when the statement body's expression has an argument list with exactly one
     * element, and that element is a call chain reaching methodName on a collection of db. Each
     * link after methodName must be a call to a name in names. Trace for
     * db.orders.find({}).limit(5) with methodName find: limit is in names and its receiver is a
     * call, so the loop moves on. The next name is find; its receiver db.orders gives target db, a
     * DbReference named db, so the result is true.
     */
    public static boolean matchesMethodCall(String methodName, Set names, StatementContext statement) {
        StatementBodyContext statementBody = statement.statementBody();
        if (statementBody == null) {
            return false;
        } else {
            ExpressionContext expression = statementBody.expression();
            if (expression == null) {
                return false;
            } else {
                ArgumentListContext argumentList = expression.argumentList();
                if (argumentList == null) {
                    return false;
                } else {
                    List args = argumentList.expressionBase();
                    if (args.size() != 1) {
                        return false;
                    } else {
                        ExpressionBaseContext expressionBaseContext = (ExpressionBaseContext) args.get(0);
                        if (!(expressionBaseContext instanceof CallExpressionContext)) {
                            return false;
                        } else {
                            CallExpressionContext aec = (CallExpressionContext) expressionBaseContext;

                            // Each pass handles one link of the chain, from the outermost call
                            // inward. The loop ends with false once a link's callee is not a
                            // member access.
                            while(aec.expressionBase() instanceof MemberDotExpressionContext) {
                                Logger.debug("aec: " + aec.getText());
                                MemberDotExpressionContext mde = (MemberDotExpressionContext) aec.expressionBase();
                                Logger.debug("mde: " + mde.getText());
                                IdentifierNameContext identifierContext = mde.identifierName();
                                if (identifierContext == null) {
                                    return false;
                                }

                                ParseTree pt;
                                // Descends from the identifier node through single-child nodes
                                // down to a leaf. Any node with more than one child rejects the
                                // statement, so only a plain one-token name is compared.
                                for(pt = identifierContext; pt.getChildCount() > 0; pt = pt.getChild(0)) {
                                    if (pt.getChildCount() != 1) {
                                        return false;
                                    }
                                }

                                if (!(pt instanceof TerminalNodeImpl)) {
                                    return false;
                                }

                                String identifier = pt.getText();
                                if (methodName.equals(identifier)) {
                                    // The collection may be written as db.c, db['c'] or
                                    // db.getCollection(...). In each case target becomes the
                                    // expression before it, normally db.
                                    ExpressionBaseContext target = null;
                                    ExpressionBaseContext expr = mde.expressionBase();
                                    if (expr instanceof MemberDotExpressionContext) {
                                        target = ((MemberDotExpressionContext)expr).expressionBase();
                                    } else if (expr instanceof MemberIndexExpressionContext) {
                                        target = ((MemberIndexExpressionContext) expr).expressionBase();
                                    } else {
                                        if (!(expr instanceof CallExpressionContext)) {
                                            return false;
                                        }

                                        CallExpressionContext call = (CallExpressionContext) expr;
                                        if (!(call.expressionBase() instanceof MemberDotExpressionContext)) {
                                            return false;
                                        }

                                        MemberDotExpressionContext mde2 = (MemberDotExpressionContext) call.expressionBase();
                                        // A call to anything other than getCollection leaves
                                        // target null, which fails the check below.
                                        if (mde2.getText().endsWith(".getCollection")) {
                                            target = mde2.expressionBase();
                                        }
                                    }

                                    if (target == null) {
                                        return false;
                                    }

                                    // Steps back through any getSiblingDB or getSisterDB calls,
                                    // e.g. db.getSiblingDB('x').c.find({}), so the chain must
                                    // still start at db. Any other method call in that position
                                    // rejects the statement.
                                    while(target instanceof CallExpressionContext) {
                                        CallExpressionContext call = (CallExpressionContext) target;
                                        if (!(call.expressionBase() instanceof MemberDotExpressionContext)) {
                                            break;
                                        }

                                        MemberDotExpressionContext mde2 = (MemberDotExpressionContext) call.expressionBase();
                                        String methodName2 = mde2.getText();
                                        if (!methodName2.endsWith(".getSiblingDB") && !methodName2.endsWith(".getSisterDB")) {
                                            return false;
                                        }

                                        target = mde2.expressionBase();
                                    }

                                    if (!(target instanceof DbReferenceContext)) {
                                        return false;
                                    }

                                    // Only the identifier db is accepted as the root.
                                    return "db".equals(((DbReferenceContext)target).identifier().getText());
                                }

                                // A name other than methodName must be one of the allowed chain
                                // methods and must be applied to another call; otherwise the shape
                                // is rejected.
                                if (!names.contains(identifier)) {
                                    return false;
                                }

                                ExpressionBaseContext expr = mde.expressionBase();
                                if (!(expr instanceof CallExpressionContext)) {
                                    return false;
                                }

                                aec = (CallExpressionContext)expr;
                            }

                            // Reached when the chain runs out of member calls before methodName
                            // appears.
                            return false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Defers resolution: nothing is evaluated until the supplier's create is called. Each call to
     * create resolves the statement again and adds to the same referencedNames set.
     */
    public ResultSupplier createResolver(StatementContext statement) {
        return () -> resolve(statement);
    }

    /**
     * Expects a statement that matchesMethodCall accepted, because it casts the first argument
     * element to a call and each receiver to a member access without checking. Starting from the
     * outermost call, each link with an argument list is evaluated and inserted at the front of
     * calls, so calls ends up in source order. For db.c.find({}).sort({a: 1}), sort is added first
     * and find is then placed before it, giving [find, sort]. Reaching find or aggregate reads the
     * collection and database, then the loop stops.
     */
    private FindQuery resolve(StatementContext statement) throws InvalidJsonException {
        String database = null;
        String collection = null;
        MethodCallList calls = new MethodCallList();

        StatementBodyContext statementBody = statement.statementBody();
        ExpressionContext expression = statementBody.expression();
        ArgumentListContext argumentList = expression.argumentList();
        MemberDotExpressionContext mde;
        for (CallExpressionContext aec = (CallExpressionContext) argumentList.expressionBase(0); aec.expressionBase() instanceof MemberDotExpressionContext; aec = (CallExpressionContext) mde.expressionBase()) {
            mde = (MemberDotExpressionContext) aec.expressionBase();
            String methodName = mde.identifierName().getText();
            // Collection and database are extracted only for a method named "find" or "aggregate".
            boolean isFindOfAggregate = "find".equals(methodName) || "aggregate".equals(methodName);

            // fetch arguments of the method call.
            ArgumentsContext arguments = aec.arguments();
            if (arguments != null) {
                // Takes each argument's exact source text from its first token's start index to
                // its last token's stop index, so spacing and hidden tokens between them are kept,
                // unlike getText.
                List args = arguments.argument().stream().map(argument -> {
                    Interval interval = new Interval(argument.expressionBase().start.getStartIndex(), argument.expressionBase().stop.getStopIndex());
                    return argument.expressionBase().start.getInputStream().getText(interval);
                }).collect(Collectors.toList());
                Logger.debug("'" + methodName + "' method argument texts: '" + args + "'");

                // evaluate the string text of arguments to a java object.
                List values = new ArrayList();
                Iterator iterator = args.iterator();
                while (iterator.hasNext()) {
                    String arg = (String) iterator.next();
                    values.add(evaluateArgument(arg));
                }
                Object[] params = values.toArray();
                Logger.debug("'" + methodName + "' method argument values: '" + Arrays.toString(params) + "'");

                calls.add(0, new MethodCall(methodName, params));
                if (isFindOfAggregate) {
                    ExpressionBaseContext expr = null;
                    // Receiver db.c: the collection is the identifier after the dot, and the
                    // database comes from the expression before it.
                    if (mde.expressionBase() instanceof MemberDotExpressionContext) {
                        MemberDotExpressionContext _mde = (MemberDotExpressionContext) mde.expressionBase();
                        IdentifierNameContext identifierContext = _mde.identifierName();
                        // When the name has no plain identifier child, collection stays null.
                        if (identifierContext != null && identifierContext.identifier() != null) {
                            collection = identifierContext.identifier().getText();
                        }
                        expr = _mde.expressionBase();
                    } else if (mde.expressionBase() instanceof MemberIndexExpressionContext) {
                        MemberIndexExpressionContext ac = (MemberIndexExpressionContext) mde.expressionBase();
                        ArgumentListContext al = ac.argumentList();
                        String val;
                        // Receiver db[...]: a literal index is unquoted and normalized. Any other
                        // index expression is evaluated and its value converted to a string.
                        if (al != null && !al.isEmpty()) {
                            ExpressionBaseContext ebc = al.expressionBase(0);
                            val = ebc.getText();
                            Logger.debug("index argument text: '" + val + "', class: " + ebc.getClass());
                            if (ebc instanceof LiteralContext) {
                                collection = ScriptTextUtils.normalize(TextUtils.unquote(val));
                                Logger.debug("Literal expression, collection name: '" + collection + "'.");
                            } else {
                                if (ebc instanceof AdditiveExpressionContext) {
                                    AdditiveExpressionContext aec2 = (AdditiveExpressionContext) ebc;
                                    if (aec2.expressionBase().stream().anyMatch((x) -> {
                                        return x instanceof LiteralContext;
                                    })) {
                                        // An additive index with a literal operand is wrapped in
                                        // single quotes, with its own quotes escaped, so the
                                        // evaluator reads the whole expression text as one string
                                        // instead of computing it: 'a'+'b' becomes '\'a\'+\'b\''.
                                        val = "'" + val.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + val + "'.");
                                    }
                                }

                                // evaluate the string text of index to a string value.
                                Object collectionName = this.evaluateArgument(val);
                                Logger.debug("Collection name: " + collectionName);
                                collection = TextUtils.asString(collectionName);
                            }
                        }
                        expr = ac.expressionBase();
                    } else if (mde.expressionBase() instanceof CallExpressionContext) {
                        CallExpressionContext call =  (CallExpressionContext) mde.expressionBase();
                        // Receiver db.getCollection(...): its first argument is read the same way
                        // as a db[...] index. A call to any other method throws a
                        // RuntimeException.
                        if (call.expressionBase() instanceof MemberDotExpressionContext && call.expressionBase().getText().endsWith(".getCollection")) {
                            String val;
                            ExpressionBaseContext ebc;
                            ArgumentsContext args2 = call.arguments();
                            if (args2 != null) {
                                ebc = args2.argument(0).expressionBase();
                                val = ebc.getText();
                                Logger.debug("getCollection argument text: '" + val + "', class: " + ebc.getClass());
                                if (ebc instanceof LiteralContext) {
                                    collection = ScriptTextUtils.normalize(TextUtils.unquote(val));
                                    Logger.debug("Literal expression, collection name: '" + collection + "'.");
                                } else {
                                    if (ebc instanceof AdditiveExpressionContext) {
                                        AdditiveExpressionContext aec2 = (AdditiveExpressionContext) ebc;
                                        if (aec2.expressionBase().stream().anyMatch((x) -> {
                                            return x instanceof LiteralContext;
                                        })) {
                                            val = "'" + val.replace("'", "\\'") + "'";
                                            Logger.debug("Additive expression containing literal expression, argument text now: '" + val + "'.");
                                        }
                                    }
                                    Object collectionName = this.evaluateArgument(val);
                                    Logger.debug("Collection name: " + collectionName);
                                    collection = TextUtils.asString(collectionName);
                                }
                            }
                            // Steps from db.getCollection back to db so the database checks below
                            // see the root.
                            expr = call.expressionBase();
                            if (expr instanceof MemberDotExpressionContext) {
                                expr = ((MemberDotExpressionContext)expr).expressionBase();
                            }
                        } else {
                            throw new RuntimeException("expected a call to getCollection");
                        }
                    }

                    // A db root with a non-blank identifier records the database as "db"; a blank
                    // identifier leaves it null.
                    if (expr instanceof DbReferenceContext) {
                        DbReferenceContext drc = (DbReferenceContext) expr;
                        if (drc.identifier() != null && !StringUtils.isBlank(drc.identifier().getText())) {
                            database = "db";
                        }
                        break;
                    }

                    // Root db.getSiblingDB(...) or db.getSisterDB(...): the first argument becomes
                    // the database name, using the same literal, additive and evaluated cases as
                    // the collection. Any other method throws, and a call whose callee is not a
                    // member access leaves database null.
                    if (expr instanceof CallExpressionContext) {
                        CallExpressionContext call = (CallExpressionContext) expr;
                        if (call.expressionBase() instanceof MemberDotExpressionContext) {
                            MemberDotExpressionContext mde2 = (MemberDotExpressionContext) call.expressionBase();
                            String methodName2 = mde2.getText();
                            if (methodName2.endsWith(".getSiblingDB") || methodName2.endsWith(".getSisterDB")) {
                                ExpressionBaseContext ebc;
                                String val;
                                ArgumentsContext args2 = call.arguments();
                                if (args2 != null) {
                                    ebc = args2.argument(0).expressionBase();
                                    val = ebc.getText();
                                    Logger.debug("getSiblingDB argument text: '" + val + "', class: " + ebc.getClass());
                                    if (ebc instanceof LiteralContext) {
                                        database = ScriptTextUtils.normalize(TextUtils.unquote(val));
                                        Logger.debug("Literal expression, database name: '" + database + "'.");
                                        break;
                                    }

                                    if (ebc instanceof AdditiveExpressionContext) {
                                        AdditiveExpressionContext aec2 = (AdditiveExpressionContext) ebc;
                                        if (aec2.expressionBase().stream().anyMatch((x) -> {
                                            return x instanceof LiteralContext;
                                        })) {
                                            val = "'" + val.replace("'", "\\'") + "'";
                                            Logger.debug("Additive expression containing literal expression, argument text now: '" + val + "'.");
                                        }

                                        Object databaseName = this.evaluateArgument(val);
                                        Logger.debug("index value: " + databaseName);
                                        database = TextUtils.asString(databaseName);
                                        break;
                                    } else {
                                        Object databaseName = this.evaluateArgument(val);
                                        Logger.debug("index value: " + databaseName);
                                        database = TextUtils.asString(databaseName);
                                        break;
                                    }
                                }
                                break;
                            }

                            throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                        }
                        break;
                    }
                    // Any other receiver leaves database null. Once find or aggregate has been
                    // handled, every path in this branch breaks or throws, so the loop stops.
                    break;
                }
            }
        }
        // Either name may still be null here, e.g. the database when the receiver chain has no
        // recognized root.
        return FindQuery.create(database, collection, calls, this.referencedNames);
    }

    /**
     * evaluate the string text of arguments to a java object.
     */
    public Object evaluateArgument(String arg) throws InvalidJsonException {
        // Wraps the text as the value of a result field, so any expression the reader accepts as a
        // field value can be evaluated; {a: 1} becomes {result:{a: 1}}.
        String text = "{result:" + arg + "}";
        Pair resp = this.evaluator.parseWithNames(text, false, false);
        // The first element of the pair holds the names the text referenced; they accumulate in
        // referencedNames across calls.
        this.referencedNames.addAll((Collection)resp.getFirst());
        DocumentField df = ((Document2)resp.getSecond()).getField("result");
        Object result;
        // Objects become documents and arrays become lists through DocumentConverter; any other
        // field yields its plain value.
        if (df instanceof ObjectField) {
            result = DocumentConverter.toDocument((ObjectField)df);
        } else if (df instanceof ArrayField) {
            result = DocumentConverter.toList((ArrayField)df);
        } else {
            result = df.getValue();
        }
        return result;
    }

    /**
     * A find chain, where only the methods in QUERY_OPTIONS may follow find.
     */
    public static boolean isFindCall(StatementContext statement) {
        return matchesMethodCall("find", QUERY_OPTIONS, statement);
    }

    public static boolean isAggregateCall(StatementContext statement) {
        return matchesMethodCall("aggregate", QUERY_OPTIONS, statement);
    }

    /**
     * Tests for find first and for aggregate only when that fails; ShellParser uses this to pick
     * its query statements.
     */
    public static boolean isQueryCall(StatementContext statement) {
        return isFindCall(statement) || isAggregateCall(statement);
    }
}
