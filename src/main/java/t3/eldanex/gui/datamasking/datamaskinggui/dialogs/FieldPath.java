/*
 * Immutable identifier of a field, made of a table id plus optional table and column names and
 * built through of. Both display methods look up the connection for the table id in the app's
 * connection registry and join the names with " > ", stopping at the first null name; for an
 * unknown id both return empty text. Equality compares the id and both names, with null names
 * counting as equal.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;

public class FieldPath
{
	private final UUID tableId;
	private final String tableName;
	private final String columnName;

	public static FieldPath of(UUID tableId, String tableName, String columnName)
	{
		return new FieldPath(tableId, tableName, columnName);
	}

	private FieldPath(UUID tableId, String tableName, String columnName)
	{
		this.tableId = tableId;
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public UUID getTableId()
	{return tableId;}

	public String getTableName()
	{return tableName;}

	public String getColumnName()
	{return columnName;}

	public String getDisplayPath()
	{
		StringBuilder pathString = new StringBuilder();

		Connection3 connection = AppWindow.getInstance()
			.getMongoDbApp()
			.getConnections()
			.findById(tableId);
		// Without a matching connection even the table and column names are dropped and empty text
		// is returned.
		if(connection == null)
		{
			return "";
		}
		pathString.append(connection.getName());
		String sep = " > ";
		// Example: connection "Local", table "orders" and a null column give "Local > orders".
		if(tableName == null) return pathString.toString();
		pathString.append(sep).append(tableName);
		if(columnName == null) return pathString.toString();
		pathString.append(sep).append(columnName);

		return pathString.toString();
	}

	public StyledString getStyledDisplayPath()
	{
		StyledString pathString = new StyledString();

		Connection3 connection = AppWindow.getInstance()
			.getMongoDbApp()
			.getConnections()
			.findById(tableId);
		if(connection == null)
		{
			return new StyledString("");
		}
		pathString.append(connection.getName());
		String sep = " > ";
		if(tableName == null) return pathString;
		// Unlike getDisplayPath, the names pass through ConnectionConfig formatting for this
		// connection, so the styled text can differ from the plain path.
		pathString.append(sep).append(
			ConnectionConfig.formatTableName(connection,tableName));
		if(columnName == null) return pathString;
		pathString.append(sep).append(
			ConnectionConfig.formatColumnName(
				connection,tableName,columnName));

		return pathString;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof FieldPath)) return false;
		else
		{
			FieldPath cfo = (FieldPath)obj;
			return tableId.equals(cfo.tableId)
					&& Objects.equals(tableName, cfo.tableName)
					&& Objects.equals(columnName, cfo.columnName);
		}
	}

}
