/*
 * Holds one generated SQL command with its kind, target table, column offsets within its text and
 * an optional listener command. ScriptExporter uses the table, the offsets and the listener.
 */
package app.utils.sqlexport;

import java.util.Map;

import app.veltavio.SqlCommand;
import t3.utils.sqlexport.model.SqlTable;

public class SqlStatement {

	private StatementType kind;
	private SqlTable dataType;
	/**
	 * Maps each Column to an Integer offset from the start of this statement's text.
	 */
	private Map columnPositions;
	private SqlCommand statement;
	private SqlCommand listener;

	public SqlStatement(StatementType kind, SqlCommand statement, SqlCommand listener, SqlTable dataType,
			Map columnPositions) {
		super();
		this.kind = kind;
		this.dataType = dataType;
		this.statement = statement;
		this.columnPositions = columnPositions;
		this.listener = listener;
	}

	public StatementType getKind() {
		return kind;
	}

	public SqlTable getDataType() {
		return dataType;
	}

	public SqlCommand getStatement() {
		return statement;
	}

	public SqlCommand getListener() {
		return listener;
	}

	public Map getColumnPositions() {
		return columnPositions;
	}
}
