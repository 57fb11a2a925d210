package t3.utils.export.fieldtree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * In the filter box, Escape clears the filter and Arrow Down moves the focus into the field tree.
 */
class FilterBoxKeyListener extends KeyAdapter
{
    final AbstractFieldTreePanel owner;

    FilterBoxKeyListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void keyPressed( KeyEvent e )
    {
        // Any other key is left to the text box, so typing still edits the filter.
        if ( e.keyCode == SWT.ESC )
        {
            owner.clearFilter();
        }
        else if ( e.keyCode == SWT.ARROW_DOWN )
        {
            // Only the focus moves; the filter text stays as typed.
            owner.fieldTree.getTree().setFocus();
        }
    }
}
