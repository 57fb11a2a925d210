/*
 * Converts SQL expression parse trees into Expression nodes shaped for MongoDB queries. Each
 * generated visitXxxContext callback forwards to a named method, which visits the child nodes
 * recursively and combines the results. Comparisons, IS and null tests all pass through
 * visitBinaryOperation, which puts a field reference on the left, mirrors the operator when it
 * swaps the sides, and builds the result with Operation.compare. AND and OR become $and and $or
 * lists, and the LIKE family becomes a pattern bound to a field. Constructs with no MongoDB form
 * throw UnsupportedFeatureException for their node, and a GroupByVisitor subclass passes its
 * distinct flag into comparisons, BETWEEN and IN.
 */
package t3.utils.sqlmongo;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.bson.Document;

import app.utils.FieldTypeResolver;
import app.utils.TextUtils;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.sql.mongo.parser.SqlMongoParser.AndExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.AnyNameContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.BetweenExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.BindParameterContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CaseExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.CollateExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ColumnNameContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ComparisonExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ExprListContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.FunctionCallContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.InExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.IsExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LikeExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LiteralExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.LiteralValueContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.NullTestContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OperationExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.OrExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.ParenExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.QualifiedNameContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.RaiseExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.SubqueryExprContext;
import t3.utils.sql.mongo.parser.SqlMongoParser.UnaryExprContext;

public class ExpressionVisitor extends SqlBaseVisitor
{
    /**
     * Maps SQL comparison tokens to MongoDB operators; both spellings of equality share $eq, and
     * both spellings of inequality share $ne.
     */
    private static final ImmutableMap COMPARISON_OPERATORS = new ImmutableMap.Builder()
        .put("=", "$eq").put("==", "$eq")
        .put("!=","$ne").put("<>", "$ne")
        .put("<", "$lt").put("<=", "$lte")
        .put(">", "$gt").put(">=", "$gte")
        .build();

    /**
     * Mirrors an operator for when the operands trade places: 5 < age becomes age $gt 5, while $eq
     * and $ne stay as they are.
     */
    private static final ImmutableMap REVERSED_COMPARISON_OPERATORS = new ImmutableMap.Builder()
        .put("$eq","$eq").put("$ne", "$ne")
        .put("$lt","$gt").put("$gte", "$lte")
        .put("$gt","$lt").put("$lte", "$gte")
        .build();

    ExpressionVisitor(String code)
    {
        super(code);
    }

    /**
     * IS NULL becomes a $eq test against null, and either NOT NULL or NOTNULL becomes $ne; the
     * null right subtree leaves the right operand null.
     */
    public Expression visitNullCheck(NullTestContext ctx)
    {
        if(ctx.NOT()==null && ctx.NOTNULL()==null)
            return this.visitBinaryOperation(ctx, ctx.expr(), "$eq", null);
        else
            return this.visitBinaryOperation(ctx, ctx.expr(), "$ne", null);
    }

    public Expression visitCase(CaseExprContext ctx)
    {
        throw new UnsupportedFeatureException(this, ctx, "CASE statements are not supported");
    }

    /**
     * The operand is visited first. + and - are accepted only when it holds a Number, so -5 folds
     * to a negated literal, +5 returns the literal unchanged, and -price throws.
     */
    public Expression visitUnary(UnaryExprContext ctx)
    {
        Expression expr = (Expression)this.visit(ctx.expr());

        if(ctx.unaryOperator()!=null)
        {
            String operator = ctx.unaryOperator().getText();
            if(expr.getValue() instanceof Number)
            {
                if("+".equals(operator)) { return expr; }
                else if("-".equals(operator)) { return Literal.of(FieldTypeResolver.negate((Number)expr.getValue())); }
            }

            throw new UnsupportedFeatureException(this, ctx, "Operator '"+operator+"' is not supported in this context");
        }
        else if(ctx.NOT()!=null)
        {
            return Operation.ofOperator("$not", expr);
        }
        else
        {
            throw new UnsupportedFeatureException(this, ctx, "Unknown unary operator");
        }
    }

    /**
     * Every operand of this AND node is visited in order, and all of them go into a single $and
     * list.
     */
    public Expression visitAnd(AndExprContext ctx)
    {
        List operands = (List)ctx.expr().stream()
            .map(this::visit)
            .collect(Collectors.toList());
        return Operation.ofOperator("$and", new ExpressionList(operands));
    }

    public Expression visitBinary(ComparisonExprContext ctx)
    {
        // The operator token is the second child, sitting between the two operand expressions.
        String operator = (String)COMPARISON_OPERATORS.get(ctx.getChild(1).getText());
        return visitBinaryOperation(ctx, ctx.expr(0), operator, ctx.expr(1));
    }

    public Expression visitLike(LikeExprContext ctx)
    {
        Expression pattern = (Expression)this.visit(ctx.expr(1));
        // The pattern must visit to a StringLiteral, so a column or a number on the right side is
        // rejected before any pattern is built.
        if(!(pattern instanceof StringLiteral))
            throw new UnsupportedFeatureException(this, ctx.expr(1), "Only string literals are supported for LIKE/REGEXP/MATCH expressions");
        String pat = ((StringLiteral)pattern).getString();
        // ESCAPE is optional; when it is present it must also be a string literal, and otherwise
        // esc stays null.
        Expression escapeExpr = ctx.ESCAPE()!=null ? (Expression)this.visit(ctx.expr(2)) : null;
        if(escapeExpr!=null && !(escapeExpr instanceof StringLiteral))
            throw new UnsupportedFeatureException(this, ctx.expr(2), "Only string literals are supported for ESCAPE expressions");
        String esc = escapeExpr!=null ? ((StringLiteral)escapeExpr).getString() : null;

        try
        {
            LikePattern expr;
            if(ctx.LIKE()!=null) expr = LikePattern.fromLike(pat, esc);  // LIKE expression
            else if(ctx.MATCH()!=null) // MATCH expression
                throw new UnsupportedFeatureException(this, ctx, "MATCH expression is not supported");
            else if(ctx.REGEXP()!=null) expr = LikePattern.fromRegexp(pat, esc); // REGEXP expression
            else if(ctx.GLOB()!=null) expr = LikePattern.fromGlob(pat, esc); // GLOB expression
            else throw new UnsupportedFeatureException(this, ctx, "Expression is not supported");

            // NOT places $not around the pattern under the field, rather than wrapping the whole
            // field test.
            if(ctx.NOT() != null)
                return Operation.ofField((Expression)this.visit(ctx.expr(0)), Operation.ofOperator("$not", expr));
            else
                return Operation.ofField((Expression)this.visit(ctx.expr(0)), expr);
        }
        catch(Exception e)
        {
            // Every failure inside the try, including the MATCH rejection, is passed through
            // wrapException with this node before it is thrown.
            throw wrapException(ctx, e);
        }
    }

    public Expression visitIsOperator(IsExprContext ctx)
    {
        // IS and IS NOT compare both operands with $eq or $ne through the same path as = and !=.
        return visitBinaryOperation(ctx, ctx.expr(0), ctx.NOT()!=null ? "$ne" : "$eq", ctx.expr(1));
    }

    public Expression visitWrapped(ParenExprContext ctx)
    {
        return (Expression)this.visit(ctx.expr());
    }

    public Expression visitBindParam(BindParameterContext ctx)
    {
        throw new UnsupportedFeatureException(this, ctx, "BIND_PARAM clause is not supported");
    }

    public Expression visitOperation(OperationExprContext ctx)
    {
        throw new UnsupportedFeatureException(this, ctx, "OPERATION clause is not supported for operator '"+ctx.getChild(1)+"'");
    }

    public Expression visitBetween(BetweenExprContext ctx)
    {
        try
        {
            // The distinct flag is read only from a GroupByVisitor; a plain ExpressionVisitor
            // passes false.
            boolean distinct = this instanceof GroupByVisitor ? (((GroupByVisitor)this).isDistinct()) : false;
            BetweenOperation expr = new BetweenOperation((Expression)this.visit(ctx.expr(0)), (Expression)this.visit(ctx.expr(1)), (Expression)this.visit(ctx.expr(2)), distinct);
            // NOT BETWEEN uses the operation's own negate, while NOT IN wraps its operation in
            // $not.
            if(ctx.NOT()!=null) return expr.negate();  // NOT expression
            else return expr;
        }
        catch(Exception e) { throw wrapException(ctx, e); }
    }

    public Expression visitSubquery(SubqueryExprContext ctx)
    {
        throw new UnsupportedFeatureException(this, ctx, "Nested SELECT statements are not supported");
    }

    public Expression visitFunction(FunctionCallContext ctx)
    {
        if(ctx.DISTINCT()!=null) throw new UnsupportedFeatureException(this, ctx, "DISTINCT clause is not supported in functions");
        // Params stay null for a call with no argument list unless it is the four-child form
        // below. Otherwise the visited list is used, and a single argument arrives as the bare
        // expression.
        Expression params = null;
        // No argument list with exactly four children is treated as a star call: the arguments
        // become a one-element list holding a CountStar.
        if(ctx.exprList()==null && ctx.getChildCount()==4)
        {
            params = new ExpressionList(Collections.singleton(new CountStar()));
        }
        else params = ctx.exprList()!=null ? (Expression)this.visit(ctx.exprList()) : null;
        return makeFunction(
            (Identifier)this.visit(ctx.functionName()),
            params
        );
    }

    public Expression visitCollate(CollateExprContext ctx)
    {
        throw new UnsupportedFeatureException(this, ctx, "COLLATE clause is not supported");
    }

    public Expression visitRaise(RaiseExprContext ctx)
    {
        throw new UnsupportedFeatureException(this, ctx, "RAISE statements are not supported");
    }

    public Expression visitInExpression(InExprContext ctx)
    {
        // Only the list form is handled; an IN whose right side is not an expression list throws
        // here.
        if(ctx.exprList()==null) throw new UnsupportedFeatureException(this, ctx, "expected expression list");

        try
        {
            boolean distinct = this instanceof GroupByVisitor ? (((GroupByVisitor)this).isDistinct()) : false;
            // The tested expression and the value list are visited separately, and the distinct
            // flag is passed into the InOperation.
            InOperation expr = new InOperation((Expression)this.visit(ctx.expr()), (Expression)this.visit(ctx.exprList()), distinct);
            if(ctx.NOT()!=null) return Operation.ofOperator("$not", expr);  // NOT expression
            else return expr;
        }
        catch(Exception e) { throw wrapException(ctx, e); }
    }

    public Expression visitLiteral(LiteralExprContext ctx)
    {
        LiteralValueContext literal = ctx.literalValue();
        // Branches follow the literal kind. NULL returns the shared NullLiteral, and CURRENT_TIME,
        // CURRENT_DATE and CURRENT_TIMESTAMP all produce the same
        // CurrentTimeExpression.create(null).
        if(literal.numericLiteral()!=null)
        {
            return Literal.of(TextUtils.parseNumber(literal.getText()));  // numeric literal
        }
        else if(literal.stringLiteral()!=null)  // string literal
        {
            // The text comes from the whole literal node; text shorter than two characters, or
            // without matching outer quotes, yields null.
            String text = ctx.getText();
            if(text.length()<2) return null;
            else if (text.startsWith("'") && text.endsWith("'"))
            {  // single-quoted string
                // The outer quotes are stripped and each doubled quote collapses, so 'it''s'
                // becomes it's; double-quoted text follows the same rule with doubled double
                // quotes.
                return Literal.of(text.substring(1, text.length() - 1).replace("''", "'"));
            }
            else if (text.startsWith("\"") && text.endsWith("\""))
            {  // double-quoted string
                return Literal.of(text.substring(1, text.length() - 1).replace("\"\"", "\""));
            }
            return null;
        }
        else if(literal.NULL()!=null) return NullLiteral.INSTANCE;  // null literal
        else if(literal.CURRENT_TIME()!=null) return CurrentTimeExpression.create(null);
        else if(literal.CURRENT_DATE()!=null) return CurrentTimeExpression.create(null);
        else if(literal.CURRENT_TIMESTAMP()!=null) return CurrentTimeExpression.create(null);
        else
        {
            if(literal.blobLiteral()!=null) // blob literal
                throw new UnsupportedFeatureException(this, ctx, "BLOB literal is not supported");
            else
            {
                // Boolean.parseBoolean is true only for the text true, in any letter case; every
                // other boolean token gives false.
                if(literal.booleanLiteral()!=null)  return Literal.of(Boolean.parseBoolean(literal.getText()));
                else if(literal.documentLiteral()!=null)
                {
                    Document doc;
                    // A document literal is parsed as JSON text and converted to a BSON Document;
                    // invalid JSON is rethrown through wrapException with this node.
                    try { doc = DocumentConverter.toDocument(new JsonReader().parse(literal.getText(), false)); }
                    catch(InvalidJsonException ex) { throw wrapException(ctx, ex); }
                    return Literal.of(doc);
                }
                else
                    throw new UnsupportedFeatureException(this, ctx, "Unsupported literal");
            }
        }
    }

    public Expression visitOr(OrExprContext ctx)
    {
        List operands = (List)ctx.expr().stream()
            .map(this::visit)
            .collect(Collectors.toList());
        return Operation.ofOperator("$or", new ExpressionList(operands));
    }

    public Expression visitColumnName(ColumnNameContext ctx)
    {
        // A bare keyword used as a column name is rejected with a hint to quote it. A quoted name
        // goes to Identifier, which strips the brackets or backticks.
        if(ctx.keyword()!=null)
        {
            final String keyword = ctx.keyword().getText().toUpperCase();
            throw new SqlSyntaxException(this.sourceText, ctx, "SQL keyword '"+keyword+"' may not be used as an identifier, but you may use ["+keyword+"] or `"+keyword+"` instead");
        }

        return new Identifier(ctx.identifier().getText());
    }

    public Expression visitIdentifier(AnyNameContext ctx)
    {
        if(ctx.keyword()!=null)
        {
            final String keyword = ctx.keyword().getText().toUpperCase();
            throw new SqlSyntaxException(this.sourceText, ctx, "SQL keyword '"+keyword+"' may not be used as an identifier, but you may use ["+keyword+"] or `"+keyword+"` instead");
        }

        return new Identifier(ctx.identifier().getText());
    }

    public Expression visitQualifiedName(QualifiedNameContext ctx)
    {
        // Each part is visited as a column name, so keywords are rejected per part and quotes are
        // removed; the parts are then joined with dots, so [a].`b` becomes a.b.
        return new Identifier(
            String.join(".",
                (Iterable<? extends CharSequence>)ctx.nameList().columnName().stream()
                    .map(x -> ((Identifier)this.visitColumnName(x)).getName())
                    .collect(Collectors.toList())
            )
        );
    }

    public Expression visitExpressionList(ExprListContext ctx)
    {
        // A single element returns the bare expression rather than a one-item ExpressionList, so
        // IN (5) receives a literal instead of a list.
        if(ctx.expr().size()==1) return (Expression)this.visit(ctx.expr(0));
        else
        {
            return new ExpressionList(
                (Collection)ctx.expr().stream()
                    .map(this::visit)
                    .collect(Collectors.toList())
            );
        }
    }

    /**
     * Overridable hook; by default the function is built through FunctionFactory from the visited
     * name and arguments.
     */
    protected Expression makeFunction(Identifier id, Expression args)
    {
        return FunctionFactory.create(id, args);
    }

    /**
     * Shared by comparisons, IS and null tests; rightSubtree may be null, in which case the right
     * operand stays null.
     */
    private Expression visitBinaryOperation(ParserRuleContext context, ParseTree leftSubtree, String operation, ParseTree rightSubtree)
    {
        Expression left = (Expression)this.visit(leftSubtree);
        Expression right = rightSubtree!=null ? (Expression)this.visit(rightSubtree) : null;

        // move a field reference from the right side to the left and mirror the operator
        if(Expression.isFieldReference(right) && !Expression.isFieldReference(left))
        {
            // The operands swap only when the right side is a field and the left is not, so 'x' =
            // name becomes name $eq 'x', and a = b keeps its order.
            Expression temp = right;
            right = left;
            left = temp;
            operation = (String)REVERSED_COMPARISON_OPERATORS.get(operation);
        }

        // After any swap, the right operand must pass isValueOperand; otherwise the node is
        // rejected with that operand's text.
        if(!Expression.isValueOperand(right))
            throw new UnsupportedFeatureException(this, context, "Unsupported operator argument: "+right);

        try
        {
            boolean distinct = this instanceof GroupByVisitor ? (((GroupByVisitor)this).isDistinct()) : false;
            return Operation.compare(left, operation, right, distinct);
        }
        catch(Exception e)
        {
            throw wrapException(context, e);
        }
    }

    /**
     * These overrides route the generated visitor callbacks to the named methods above, so
     * overriding a named method changes how its node type is handled.
     */
    @Override public Object visitColumnNameContext(ColumnNameContext ctx) { return visitColumnName(ctx); }

    @Override public Object visitAnyNameContext(AnyNameContext ctx) { return visitIdentifier(ctx); }

    @Override public Object visitOrExprContext(OrExprContext ctx) { return visitOr(ctx); }

    @Override public Object visitLiteralExprContext(LiteralExprContext ctx) { return visitLiteral(ctx); }

    @Override public Object visitInExprContext(InExprContext ctx) { return visitInExpression(ctx); }

    @Override public Object visitRaiseExprContext(RaiseExprContext ctx) { return visitRaise(ctx); }

    @Override public Object visitCollateExprContext(CollateExprContext ctx) { return visitCollate(ctx); }

    @Override public Object visitFunctionCallContext(FunctionCallContext ctx) { return visitFunction(ctx); }

    @Override public Object visitSubqueryExprContext(SubqueryExprContext ctx) { return visitSubquery(ctx); }

    @Override public Object visitBetweenExprContext(BetweenExprContext ctx) { return visitBetween(ctx); }

    @Override public Object visitOperationExprContext(OperationExprContext ctx) { return visitOperation(ctx); }

    @Override public Object visitBindParameterContext(BindParameterContext ctx) { return visitBindParam(ctx); }

    @Override public Object visitParenExprContext(ParenExprContext ctx) { return visitWrapped(ctx); }

    @Override public Object visitIsExprContext(IsExprContext ctx) { return visitIsOperator(ctx); }

    @Override public Object visitLikeExprContext(LikeExprContext ctx) { return visitLike(ctx); }

    @Override public Object visitComparisonExprContext(ComparisonExprContext ctx) { return visitBinary(ctx); }

    @Override public Object visitAndExprContext(AndExprContext ctx) { return visitAnd(ctx); }

    @Override public Object visitUnaryExprContext(UnaryExprContext ctx) { return visitUnary(ctx); }

    @Override public Object visitCaseExprContext(CaseExprContext ctx) { return visitCase(ctx); }

    @Override public Object visitNullTestContext(NullTestContext ctx) { return visitNullCheck(ctx); }

    @Override public Object visitQualifiedNameContext(QualifiedNameContext ctx) { return visitQualifiedName(ctx); }

    @Override public Object visitExprListContext(ExprListContext ctx) { return visitExpressionList(ctx); }
}
