/*
 * Adds an untyped fields map to a typed summary; the map starts empty.
 */
package app.mongo.model;

import java.util.HashMap;
import java.util.Map;

public class FieldMap extends TypedSummary {
	public Map fields;
	
	public FieldMap() {
		this.fields = new HashMap();
	}
}
