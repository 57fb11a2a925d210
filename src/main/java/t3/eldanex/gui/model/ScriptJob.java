/*
 * Holds a script job as an id plus an ordered list of job units, and converts it to and from a
 * versioned map whose units are written by JobUnit.toMap. copy rebuilds a job by writing it to
 * that map and reading it back, and copyWithNewIds then gives the result fresh ids.
 * registerConverters sets XStream field and type aliases, so stored XML that uses those names maps
 * onto these classes and fields.
 */
package t3.eldanex.gui.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.ContainerKey;
import t3.utils.export.ExportContainer;

public class ScriptJob {
	// Field names are looked up by name in registerConverters
	UUID XN;
	/**
	 * Raw list expected to hold JobUnit objects, since getUnits, toMap and regenerateIds treat
	 * every element as one.
	 */
	private List XO;
	/**
	 * Written by toMap. The map constructor reads any version above 1 as holding a text job id.
	 */
	private static final int VERSION = 2;

	public ScriptJob(UUID jobId) {
		this.XO = new ArrayList();
		this.XN = jobId;
	}

	/**
	 * The map must contain an "intelliShellScriptJobUnits" list, because the loop reads it without
	 * a null check. Each entry is rebuilt by JobUnit.fromMap.
	 */
	public ScriptJob(Map map) {
		this.XO = new ArrayList();
		// A jobId with no version key is read as version 1, as JobUnit.fromMap reads its units. A
		// version of 0 or lower, or no jobId at all, gives a random id.
		if (map.containsKey("jobId") && map.get("version") != null && (int) map.get("version") > 1)
			this.XN = UUID.fromString((String) map.get("jobId"));
		else if (map.containsKey("jobId") && (map.get("version") == null || (int) map.get("version") == 1))
			this.XN = (UUID) map.get("jobId");
		else
			this.XN = UUID.randomUUID();

		for (Map unit : (List<Map>) map.get("intelliShellScriptJobUnits")) {
			XO.add(JobUnit.fromMap(unit));
		}
	}

	public UUID getJobId() {
		return XN;
	}

	public void setUnits(List units) {
		// Stores the given list itself, so later changes made by the caller show up in the job.
		this.XO = units;
	}

	public List<JobUnit> getUnits() {
		// Returns the live list, so edits to it change the job.
		return XO;
	}

	public Map toMap() {
		final int version = VERSION;
		Map result = new HashMap<>();
		result.put("version", version);
		result.put("jobId", XN.toString());
		// Units are written in list order, and the map constructor reads them back in that order.
		result.put("intelliShellScriptJobUnits", ((List<JobUnit>) XO).stream().map(JobUnit::toMap).collect(Collectors.toList()));
		return result;
	}

	public ScriptJob copy() {
		// Going through toMap and the map constructor keeps the job id and every unit id, because
		// both are written as text and parsed back.
		return new ScriptJob(this.toMap());
	}

	public ScriptJob copyWithNewIds() {
		// The copy gets a new job id and new unit ids, and this job's ids stay unchanged.
		final ScriptJob result = this.copy();
		result.regenerateIds();
		return result;
	}

	public void regenerateIds() {
		XN = UUID.randomUUID();
		// Only the ids change; unit numbers, scripts, sources and targets are kept.
		for (JobUnit unit : (List<JobUnit>) XO)
			unit.regenerateUnitId();
	}

	// Registers the XStream field and type aliases of the job model
	public static void registerConverters(XStream xStream) {
		// Each field is looked up with getDeclaredField, so renaming a field throws
		// NoSuchFieldException here rather than quietly leaving that field unaliased.
		try {
			xStream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("XN").getName());
			xStream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("XO").getName());
			xStream.aliasField("Jb", JobUnit.class, JobUnit.class.getDeclaredField("XP").getName());
			xStream.aliasField("fJ", JobUnit.class, JobUnit.class.getDeclaredField("Ir").getName());
			xStream.aliasField("Jc", JobUnit.class, JobUnit.class.getDeclaredField("XQ").getName());
			xStream.aliasField("Jd", JobUnit.class, JobUnit.class.getDeclaredField("XR").getName());
			xStream.aliasField("Je", JobUnit.class, JobUnit.class.getDeclaredField("XS").getName());
			xStream.aliasField("IA", JobUnit.class, JobUnit.class.getDeclaredField("Xt").getName());
			xStream.aliasField("Jf", JobUnit.class, JobUnit.class.getDeclaredField("XT").getName());
			xStream.aliasField("Jg", JobUnit.class, JobUnit.class.getDeclaredField("XU").getName());
			xStream.aliasField("Jh", JobUnit.class, JobUnit.class.getDeclaredField("XV").getName());
			// JobUnit and PathDescriptor share the alias for their source field, which works
			// because XStream field aliases apply per class.
			xStream.aliasField("IA", PathDescriptor.class, PathDescriptor.class.getDeclaredField("Xt").getName());
			xStream.aliasField("Ji", UnitTabItem.class, UnitTabItem.class.getDeclaredField("XW").getName());
			xStream.aliasField("Gb", UnitTabItem.class, UnitTabItem.class.getDeclaredField("UE").getName());
			xStream.aliasField("Jj", UnitTabItem.class, UnitTabItem.class.getDeclaredField("XX").getName());
			xStream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("XY").getName());
			xStream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("XZ").getName());
			xStream.aliasField("Jm", TargetState.class, TargetState.class.getDeclaredField("Ya").getName());
			xStream.aliasField("Jn", TargetState.class, TargetState.class.getDeclaredField("Yb").getName());
			xStream.aliasField("bsa", ContainerKey.class, ContainerKey.class.getDeclaredField("awl").getName());
			xStream.aliasField("boa", ContainerKey.class, ContainerKey.class.getDeclaredField("bQd").getName());
			// These strings are class names in data already stored. Changing one stops that data
			// from being read into the current class.
			xStream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.b", JobUnit.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.d", UnitTabItem.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
			xStream.aliasType("t3.eldanex.gui.h.a.b.f", TargetState.class);
			xStream.aliasType("t3.utils.export.u", ExportContainer.class);
			xStream.aliasType("t3.utils.export.w", ContainerKey.class);
		} catch (NoSuchFieldException e) {
			// A missing field is only logged, and the aliases after the failing call are not
			// registered.
			Logger.error(e, "Field not found");
		}
	}
}
