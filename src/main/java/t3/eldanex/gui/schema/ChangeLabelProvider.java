package t3.eldanex.gui.schema;

import t3.eldanex.gui.fieldtree.FieldNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import app.utils.docsview.TypeImageLabelProvider;
import app.utils.document.FieldType;

class ChangeLabelProvider extends TypeImageLabelProvider {
	final ReschemaEditor editor;

	ChangeLabelProvider(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public String getText(Object element) {
		if (element instanceof SchemaRoot) {
			return "";
		} else if (element instanceof FieldNode) {
			FieldNode node = (FieldNode)element;
			FieldType t = node.getTargetType();
			// An UNKNOWN target type means the field keeps its current type.
			if (t.equals(FieldType.UNKNOWN)) {
				return "No change";
			} else {
				
				return "Change to " + t.getDescription();
			}
		} else {
			return "Integer (auto-generated)";
		}
	}
}
