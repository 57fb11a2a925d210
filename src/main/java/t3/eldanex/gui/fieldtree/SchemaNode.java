package t3.eldanex.gui.fieldtree;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base class for a node in a schema tree node.
 * Contains common members for all elements.
 */
public abstract class SchemaNode extends SchemaTreeNode {

	private static final int VERSION = 1; 
	
	private NodeType type;
	private String name;
	
	/**
	 * Constructor for a new schema tree node
	 * @param type the internal type of the node, used for serialization purposes
	 * @param name the user-friendly name of the node
	 */
	public SchemaNode(NodeType type, String name) {
		this.type = type;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getPath() {
		if (parent == null) return name;
		// Root paths are "", so top-level children get no leading dot. For example, "b" under "a"
		// gives "a.b".
		return (Strings.isNullOrEmpty(getParent().getPath())?"":(getParent().getPath() + ".")) + name;
	}
	
	@Override
	protected void setRoot(SchemaRoot r) {
		super.setRoot(r);
	}
	
	public void rename(String name) {
		this.name = name;
	}

	/** Renames the node (array elements are keyed by their position). */
	public void setKey(String key) {
		rename(key);
	}

	public void setFieldName(String name) {
		rename(name);
	}

	public String getFieldName() {
		return name;
	}
	
	/**
	 * Converts this node to a list of suitable descriptors to be used in the pipeline
	 */
	public abstract List toDescriptors();
	
	protected abstract SchemaNode copy();
	
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;
		SchemaNode other = (SchemaNode)o;
		// Equality uses the class and path only. Renaming or moving a node changes its hash, which
		// breaks lookups while it sits in a hash set.
		return Objects.equals(getPath(), other.getPath());
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(getPath());
	}

	
	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("version", VERSION);
		map.put("type", type.name());
		map.put("name", name);
		return map;
	}
	
	
	public static SchemaNode deserialize(Map map) {
		final String name = (String) map.get("name");
		NodeType type;
		// A map without "version" holds the NodeType constant itself. A versioned map holds its
		// name.
		if (!map.containsKey("version")) {
			type = (NodeType) map.get("type");
		} else {
			type = NodeType.valueOf((String) map.get("type"));
		}

                if (type == NodeType.CONCRETE_FIELD)
                        return FieldNode.deserializeField(name, map);
                // Every type other than CONCRETE_FIELD is read as a foreign key.
                return ForeignKeyNode.deserializeForeignKey(name, map);
	}
	
	
}
