package t3.utils.export.fieldtree;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keyboard moves change the tree's selection, so the toolbar is brought up to date after each key.
 */
class FieldTreeKeyListener extends KeyAdapter
{
    final AbstractFieldTreePanel owner;

    FieldTreeKeyListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void keyReleased( KeyEvent e )
    {
        // Runs on release, after the key has moved the selection.
        owner.refreshToolbar();
    }
}
