package t3.eldanex.gui.fieldtree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.schema.CollectionInfo;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.gui.schema.model.SchemaElement;

/**
 * Base class of a node in a schema tree
 */
public abstract class SchemaTreeNode implements SchemaElement {
	
	protected SchemaRoot root;
	protected SchemaTreeNode parent;
	protected List<SchemaNode> children = new ArrayList<>();
	
	/**
	 * Resolved through the root, so this works only while the node is attached to a tree.
	 */
	public CollectionInfo getCollectionInfo() {
		return root.getCollectionInfo();
	}
	
	/**
	 * @return the root node of the tree this node is a part of
	 */
	public SchemaRoot getRoot() {
		return root;
	}
	
	/**
	 * Assign a new root to this and all child nodes
	 */
	protected void setRoot(SchemaRoot r) {
		root = r;
		for (SchemaNode n : children) n.setRoot(r);
	}
	
	public SchemaTreeNode getParent() {
		return parent;
	}
	
	/**
	 * @return the user-friendly name of this node
	 */
	public abstract String getName();
	
	/**
	 * @return a user-friendly name of this node with styling for the viewer
	 */
	public StyledString getStyledName() {
		return new StyledString(getName());
	}
	
	/**
	 * @return the source field name (or label) that corresponds to this node
	 */
	public abstract String getSourceField();

	/**
	 * @return the source field path of this node, as the Reschema editor names it
	 */
	public String getSourcePath() {
		return getSourceField();
	}
	
	/**
	 * @return true if the node contains any children
	 */
	public boolean hasChildren() {
		return !children.isEmpty();
	}
	
	/**
	 * @return a list of all the children of this node
	 */
	public List<SchemaNode> getChildren() {
		return children;
	}
	
	/**
	 * @return the dot-separated path of the field from the root
	 */
	public abstract String getPath();
	
	/**
	 * @return true if the element is unwinded from an array
	 */
	public boolean isArray() {
		return false;
	}
	
	/**
	 * Inserts a child node at the specified index.
	 * @param n the node to insert
	 * @param index the index in the list of children. If negative, the item will be appended
	 */
	public void insertChild(SchemaNode n, int index) {
		// A negative index appends. An index above the current size throws
		// IndexOutOfBoundsException.
		if (index >= 0) children.add(index, n);
		else children.add(n);
		// setRoot recurses, so the inserted node's whole subtree now points at this tree's root.
		n.setRoot(root);
		n.parent = this;
		Deque<SchemaNode> stack = new ArrayDeque<>(n.getChildren());
		while (!stack.isEmpty()) {
			final SchemaNode cn = stack.pop();
		}
	}
	
	public void addChild(SchemaNode n) {
		insertChild(n, -1);
	}
	
	/**
	 * The removed subtree gets a null root, so calling getCollectionInfo on it afterwards throws.
	 */
	public void removeChild(SchemaNode n) {
		children.remove(n);
		n.setRoot(null);
		n.parent = null;
	}
	
	public void clearChildren() {
		for (SchemaNode n : children) {
			n.setRoot(null);
			n.parent = null;
		}
		children.clear();
	}
	
	/**
	 * Adds a node built from the source field (and its children) below this node.
	 */
	public FieldNode addFromSource(Map typeData, DocumentField sourceField) {
		return buildFromDocument(typeData, sourceField);
	}

	public FieldNode buildFromDocument(Map typeData, DocumentField rootField) {
		FieldNode ret = null;
		Deque<DocumentField> fieldStack = new ArrayDeque<>();
		Deque<SchemaTreeNode> parentStack = new ArrayDeque<>();
		// add() appends and pop() takes from the head, so both deques work as queues and fields
		// are built breadth-first. The two deques stay in lockstep: each queued field is paired
		// with the node it must be attached under.
		fieldStack.add(rootField); parentStack.add(this);
		
		while (!fieldStack.isEmpty()) {
			final DocumentField current = fieldStack.pop();
			final SchemaTreeNode lastParent = parentStack.pop();
			
			boolean hasObject = false, hasArray = false;
			// With no type data for a path, both flags stay false and the node is not marked as an
			// array.
			final Map types = (Map) typeData.get(current.getFullPath());
			// Finding OBJECT ends the scan, because OBJECT alone decides the outcome. ARRAY only
			// matters when no OBJECT type is present.
			if (types != null) for (Map.Entry type : (Set<Map.Entry>) types.entrySet()) {
				if (((FieldType) type.getKey()).equals(FieldType.OBJECT)) {
					hasObject = true; break;
				} else if (((FieldType) type.getKey()).equals(FieldType.ARRAY)) hasArray = true;
			}
			
			FieldNode newNode = new FieldNode(current.getName());
			newNode.setSourceField(current.getFullPath());
			lastParent.addChild(newNode);
			
			for (DocumentField c : current.getChildren()) {
				fieldStack.add(c); 
				parentStack.add(newNode);
			}
			// The first node built belongs to rootField, so the subtree's top node is returned.
			if (ret == null) ret = newNode;
			// check if the object contains arrays but no objects - if this is true, this element is an intermediary unwinded array
			
			if (hasArray && !hasObject) newNode.setArray(true);
		}

		return ret;
	}
	
	public Map toMap() {
		Map m = new HashMap<>();
		
		List list = new ArrayList();
		// recursive call to all children
		for (SchemaNode n: children) list.add(n.toMap());
		// Every deserialize method reads the children back from this key.
		m.put("childrenList", list);
		
		return m;
	}
	
}
