/*
 * Wraps an export container as a job unit's target, together with a validity state that starts out
 * valid. toMap stores the container, and stores the invalid path only when the target is invalid.
 * fromMap marks a target invalid whenever that path entry is present. Equality and hash use only
 * the container, so two targets that differ only in validity are equal.
 */
package t3.eldanex.gui.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportContainer;

public class ScriptTarget {
	// Field names are looked up by name in ScriptJob.registerConverters
	private ExportContainer XZ;
	private final TargetState XY;

	public ScriptTarget(ExportContainer container) {
		XY = TargetState.createDefault();
		this.XZ = container;
	}

	public ExportContainer getContainer() {
		return XZ;
	}

	public String getContainerType() {
		return XZ.getType();
	}

	public Map toMap() {
		Map result = new HashMap();
		result.put("container", XZ.toMap());
		if (!isValid())
			result.put("invalidPath", getInvalidPath());
		return result;
	}

	public static ScriptTarget fromMap(Map map) {
		ScriptTarget scriptTarget = new ScriptTarget(ExportContainer.fromMap((Map) map.get("container")));
		// A recorded empty path still counts as present here, because only a null entry keeps the
		// target valid.
		if (null != map.get("invalidPath")) {
			scriptTarget.setInvalidPath((String) map.get("invalidPath"));
			scriptTarget.setValid(false);
		}
		return scriptTarget;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ScriptTarget scriptTarget = (ScriptTarget) o;
		return Objects.equals(XZ, scriptTarget.XZ);
	}

	@Override
	public int hashCode() {
		return Objects.hash(XZ);
	}

	public String describe() {
		// The container's toString supplies the text shown in the viewer and copied into JobUnit's
		// target path.
		return XZ.toString();
	}

	public void setValid(boolean valid) {
		XY.setValid(valid);
	}

	public void setInvalidPath(String invalidPath) {
		XY.setInvalidPath(invalidPath);
	}

	public boolean isValid() {
		return XY.isValid();
	}

	public String getInvalidPath() {
		return XY.getInvalidPath();
	}
}
