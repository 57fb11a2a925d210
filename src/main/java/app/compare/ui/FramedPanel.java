/*
 * Draws a dashed, dark-gray rounded frame inside the panel's scaled margin and centers the
 * caller's content vertically between two empty labels that absorb spare height. Callers fill the
 * centered composite through applyToContent. The color setters pass each color on to the three
 * children, so the whole panel shows one color.
 */
package app.compare.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class FramedPanel extends Composite {

    private final Label topLabel;
    private final Composite contentArea;
    private final Label bottomLabel;

    public FramedPanel(Composite parent) {
        super(parent, SWT.NONE);

        setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        // The panel is repainted by first filling it with the GC's background color and then
        // drawing the frame, so an old frame never shows through after a resize.
        addPaintListener(e -> {
            Point size = getSize();
            int margin = UiThread.scale(3);

            e.gc.setLineStyle(SWT.LINE_DASH);
            e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            e.gc.fillRectangle(0, 0, size.x, size.y);
            // At a scale where margin is 3, a 200x100 panel gets a frame at (3,3) measuring
            // 193x93, with corner arcs of 6.
            e.gc.drawRoundRectangle(margin, margin, size.x - 2*margin - 1, size.y - 2*margin - 1, 2*margin, 2*margin);
        });

        // Gives the top label, the content and the bottom label 10-unit margins and 20-unit
        // vertical spacing.
        setLayout(LayoutFactory.singleColumn().spacing(-1, 20).margins(10, 10).build());

        // top label for heigth
        topLabel = new Label(this, SWT.NONE);
        topLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        // content to apply
        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayout(LayoutFactory.singleColumn().spacing(-1, 20).build());
        contentArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        // bottom label for heigth
        bottomLabel = new Label(this, SWT.NONE);
        bottomLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    }

    /**
     * contentArea is private, so this is the only way to add widgets to it. They are laid out in
     * one column with 20-unit spacing.
     */
    public void applyToContent(Consumer<Composite> applier) {
        applier.accept(contentArea);
    }

    /**
     * Without forwarding, the labels and the content area would keep their default colors against
     * the panel's new color.
     */
    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        topLabel.setBackground(color);
        contentArea.setBackground(color);
        bottomLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        topLabel.setForeground(color);
        contentArea.setForeground(color);
        bottomLabel.setForeground(color);
    }

}
