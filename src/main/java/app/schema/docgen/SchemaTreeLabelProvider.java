/*
 * Tree label provider that shows node names truncated by SchemaDetailPanel and chooses an icon for
 * each node.
 */
package app.schema.docgen;

import javafx.util.Pair;

import org.eclipse.swt.graphics.Image;

import app.docs.ui.tabs.SchemaDetailPanel;
import app.scheme.analysis.FieldNode;
import t3.schema.model.TypeNode;
import app.utils.docsview.TypeImageLabelProvider;
import app.utils.document.FieldType;

class SchemaTreeLabelProvider extends TypeImageLabelProvider {
    final ResultPage view;

    SchemaTreeLabelProvider(ResultPage view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        // Null elements give an empty string; others use their toString, truncated.
        return element != null? SchemaDetailPanel.truncateName(element.toString()) : "";
    }

    @Override
    public Image getImage(Object obj) {
        // FieldNodes with a source pair get a collection icon chosen by server permissions,
        // FieldNodes without one get no icon, and TypeNodes use their own field type's icon.
        if (obj instanceof FieldNode) {
            FieldNode field = (FieldNode)obj;
            if (field.hasSourcePair()) {
                Pair<String, String> sourcePair = field.getSourcePair();
                Boolean readable = view.serverAllowsRead(sourcePair.getKey(), sourcePair.getValue());
                // Boolean.TRUE.equals treats a null answer as false, so an unknown read permission
                // falls through to the write check.
                if (Boolean.TRUE.equals(readable))
                    return typeImage(FieldType.TIMESERIES_COLLECTION);
                else {
                    Boolean writable = view.serverAllowsWrite(sourcePair.getKey(), sourcePair.getValue());
                    // Neither readable nor writable, or both answers null, gives the plain
                    // COLLECTION icon.
                    if (Boolean.TRUE.equals(writable))
                        return typeImage(FieldType.CLUSTERED_COLLECTION);
                    else
                        return typeImage(FieldType.COLLECTION);
                }
            } else
                return null;
        } else if (obj instanceof TypeNode) {
            TypeNode type = (TypeNode)obj;
            return typeImage(type.getFieldType());
        } else
            return null;
    }
}
