package app.utils.gui;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * A checkbox tree viewer over an existing tree widget, such as one made by WidgetFactory.
 */
public class CustomCheckboxTreeViewer extends CheckboxTreeViewer
{
    public CustomCheckboxTreeViewer( Tree tree )
    {
        // JFace expects the tree to have been created with SWT.CHECK.
        super( tree );
    }
}
