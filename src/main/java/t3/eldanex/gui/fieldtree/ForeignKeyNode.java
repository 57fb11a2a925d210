/*
 * Models a link from the node's own collection to a target collection, tagged FOREIGN_KEY so that
 * SchemaNode.deserialize routes it back here. It turns into exactly one
 * InsertRelationshipOperation. toMap writes the target's map and the automaticIncremental flag,
 * and deserializeForeignKey reads those two keys back.
 */
package t3.eldanex.gui.fieldtree;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.operations.InsertRelationshipOperation;
import t3.eldanex.gui.schema.CollectionInfo;

/**
 * Schema node for a foreign key relationship
 */
public class ForeignKeyNode extends SchemaNode {

	private CollectionInfo targetCollectionInfo;
	private boolean automaticIncremental;
	
	public ForeignKeyNode(String name, CollectionInfo ci) {
		// Without an explicit flag, automaticIncremental defaults to true.
		this(name, ci, true);
	}
	
	public ForeignKeyNode(String name, CollectionInfo ci, boolean i) {
		super(NodeType.FOREIGN_KEY, name);
		targetCollectionInfo = ci;
		automaticIncremental = i;
	}
	
	@Override
	public String getSourceField() {
		return "Auto-generated foreign key";
	}

	@Override
	public List toDescriptors() {
		// The source collection comes from the tree's root, so the node must already be attached
		// through addChild before this is called.
		return Collections.singletonList(new InsertRelationshipOperation(getName(), getCollectionInfo(), targetCollectionInfo, automaticIncremental));
	}

	@Override
	protected SchemaNode copy() {
		return new ForeignKeyNode(getName(), targetCollectionInfo.copy(), automaticIncremental);
	}
	
	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("targetCollectionInfo", targetCollectionInfo.toMap());
		map.put("automaticIncremental", automaticIncremental);
		return map;
	}
	
	public static ForeignKeyNode deserializeForeignKey(String name, Map map) {
		CollectionInfo targetC = CollectionInfo.fromMap((Map) map.get("targetCollectionInfo"));
		// Unboxing fails with a NullPointerException if the map lacks "automaticIncremental".
		boolean automaticIncremental = (boolean) map.get("automaticIncremental");
		
		return new ForeignKeyNode(name, targetC, automaticIncremental);
	}
	
}
