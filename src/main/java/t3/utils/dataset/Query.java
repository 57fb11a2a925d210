package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a link based on a custom SQL query.
 *
 */
public class Query extends Dataset
{
	private String query;

	public Query(String name, String query)
	{
		super(name);
		this.query = query;
	}

	public String getQuery()
	{
		return query;
	}

	/**
	 * The same as {@link #getQuery()}: the SQL text of the query.
	 */
	public String getSqlText()
	{
		return getQuery();
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	@Override
	Map toMap()
	{
		final Map map = new HashMap<>();
		map.put(TYPE_KEY, CUSTOM_SQL_QUERY);
		map.put("name", getName());
		map.put("query", query);
		return map;
	}

	/**
	 * Creates a query object from a query part. The key of the query data must match
	 * the key used by {@link #toMap()} to build the query part.
	 * 
	 * @param data
	 *            The data to decode
	 */
	static Query restoreCustomSql(Map data)
	{
		// The keys must match those written by toMap. The type entry is not read here because
		// Dataset.fromMap has already dispatched on it.
		return new Query((String) data.get("name"), (String) data.get("query"));
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Query query1 = (Query) o;
		return new EqualsBuilder().append(getName(), query1.getName()).append(getQuery(), query1.getQuery())
				.isEquals();
	}

	@Override
	public int hashCode()
	{
		// This uses the same two fields as equals, so equal queries always hash alike.
		return new HashCodeBuilder(17, 37).append(getName()).append(getQuery()).toHashCode();
	}
}
