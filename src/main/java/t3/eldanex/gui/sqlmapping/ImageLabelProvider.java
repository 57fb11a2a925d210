/*
 * Shows the one image given at construction on every row, whatever the element; the text comes
 * from ColumnLabelProvider's default.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class ImageLabelProvider extends ColumnLabelProvider {
    final MigrationTabView owner;
    final Image image;

    ImageLabelProvider(MigrationTabView owner, Image image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public Image getImage(Object element) {
        return image;
    }

}
