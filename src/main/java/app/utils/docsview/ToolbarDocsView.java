package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;

/**
 * A view with a tool bar on top and a content area below it. Subclasses add their tool items and
 * build the content; with createContents false the subclass builds it itself after its own fields
 * are set.
 */
public abstract class ToolbarDocsView extends Composite {
    protected ToolBar toolBar;
    protected Composite contentArea;

    protected ToolbarDocsView(Composite parent, boolean createContents) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.fillDefaults().create());
        toolBar = WidgetFactory.TOOL_BAR.create(this);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        addToolItems();
        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        if (createContents) {
            createContents();
        }
    }

    /** Builds the content in {@link #contentArea}. */
    protected abstract void createContents();

    /** Adds the tool items; this view has none of its own. */
    protected void addToolItems() {
    }
}
