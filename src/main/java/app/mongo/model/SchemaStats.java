/*
 * Statistic data made of four untyped maps and one list. The constructor creates fieldCounts, so
 * all five start empty.
 */
package app.mongo.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemaStats extends StatisticData {
	public Map fieldCounts = null;
	public Map fieldTypes = new HashMap();
	public Map fieldValues = new HashMap();
	public Map fieldRanges = new HashMap();
	public List fieldList = new ArrayList();
	
	public SchemaStats() {
		fieldCounts = new HashMap();
	}
	
}
