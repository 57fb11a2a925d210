/*
 * Represents a FieldTreeModel column tied to the visitor that found it, built on that visitor's
 * query model.
 */
package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;

class ScopedColumn extends FieldTreeModel {
	final ExpressionVisitor visitor;
	
	public ScopedColumn(ExpressionVisitor visitor, ParserRuleContext context, String name) {
		super(visitor.model, context, name);
		this.visitor = visitor;
	}
}
