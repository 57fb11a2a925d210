package app.mongo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved form of a top-values statistic: the most frequent values with their counts, and the
 * number of values counted.
 */
public class TopValues extends StatisticData {
	public List topValues = new ArrayList();
	/**
	 * The number of values counted, not the size of topValues.
	 */
	public long count;
}
