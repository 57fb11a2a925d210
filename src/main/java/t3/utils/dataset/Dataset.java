package t3.utils.dataset;

import java.util.Map;

public abstract class Dataset
{
	static final String TYPE_KEY = "DATASET_TYPE";
	static final String FULL_TABLE = "FULL_TABLE";
	static final String CUSTOM_SQL_QUERY = "CUSTOM_SQL_QUERY";
	static final String NO_DATA_DATASET="NO_DATA_DATASET";

	private String name;

	public Dataset(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	abstract Map toMap();
	/**
	 * Reads a dataset (full table, custom SQL query or no-data dataset) from the given
	 * map.
	 *
	 * @param map The map to get the data from
	 * @return The dataset built from the map content
	 */
	static Dataset fromMap(final Map map)
	{
		final String type = (String) map.get(Dataset.TYPE_KEY);
		// A map without a type entry is read as a full table dataset.
		if (type == null)
			return TableDataset.fromMap(map);
		switch (type)
		{
		case Dataset.FULL_TABLE: return TableDataset.fromMap(map);
		case Dataset.CUSTOM_SQL_QUERY: return Query.restoreCustomSql(map);
		case Dataset.NO_DATA_DATASET: return Placeholder.fromMap(map);
		// Any other type value is rejected rather than mapped to a default dataset.
		default:
			throw new UnsupportedOperationException();
		}
	}
}
