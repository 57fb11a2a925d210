/*
 * Builds the view for a storage target. setStorage registers its input, then stacks an icon and a
 * type caption. addNameColumn appends the display name, cut to fit, below them. columnOffset
 * carries the running Y between these calls.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.GC;

import app.utils.TextUtils;
import t3.utils.explain.StorageTarget;
import t3.utils.iotarget.CollectionIOTarget;
import t3.utils.iotarget.IndexIOTarget;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseStorage;
import t3.utils.explain.view.base.FramedNode;
import t3.utils.explain.view.diagram.PlanVisitor;

public class TableNodeView extends BaseStorage implements FramedNode {
    /**
     * Next child's top: 0, then below the icon, below the type caption and below the name.
     */
    int columnOffset = 0;

    public TableNodeView(Area parent) {
        super(parent);
    }

    @Override
    public void paint(GC gc)
    {
        paintNode(gc);
    }

    @Override
    public void setStorage(StorageTarget value) {
        super.setStorage(value);

        addInput(value.getInput());

        // Only collection and index targets have icons; other types throw here.
        IconLabel iconLabel = addSection(iconPathFor(getStorage()));
        iconLabel.setOffsetY(columnOffset);
        columnOffset += iconLabel.getHeight();

        PlainTextLabel tk = addCaption(getStorage().getType());
        tk.setOffsetY(columnOffset);
        columnOffset += tk.getHeight();
    }

    public void addNameColumn(int count, int charWidth) {
        // Must follow setStorage. The name is cut to charWidth / getCharWidth() - 4 characters, so
        // 160 and 8 give 16.
        PlainTextLabel tk = addCaption(TextUtils.truncate(getStorage().getDisplayName(), charWidth/getCharWidth()-4));
        tk.setOffsetY(columnOffset);
        columnOffset += tk.getHeight();
        advance(count);
    }

    @Override
    public void setWidth(int value) {
        // Runs the inherited layoutContent after every width change.
        super.setWidth(value);
        layoutContent();
    }

    @Override
    public void paint(Canvas canvas) {
        accept((PlanVisitor)canvas);
    }

    /**
     * Storage types other than these two throw.
     */
    private static String iconPathFor(StorageTarget storage)
    {
        if (storage instanceof CollectionIOTarget) return "t3/explain/icons/table.png";
        if (storage instanceof IndexIOTarget) return "t3/explain/icons/index.png";

        throw new IllegalArgumentException(String.format("no icon for %s", storage.getClass().getSimpleName()));
    }
}
