package t3.utils.dataset;

import java.util.List;

import app.veltavio.QualifiedTableName;

/**
 * A finder is an object that searches for possible datasets that match a dataset from
 * another data source.
 *
 */
public interface DatasetFinder
{
	/**
	 * This overload starts from an existing dataset. The overload below starts from a table name
	 * instead.
	 */
	List find(Dataset dataset);
	List find(QualifiedTableName table);
}
