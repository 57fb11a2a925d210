package t3.utils.export.sql;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.ValidatedText;

class ButtonTraverseListener extends ValidatedText {
    final ExportPage page;

    ButtonTraverseListener(ExportPage page,
                           Composite parent,
                           String tooltip,
                           int style
    ) {
        super(parent, tooltip, style);
        this.page = page;
    }

    @Override
    public void onTraverse(TraverseEvent e) {
        // Traversal only proceeds when no error is present: any error is cleared, the page
        // proceeds, the default traversal is cancelled and focus moves to the page's focus target.
        if (!findError().isPresent()) {
            clearError();
            page.proceed();
            e.doit = false;
            page.focusTarget.setFocus();
        }
    }
}
