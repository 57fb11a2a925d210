package t3.utils.ascii.element;

import app.utils.TextUtils;
import t3.utils.explain.StorageTarget;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseStorage;
import t3.utils.plan.diagram.ascii.AsciiBoxBuilder;
import t3.utils.ascii.AsciiCanvas;
import t3.utils.iotarget.CollectionIOTarget;
import t3.utils.iotarget.IndexIOTarget;

/*
 * Text document frame representing a data source.
 */
public class AsciiStorageBox extends BaseStorage implements AsciiBoxBuilder {

    /**
     * Creates a storage box object.
     */
    public AsciiStorageBox(Area parent) {
        super(parent);
    }

    @Override
    public void setStorage(StorageTarget storage) {
        super.setStorage(storage);

        // Row 0 holds the type icon, row 1 the type name and row 2 the display name added by
        // layout.
        addTextBox(iconFor(getStorage())).setOffsetY(0);
        addLabel(getStorage().getType()).setOffsetY(1);
    }

    /*
     * Adds the display name label, truncated to four characters less than
     * maxLabelLength, and enlarges the box by maxLabelCount.
     */
    public void layout(int maxLabelCount, int maxLabelLength) {
        // The display name is truncated to maxLabelLength - 4 characters before the box grows by
        // maxLabelCount.
        addLabel(TextUtils.truncate(getStorage().getDisplayName(), maxLabelLength - 4)).setOffsetY(2);
        enlarge(maxLabelCount);
    }

    @Override
    public void setWidth(int newWidth) {
        // Every width change re-centres the child labels, so they stay centred after the stage box
        // widens.
        super.setWidth(newWidth);

        centerChildren();
    }

    @Override
    public void draw(Canvas c) {
        drawStorage((AsciiCanvas) c);
    }

    /*
     * Determines the icon used to represent the storage type.
     */
    private static String iconFor(StorageTarget storage) {
        // Only collection and index targets have icons; any other storage type throws.
        if (storage instanceof CollectionIOTarget) {
            return "{}";
        } else if (storage instanceof IndexIOTarget) {
            return "≡≡";
        } else {
            throw new IllegalArgumentException(String.format("no icon for %s", storage.getClass().getSimpleName()));
        }
    }
}
