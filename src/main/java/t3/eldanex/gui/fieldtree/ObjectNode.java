package t3.eldanex.gui.fieldtree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.operations.UnwindOperation;
import t3.eldanex.gui.schema.CollectionInfo;

/**
 * Object node represents a new field group
 */
public class ObjectNode extends SchemaRoot {
	
	private String groupName;
	private boolean keepPrefixSegment;
	
	public ObjectNode(CollectionInfo ci) {
		super(ci);
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public boolean isKeepPrefixSegment() {
		return keepPrefixSegment;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public void setKeepPrefixSegment(boolean keepPrefixSegment) {
		this.keepPrefixSegment = keepPrefixSegment;
	}
	
	@Override
	public List toDescriptors() {
		List childDescriptors = new ArrayList();
		// collect child descriptors
		for (SchemaNode child : children) {
			childDescriptors.addAll(child.toDescriptors());
		}
		// if a group name is set, wrap the child descriptors in a single group
		if (groupName != null) {
			return Collections.singletonList(new UnwindOperation(getCollectionInfo(), groupName, childDescriptors));	
		}
		return childDescriptors;
	}
	
	public ObjectNode copyGroup() {
		ObjectNode ret = new ObjectNode(collectionInfo.copy());
		for (SchemaNode child : children) ret.addChild(child.copy());
		ret.setGroupName(groupName);
		ret.setKeepPrefixSegment(keepPrefixSegment);
		return ret;
	}
	
	/**
	 * The group name and the prefix flag come from the caller, not from the map.
	 */
	public static ObjectNode deserializeGroup(CollectionInfo ci, Map map, String groupName, boolean keepPrefixSegment) {
		ObjectNode n = new ObjectNode(ci);
		
		for (Object child : (List) map.get("childrenList")) {
			n.addChild(SchemaNode.deserialize((Map) child));
		}
		
		n.setGroupName(groupName);
		n.setKeepPrefixSegment(keepPrefixSegment);
		return n;
	}
	
	/**
	 * Removes a source prefix from every field that starts with the specified prefix. Ignores fields that aren't matching the prefix.
	 * @param prefix the prefix to match
	 */
	public void stripSourcePrefix(String prefix) {
		final Deque<SchemaNode> stack = new ArrayDeque<>(getChildren());
		while (!stack.isEmpty()) {
			final SchemaNode current = stack.pop();
			// match
			if ((current instanceof FieldNode) && current.getSourceField().startsWith(prefix)) {
				final String[] entries = current.getSourceField().split("\\.");
				final String[] prefixes = prefix.split("\\.");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < entries.length; i++) {
					// chop unneeded prefixes
					if (i < prefixes.length) continue;
					else if (i ==  prefixes.length && keepPrefixSegment) continue;
					else {
						// append to new path
						if (sb.length() > 0) sb.append('.');
						sb.append(entries[i]);
					}

				}
				((FieldNode) current).setSourceField(sb.toString());
				((FieldNode) current).setUnwindEntry(true);
			}
			// Children of every node are visited, whether or not that node matched.
			stack.addAll(current.getChildren());
		}
	}
	
	@Override
	public SchemaRoot copy() {
		return copyGroup();
	}
	
}
