/*
 * Mutable pair of a field name and an optional type, where equality and hashing look only at the
 * name.
 */
package t3.utils.docsview.tableview;

import app.utils.document.FieldType;

/**
 * <p>Defines field name and its data type.</p>
 */
public class FieldNameType {
	private String name;
	private FieldType type;
	
	public FieldNameType(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public FieldNameType(String name) {
		this(name, null);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public FieldType getType() {
		return type;
	}
	
	public void setType(FieldType type) {
		this.type = type;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FieldNameType that = (FieldNameType) o;

		// The type is ignored, so two instances with the same name and different types are equal,
		// and a HashSet keeps only one of them; two null names are also equal.
		return name != null ? name.equals(that.name) : that.name == null;

	}

	@Override
	public int hashCode() {
		// Null names all hash to 0, matching equals.
		return name != null ? name.hashCode() : 0;
	}
}
