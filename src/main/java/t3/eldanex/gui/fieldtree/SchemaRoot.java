/*
 * Heads the schema tree for one collection and holds top-level SchemaNode children. Its operations
 * are its children's descriptors joined in child order, and its children's own subtrees are
 * expanded recursively. fromDocument adds one subtree per top-level document field through
 * buildFromDocument. deserializeRoot rebuilds the children from the "childrenList" that toMap
 * writes. Equality and hashing look only at the collection info.
 */
package t3.eldanex.gui.fieldtree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.schema.CollectionInfo;
import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * Class representing the base node of a schema. It always belongs to a specific collection.
 */
public class SchemaRoot extends SchemaTreeNode {

	protected CollectionInfo collectionInfo;

	public SchemaRoot(CollectionInfo ci) {
		collectionInfo = ci;
		// Because the root points to itself, the inherited getCollectionInfo works here, and
		// insertChild hands this root to every added subtree.
		root = this;
	}
	
	@Override
	public CollectionInfo getCollectionInfo() {
		return collectionInfo;
	}
	
	@Override
	public String getName() {
		return collectionInfo.getName();
	}
	
	@Override
	public StyledString getStyledName() {
		return collectionInfo.getStyledName();
	}
	
	@Override
	public String getSourceField() {
		return "";
	}
	
	@Override
	public String getPath() {
		// An empty path makes SchemaNode.getPath leave out the prefix, so a top-level child named
		// "a" has the path "a" and not ".a".
		return "";
	}
	
	public SchemaRoot copy() {
		SchemaRoot ret = new SchemaRoot(collectionInfo.copy());
		// Each child is copied and added through addChild, which sets the copy's root and parent
		// to the new root.
		for (SchemaNode c : children) ret.addChild(c.copy());
		return ret;
	}
	
	/**
	 * @return the operations that fill this target's documents, in the order they run
	 */
	public List<t3.eldanex.gui.operations.Operation> getOperations() {
		return toDescriptors();
	}

	/**
	 * @return a copy of this target for the editor's undo history
	 */
	public SchemaRoot toSnapshot() {
		return copy();
	}

	public List toDescriptors() {
		List descriptors = new ArrayList();
		for (SchemaNode child : children) descriptors.addAll(child.toDescriptors());
		return descriptors;
	}
	
	public static SchemaRoot fromDocument(CollectionInfo ci, Map typeData, Document2 completeData) {
		SchemaRoot root = new SchemaRoot(ci);
		for (DocumentField rootField : completeData.getFields()) {
			root.buildFromDocument(typeData, rootField);
		}
		return root;
	}
	
	public SchemaNode findByPath(String path) {
		// pop takes nodes from the head and addAll puts them at the tail, so the search is
		// breadth-first and the shallowest match wins; the result is null when no node matches.
		Deque<SchemaNode> fields = new ArrayDeque<>(getChildren());
		while (!fields.isEmpty()) {
			final SchemaNode current = fields.pop();
			if (current.getPath().equals(path)) return current;
			fields.addAll(current.getChildren());
		}
		return null;
	}
	
	public static SchemaRoot deserializeRoot(CollectionInfo ci, Map map) {
		SchemaRoot root = new SchemaRoot(ci);
		for (Object child : (List) map.get("childrenList")) {
			root.addChild(SchemaNode.deserialize((Map) child));
		}
		return root;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;
		SchemaRoot other = (SchemaRoot)o;
		// Children are ignored, so two roots for equal collection info compare equal even when
		// their fields differ.
		return Objects.equals(collectionInfo, other.collectionInfo);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(collectionInfo);
	}
	
}
