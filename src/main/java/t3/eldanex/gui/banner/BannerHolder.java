/*
 * SWT composite placed inside a BannerPanel, with default grid data and a two-column layout that
 * has no spacing, margins or padding, so its child sits flush in its cell; it keeps a reference to
 * that panel.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class BannerHolder extends Composite {

    final BannerPanel panel;

    public BannerHolder(BannerPanel panel, Composite parent) {
        super(parent, SWT.NONE);
        this.panel = panel;

        this.setLayoutData(
            GridDataBuilder.create().build()
        );
        this.setLayout(
            LayoutFactory.create()
                .spacing(0, 0)
                .margins(0, 0, 0, 0)
                .padding(0, 0)
                .columns(2)
                .build()
        );
    }
}
