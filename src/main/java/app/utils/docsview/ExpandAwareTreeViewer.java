/*
 * Extends a JFace tree viewer so that expanding or collapsing a document, object or array node is
 * reported both to a callback object and to the owning DocumentViewStack, which records the
 * field's expansion state. After the superclass handles the event, on Windows the viewer probes
 * the Alt key through a reflective method held by the host. If Alt is down, it expands or
 * collapses the whole subtree and records that as well.
 */
package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

class ExpandAwareTreeViewer extends TreeViewer {
    
    /**
     * Receives typed expand and collapse notifications before the tree itself changes.
     */
    final DocsViewCallbacks expandHandler;
    
    final DocumentViewStack host;
    
    ExpandAwareTreeViewer(DocumentViewStack host, Tree tree, DocsViewCallbacks expandHandler) {
        super(tree);
        this.host = host;
        this.expandHandler = expandHandler;
    }
    
    @Override
    protected void handleTreeExpand(TreeEvent event) {
        // Only the three container types are reported; other item data passes straight to the
        // superclass.
        if (event.item instanceof TreeItem) {
            TreeItem item = (TreeItem) event.item;
            if (item.getData() instanceof Document2) {
                // The callback runs before the superclass builds the child items for this
                // expansion.
                expandHandler.onNodeExpanded((Document2) item.getData(), this);
                host.fieldExpanded((DocumentField) item.getData());
            } else if (item.getData() instanceof ObjectField) {
                expandHandler.onNodeExpanded((ObjectField) item.getData(), this);
                host.fieldExpanded((DocumentField) item.getData());
            } else if (item.getData() instanceof ArrayField) {
                expandHandler.onNodeExpanded((ArrayField) item.getData(), this);
                host.fieldExpanded((DocumentField) item.getData());
            }
        }
        // Lets the viewer do its normal expansion before any Alt-driven subtree expansion.
        super.handleTreeExpand(event);

        // On Windows, Alt while expanding expands the whole subtree
        if (OperatingSystem.isWindows() && host.expandAllSupported && null != host.setInputStateMethod) {
            try {
                Event event1 = new Event();
                // Invoked with a blank Event, which the method is expected to fill so that its
                // stateMask reflects the modifier keys held right now; any reflection failure is
                // logged and the subtree step is skipped.
                host.setInputStateMethod.invoke(host.treeWidget, event1, -1);
                if ((event1.stateMask & SWT.ALT) != 0) {
                    // Expands every level below the item, then records the item as expanded.
                    host.treeViewer.expandToLevel(event.item.getData(), AbstractTreeViewer.ALL_LEVELS);
                    host.fieldExpanded((DocumentField) event.item.getData());
                }
            }
            catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                Logger.error(e,"Failed to call setInputState on a Widget to expand all tree items");
            }
        }
    }

    @Override
    protected void handleTreeCollapse(TreeEvent event) {
        if (event.item instanceof TreeItem) {
            TreeItem item = (TreeItem) event.item;
            // Collapse is recorded only for nodes with a parent, so a top-level document never has
            // its expanded flag cleared here.
            if (item.getData() instanceof Document2) {
                expandHandler.onNodeCollapsed((Document2) item.getData(), this);
                if (((Document2) item.getData()).getParent() != null)
                    host.setFieldExpanded((DocumentField) item.getData(), false);
            } else if (item.getData() instanceof ObjectField) {
                expandHandler.onNodeCollapsed((ObjectField) item.getData(), this);
                if (((ObjectField) item.getData()).getParent() != null)
                    host.setFieldExpanded((DocumentField) item.getData(), false);
            } else if (item.getData() instanceof ArrayField) {
                expandHandler.onNodeCollapsed((ArrayField) item.getData(), this);
                if (((ArrayField) item.getData()).getParent() != null)
                    host.setFieldExpanded((DocumentField) item.getData(), false);
            }
        }
        super.handleTreeCollapse(event);
        
        // On Windows, Alt while collapsing collapses the whole subtree
        if (OperatingSystem.isWindows() && host.expandAllSupported && null != host.setInputStateMethod) {
            try {
                Event event1 = new Event();
                host.setInputStateMethod.invoke(host.treeWidget, event1, -1);
                if ((event1.stateMask & SWT.ALT) != 0) {
                    // Mirrors the expand path: collapses all levels below the item before
                    // recording it as collapsed.
                    host.treeViewer.collapseToLevel(event.item.getData(), AbstractTreeViewer.ALL_LEVELS);
                    host.setFieldExpanded((DocumentField) event.item.getData(), false);
                }
            }
            catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                Logger.error(e,"Failed to call setInputState on a Widget to expand all tree items");
            }
        }
    }
}
