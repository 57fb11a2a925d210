/*
 * Base content provider keeping the root nodes in a synchronized list. getItems returns that same
 * list, so callers share it and see each other's changes.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class TreeContentProviderBase implements ITreeContentProvider {
    protected final List rootNodes = Collections.synchronizedList(new ArrayList<>());

    public List getItems() {
        return rootNodes;
    }
}
