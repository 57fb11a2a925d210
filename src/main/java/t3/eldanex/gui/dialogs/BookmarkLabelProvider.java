/*
 * Label provider for a QueryManagerTree's bookmark tree. It gives TreeNode elements their own name
 * and icon, and gives connection roots the dialog title font; every other element gets the default
 * from ColumnLabelProvider.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.TreeNode;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;

class BookmarkLabelProvider extends ColumnLabelProvider {
    final QueryManagerTree owner;

    BookmarkLabelProvider(QueryManagerTree treeparent) {
        super();
        owner = treeparent;
    }

    public String getText(Object obj) {
        if (obj instanceof TreeNode) {
            return ((TreeNode) obj).getName();
        }
        return super.getText(obj);
    }

    public Image getImage(Object obj) {
        if (obj instanceof TreeNode) {
            return IconManager.getIcon(((TreeNode) obj).getIcon());
        }
        return super.getImage(obj);
    }

    public Font getFont(Object obj) {
        // Only ConnectionRoot nodes get the title font, which sets them apart from the nodes under
        // them.
        if (obj instanceof ConnectionRoot) {
            return FontFactory.getFont(ThemeFont.DIALOG_TITLE_MAIN_FONT, UiThread.getDisplay());
        }
        return super.getFont(obj);
    }
}
