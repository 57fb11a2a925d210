/*
 * Thrown for a statement type the builder cannot translate; the message is built from the type
 * name, and the builder is kept in a field.
 */
package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;

class UnsupportedStatementException extends SqlException
{
    final SqlQueryBuilder visitor;

    public UnsupportedStatementException(SqlQueryBuilder visitor, ParserRuleContext node, String type)
    {
        super(visitor, node, String.format("%s statements are not supported", type));
        this.visitor = visitor;
    }
}
