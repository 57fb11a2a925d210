/*
 * Builds a padded panel: a body holding an outer area with a bordered title row (a label) above a
 * bordered tool row (a toolbar), plus an optional expanded area created on first request. The
 * constructor lays out these widgets, then calls the subclass hooks in a fixed order: getTitle for
 * the label text, then buildContent, then buildToolbar. Spacing and margins change when the host
 * is Linux. Both rows repaint a themed border on every paint event.
 */
package t3.eldanex.gui.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.AppWindow;
import app.utils.OperatingSystem;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public abstract class TitledPanel extends Composite  {

    private Composite body;
    private Composite expandedArea;

    /** A reference to the AppWindow */
    protected AppWindow appWindow;
    /**
     * Held by reference: setWidths stores the caller's array without copying, so later changes to
     * it show through getWidths; null until set.
     */
    int[] widths;

    final Composite outerArea;
    final Composite titleArea;
    final Composite toolArea;

    final Label titleLabel;
    final ToolBar toolBar;

    protected StackLayout stackLayout;

    /**
     * The hooks run while this constructor is still executing, so subclass overrides see these
     * widgets but not the subclass's own field initializers, which have not run yet.
     */
    TitledPanel(Composite parent, int style, AppWindow appWindow) {

        super(parent, style);

        this.appWindow = appWindow;

        this.setLayout(LayoutFactory.fillDefaults().margins(5, 0).create());
        this.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        body = new Composite(this, SWT.NONE);
        body.setLayout(LayoutFactory.fillDefaults().margins(5, 0).create());
        body.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        outerArea = new Composite(body, SWT.NONE);
        outerArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        outerArea.setLayout(LayoutFactory.fillDefaults().create());

        titleArea = new Composite(outerArea, SWT.NONE);
        titleArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        titleArea.setLayout(LayoutFactory.fillDefaults().spacing(8,
                OperatingSystem.isLinux() ? 8 : 5).extendedMargins(OperatingSystem.isLinux() ? 5 : 0, 0, 5, 5).create());

        titleArea.addPaintListener(event -> UiThread.drawBorder(event.gc, titleArea,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, false));

        titleLabel = new Label(titleArea, SWT.NONE);
        titleLabel.setText(getTitle());
        titleLabel.setBackground(outerArea.getBackground());
        titleLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        toolArea = new Composite(outerArea, SWT.NONE);
        toolArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        toolArea.setLayout(LayoutFactory.fillDefaults().margins(8, 0).extendedMargins(8, 0, 0, OperatingSystem.isLinux() ? 2 : 5).create());

        toolArea.addPaintListener(event -> UiThread.drawBorder(event.gc, toolArea,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, true, false, false));

        toolBar = WidgetFactory.TOOL_BAR.create(toolArea);
        toolBar.setBackground(toolArea.getBackground());

        // buildContent runs before buildToolbar, and toolBar already exists for both; an expanded
        // area requested here joins body after outerArea in its child order.
        buildContent();
        buildToolbar();

    }

    public abstract String getTitle();
    public abstract void buildContent();
    public abstract void buildToolbar();

    /**
     * Created on the first call and reused after, so repeated calls return the same composite; it
     * grabs spare space in both directions within body.
     */
    public Composite getExpandedArea() {
        if (expandedArea == null) {
            expandedArea = new Composite(body, SWT.NONE);
            expandedArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        }
        return expandedArea;
    }

    public Composite getBody() {
        return body;
    }

    public Composite getTitleArea() {
        return titleArea;
    }

    public Composite getToolArea() {
        return toolArea;
    }

    public int[] getWidths() {
        return widths;
    }

    public void setWidths(int[] widths) {
        this.widths = widths;
    }

    int getAreaHeight() {

        return outerArea.getClientArea().height;

    }

    /**
     * The constructor does not call this, so a caller must invoke it; spacing is 10 on non-Linux
     * hosts and 6 on Linux.
     */
    public void applyToolBarSpacing() {
        UiThread.setItemSpacing(toolBar, !OperatingSystem.isLinux() ? 10 : 6, false);
    }

}
