/*
 * Statistic data holding one untyped map of counts, initially empty.
 */
package app.mongo.model;

import java.util.HashMap;
import java.util.Map;

public class TypeCounts extends StatisticData {
	public Map typeCounts = new HashMap();
}
