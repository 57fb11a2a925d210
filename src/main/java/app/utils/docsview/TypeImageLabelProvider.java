/*
 * Base for column label providers that show field types, giving each FieldType its image from the
 * shared TypeImageRegistry.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

public abstract class TypeImageLabelProvider extends ColumnLabelProvider {

    public static Image typeImage(FieldType ft) {
        return TypeImageRegistry.getInstance( ).getImage( ft );
    }

}
