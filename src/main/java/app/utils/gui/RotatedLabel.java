package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;

/** A label whose text is drawn turned by an angle (e.g. -90 for a vertical side tab). */
public class RotatedLabel extends Composite {

    public RotatedLabel(Composite parent, String text, float angle) {
        super(parent, SWT.DOUBLE_BUFFERED);
        addPaintListener(e -> {
            Rectangle area = getClientArea();
            Point extent = e.gc.textExtent(text);
            Transform transform = new Transform(e.display);
            try {
                transform.translate(area.width / 2f, area.height / 2f);
                transform.rotate(angle);
                transform.translate(-extent.x / 2f, -extent.y / 2f);
                e.gc.setTransform(transform);
                e.gc.setForeground(getForeground());
                e.gc.drawText(text, 0, 0, true);
                e.gc.setTransform(null);
            } finally {
                transform.dispose();
            }
        });
    }
}
