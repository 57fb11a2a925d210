package t3.eldanex.gui.fieldtree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.operations.AddFieldOperation;
import t3.eldanex.gui.operations.ChangeFieldTypeOperation;
import app.utils.document.FieldType;

/**
 * Node that refers to a concrete field
 */
public class FieldNode extends SchemaNode {

	private static final int VERSION = 1; 
	
	private FieldType fieldType;
	private String sourceField;
	
	private boolean array = false;
	private Object fallbackValue;
	private boolean unwindEntry = false;
	
	public FieldNode(String name) {
		this(name, FieldType.UNKNOWN, null);
	}
	
	public FieldNode(String name, FieldType type, String sourceField) {
		super(NodeType.CONCRETE_FIELD, name);
		this.sourceField = sourceField;
		fieldType = type;
	}
	
	public FieldType getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(FieldType type) {
		fieldType = type;
	}

	public Object getFallbackValue() {
		return fallbackValue;
	}

	public void setFallbackValue(Object fallbackValue) {
		this.fallbackValue = fallbackValue;
	}
	
	@Override
	protected void setRoot(SchemaRoot r) {
		super.setRoot(r);
	}
	
	public void setArray(boolean isArray) {
		this.array = isArray;
	}

	public void setUnwindEntry(boolean unwindEntry) {
		this.unwindEntry = unwindEntry;
	}
	
	public boolean isUnwindEntry() {
		return unwindEntry;
	}
	
	@Override
	public String getSourceField() {
		// empty string if no source field is selected
		return Strings.isNullOrEmpty(sourceField)?"":sourceField;
	}
	
	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}
	
	@Override
	public boolean isArray() {
		return array;
	}
	
	public FieldNode deepCopy() {
		FieldNode copy = new FieldNode(getName());
		copy.fieldType = fieldType;
		copy.sourceField = sourceField;
		// The root reference is shared. Copied children get it through addChild.
		copy.root = root;
		copy.array = array;
		copy.setFallbackValue(fallbackValue);
		copy.setUnwindEntry(unwindEntry);
		for (SchemaNode c : children) copy.addChild(c.copy());
		return copy;
	}
	
	/**
	 * Resetting the type to UNKNOWN means toDescriptors emits no type change for the new source.
	 */
	public void setSourceFieldUntyped(String sourceField) {
		setSourceField(sourceField);
		fieldType = FieldType.UNKNOWN;
	}
	
	@Override
	public List toDescriptors() {
		List ret = new ArrayList();
		// A null source creates a new field of fieldType, and any other source copies from that
		// path. A parent must be set, because its path is used.
		if (sourceField == null) ret.add(new AddFieldOperation(getCollectionInfo(), getName(), parent.getPath(), fieldType));
		else {
			AddFieldOperation newField = new AddFieldOperation(getCollectionInfo(), getName(), parent.getPath(), sourceField);
			if (unwindEntry) newField.setAttachSource(true);
			ret.add(newField);
		}
			
		// generate field change if we're changing the type
		if (fieldType != FieldType.UNKNOWN) {
			ret.add(new ChangeFieldTypeOperation(getCollectionInfo(), getPath(), fieldType, fallbackValue));
		}
		
		// Children come after this node's own descriptors, so the parent field is added before its
		// subfields.
		for (SchemaNode cf : children) ret.addAll(cf.toDescriptors());
		
		return ret;
	}
	
	@Override
	public Map toMap() {
		final Map map = super.toMap();
		// This overwrites the SchemaNode version under the same key.
		map.put("version", VERSION);
		map.put("name", getName());
		map.put("fieldType", fieldType.name());
		map.put("sourceField", sourceField);
		map.put("isArray", array);
		map.put("fallbackValue", fallbackValue);
		map.put("unwindEntry", unwindEntry);
		return map;
	}
	
	public static FieldNode deserializeField(String name, Map map) {
		FieldType fieldType;
		// An unversioned map holds the FieldType constant itself. A versioned map holds its name.
		if (!map.containsKey("version")) {
			fieldType = (FieldType) map.get("fieldType");
		} else {
			fieldType = FieldType.valueOf((String) map.get("fieldType"));
		}
		final String sourceField = (String) map.get("sourceField");
		// The unboxing casts throw NullPointerException if either key is absent, and toMap always
		// writes both.
		final boolean isArray = (boolean) map.get("isArray");
		final boolean unwindEntry = (boolean) map.get("unwindEntry");

		FieldNode n = new FieldNode(name, fieldType, sourceField);
		n.setArray(isArray);
		n.setUnwindEntry(unwindEntry);
		for (Object child : (List) map.get("childrenList")) {
			n.addChild(SchemaNode.deserialize((Map) child));
		}
		n.setFallbackValue((Object) map.get("fallbackValue"));
		
		return n;
	}
	
	@Override
	public SchemaNode copy() {
		return deepCopy();
	}
	

}
