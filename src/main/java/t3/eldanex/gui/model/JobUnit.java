/*
 * Holds one export unit of a script job: the source node and its connection id, a path descriptor
 * built from that source, a script, a script target and a target file path. Both constructors and
 * setSource keep the connection id and the descriptor in step with the source node. toMap and
 * fromMap turn a unit into a version-2 map and back. fromMap also reads older maps, which hold the
 * id and source as objects rather than as text and a nested map. export expands a work path and
 * passes the result to the registered listeners as text.
 */
package t3.eldanex.gui.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.docexport.PathUtils;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ExportSourceType;

public class JobUnit {
	// Field names are looked up by name in ScriptJob.registerConverters
	UUID XP;
	UUID Ir;
	String XQ;
	String XR;
	PathDescriptor XS;
	ExportNode Xt;
	ScriptTarget XT;

	private List XU = new ArrayList();
	private Integer XV;

	/**
	 * Used by fromMap. The source must not be null, because its connection id is read at once.
	 */
	private JobUnit(UUID unitId, String script, String targetFilePath, ExportNode source, Integer unitNumber, ScriptTarget target) {
		this.XP = unitId;
		this.Ir = source.getConnectionId();
		this.XQ = script;
		this.XR = targetFilePath;
		this.Xt = source;
		this.XV = unitNumber;
		this.XT = target;
		setFormatter(new PathDescriptor(source));
	}

	/**
	 * Script, target path, target and unit number stay null until they are set, so toMap needs a
	 * target set first.
	 */
	private JobUnit(UUID unitId, ExportNode source) {
		this.XP = unitId;
		this.Ir = source.getConnectionId();
		this.Xt = source;
		setFormatter(new PathDescriptor(source));
	}

	public static JobUnit create(UUID jobId, ExportNode source) {
		// A null id is replaced by a random one, so every unit made here has an id.
		jobId = null != jobId ? jobId : UUID.randomUUID();
		return new JobUnit(jobId, source);
	}

	public UUID getUnitId() {
		return XP;
	}

	public void setFormatter(PathDescriptor formatter) {
		this.XS = formatter;
	}

	public Integer getUnitNumber() {
		return XV;
	}

	public void setUnitNumber(Integer unitNumber) {
		this.XV = unitNumber;
	}

	public PathDescriptor getFormatter() {
		return XS;
	}

	public UUID getSourceId() {
		return Ir;
	}

	public void setSourceId(UUID sourceId) {
		this.Ir = sourceId;
	}

	public String getScript() {
		return XQ;
	}

	public void setScript(String script) {
		this.XQ = script;
	}

	public ExportNode getSource() {
		return Xt;
	}

	public void setSource(ExportNode source) {
		this.Xt = source;
		// Replacing the source also refreshes the connection id and builds a new descriptor, so
		// describe output and labels follow the new source.
		this.Ir = source.getConnectionId();
		setFormatter(new PathDescriptor(source));
	}

	public String getTargetFilePath() {
		return XR;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.XR = targetFilePath;
	}

	/**
	 * A unit counts as having a source only when the node exists and is enabled.
	 */
	public boolean hasSource() {
		return null != Xt && Xt.isEnabled();
	}

	public ScriptTarget getTarget() {
		return XT;
	}

	public void setTarget(ScriptTarget target) {
		this.XT = target;
		// The target path text is overwritten with the target's description, so the two agree
		// after this call.
		XR = target.describe();
	}

	public String describe() {
		// The connection is looked up by source id, and a missing one is shown as a placeholder.
		// The target must be set, because it is described without a null check.
		final Connection3 c3 = ConnectionManager2.getInstance().getConnection(getSourceId());
		final StringBuilder sb = new StringBuilder();
		sb.append("Source connection (MongoDB):\n\t")
				.append(null != c3 ? c3.getDisplayName() : "<Connection not found>");
		sb.append("\nTarget File path:\n\t ").append(getTarget().describe());
		return sb.toString();
	}

	public String getFileExtension() {
		return ".txt";
	}

	public void regenerateUnitId() {
		this.XP = UUID.randomUUID();
	}

	public void addListener(Consumer<String> consumer) {
		XU.add(consumer);
	}

	public Path export(Path workPath) {
		// Expands the given path, reports the expanded path to each listener as a string, and
		// returns it. Nothing is written here.
		Path exportPath = workPath;
		exportPath = PathUtils.expandPath(exportPath);
		notifyListeners(exportPath);
		return exportPath;
	}

	public void notifyListeners(Path path) {
		// Listeners run synchronously, in the order they were added.
		XU.forEach(consumer -> ((Consumer) consumer).accept(path.toString()));
	}

	public Map toMap() {
		// Version 2 marks the layout where the unit id is text and the source is its own map.
		// fromMap checks this key to choose how to read both.
		int version = 2;
		Map result = new HashMap();
		result.put("version", version);
		result.put("unitId", XP.toString());
		result.put("script", XQ);
		result.put("targetFilePath", XR);
		result.put("source", Xt.toMap());
		result.put("unitNumber", XV);
		result.put("intelliShellScriptTarget", XT.toMap());
		return result;
	}

	public static JobUnit fromMap(Map map) {
		// For example, a map with version 2 has its unitId text parsed. A map with no version key
		// must hold a UUID object under unitId.
		UUID unitId = null != map.get("version") && (int) map.get("version") > 1 ?
				UUID.fromString((String) map.get("unitId")) :
				(UUID) map.get("unitId");
		String script = (String) map.get("script");
		String targetFilePath = (String) map.get("targetFilePath");
		ExportNode source;
		if (null != map.get("version") && (int) map.get("version") > 1) {
			Map sourceMap = (Map)map.get("source");
			// The source map's "type" entry must name an ExportSourceType constant, or valueOf
			// throws IllegalArgumentException.
			source = ConnectionSource.fromMap(ExportSourceType.valueOf((String) sourceMap.get("type")), sourceMap);
		} else {
			source = (ExportNode) map.get("source");
		}
		Integer unitNumber = (Integer) map.get("unitNumber");
		// The target map must be present, since ScriptTarget.fromMap reads from it directly.
		ScriptTarget target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));
		return new JobUnit(unitId, script, targetFilePath, source, unitNumber, target);
	}
}
