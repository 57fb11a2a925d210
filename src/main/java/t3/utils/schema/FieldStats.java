/*
 * Per-field counters keyed by field type and by the parent's field type.
 */
package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

public class FieldStats {

	public final Map countsByType = new HashMap();

	public final Map countsByParentType = new HashMap();
}
