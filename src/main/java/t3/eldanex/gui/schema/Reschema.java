/*
 * A schema made of an id and an ordered list of schema units. It converts to and from a plain map
 * whose "id" key holds a UUID and whose "units" key holds a list of unit maps. copy is a round
 * trip through that map, so the copy keeps the same id, while copyWithNewId and regenerateId give
 * it a fresh random id. describe renders a bounded text summary.
 */
package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class Reschema {
	
	private UUID id;
	private List units;

	public Reschema() {
		this.id = UUID.randomUUID();
		this.units = new ArrayList<SchemaUnit>();
	}

	public Reschema(UUID schemaId, List units) {
		this.id = schemaId;
		// The given list is stored as is, so later changes to it show up in this schema.
		this.units = units;
	}

	public Reschema(Map obj) {
		if (obj.containsKey("id")) {
			// The id must already be a UUID object; a string here makes the cast fail.
			this.id = (UUID)obj.get("id");
		} else {
			this.id = UUID.randomUUID();
		}
		// A map without "units" yields null here, and the loop below then throws
		// NullPointerException.
		List<Map<String, Object>> unitsList = (List)obj.get("units");

		this.units = new ArrayList<>();

		for (Map<String, Object> m : unitsList) {
			this.units.add(SchemaUnit.fromMap(m));
		}
	}

	public UUID getId() {
		return id;
	}

	public void addUnit(SchemaUnit unit) {
		units.add(unit);
	}

	public void removeUnit(SchemaUnit unit) {
		units.remove(unit);
	}

	public List getUnits() {
		return units;
	}

	public void setUnits(List units) {
		this.units = units;
	}

	public Map toMap() {
		Map ms = new HashMap();
		ms.put("id", id);

		List<Map<String, Object>> unitsList = new ArrayList<>();

		for (Object o : units) {
			unitsList.add(((SchemaUnit)o).toMap());
		}

		ms.put("units", unitsList);
		return ms;
	}

	public Reschema copy() {
		return new Reschema(toMap());
	}
	
	public Reschema copyWithNewId() {
		Reschema schemaCopy = copy();
		schemaCopy.id = UUID.randomUUID();
		return schemaCopy;
	}
	
	public void regenerateId() {
		this.id = UUID.randomUUID();
	}
	
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("Reschema\n");
		
		// At most 10 units and 3 targets per unit are described. For example, 12 units print 10
		// and then "And 2 more units".
		int count = Math.min(units.size(), 10);
		        		
		for (int i = 0; i < count; i++) {
			SchemaUnit unit = (SchemaUnit)units.get(i);

			sb.append(String.format("\nUnit %d:\n", i + 1));
			sb.append("Source:\n\t").append(unit.getSource().describe());
			
			int tcount = Math.min(unit.getTargets().size(), 3);
			
			sb.append("\nTargets:\n");
			sb.append(
				unit.getTargets().keySet()
					.stream()
					.limit(tcount)
					.map(x -> String.format("\t%s\n", x.describe()))
					.collect(Collectors.joining())
			);
			
			if(unit.getTargets().size() > tcount) {
				sb.append(String.format("\tAnd %d more targets\n", unit.getTargets().size() - tcount));
			}
		}

		if(units.size() > count) {
			sb.append(String.format("\tAnd %d more units\n", units.size() - count));
		}
		
		return sb.toString();
	}
}
