package t3.eldanex.gui.schema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.swt.UiThread;

/**
 * Keeps a tri-state map for each tree element and spreads changes down to descendants and up to
 * ancestors.
 */
public class CheckboxStateManager {
	
	private final CheckboxTreeViewer viewer;
	private final Consumer<Map<Object, CheckState>> onChange;
	private final Map<Object, CheckState> states = new LinkedHashMap<>();
	
	/**
	 * With no callback, change notifications are dropped.
	 */
	public CheckboxStateManager(CheckboxTreeViewer viewer) {
		this(viewer, (x) -> {});
	}

	public CheckboxStateManager(CheckboxTreeViewer viewer, Consumer<Map<Object, CheckState>> onChange) {
		super();
		this.onChange = onChange;
		this.viewer = viewer;
	}
	
	/**
	 * Records only CHECKED or UNCHECKED and does not touch the tree or the listener.
	 */
	public CheckState putState(Object element, boolean checked) {
		CheckState state = checked ? CheckState.CHECKED : CheckState.UNCHECKED;
		states.put(element, state);
		return state;
	}
	
	public void notifyChanged() {
		onChange.accept(states);
	}
	
	public void setState(Object element, boolean checked) {
		
		// Store the checkbox state
		CheckState state = putState(element, checked);
		
		applyState(element, state);
	}

	/**
	 * Does nothing if the element has no live tree item.
	 */
	public void applyState(Object element, CheckState state) {
		// Find the tree item
		TreeItem item = (TreeItem)viewer.testFindItem(element);
		if (UiThread.isDisposed(item)) {
			return;
		}
		
		boolean isChecked = state.equals(CheckState.CHECKED);

		// Set the target element to the new state
		viewer.setSubtreeChecked(element, isChecked);
		
		// Apply the state to all children of the target element
		Stack<TreeItem> queue = new Stack<>();
		// Depth-first walk over the existing subtree. replace() changes only elements that are
		// already tracked, so untracked children stay absent from the map.
		queue.add(item);
		
		while (!queue.isEmpty()) {
			TreeItem child = queue.pop();

			if (UiThread.isDisposed(child)) {
				continue;
			}
			
			// Add the children of the child to the queue
			List<TreeItem> childItems = List.of(child.getItems());
			if (!childItems.isEmpty()) {
				queue.addAll(childItems);
			}
			
			// Set the state of the child
			child.setGrayed(false);
			states.replace(child.getData(), state);
		}
		
		// Apply the necessary state to all parents of the target element
		queue.push(item.getParentItem());
		
		while (!queue.isEmpty()) {
			TreeItem parent = queue.pop();

			if (UiThread.isDisposed(parent)) {
				continue;
			}
			
			// Determine the state based on the contributions
			// of all children of the parent element
			int checkedCount = 0;
			int partialCount = 0;
			
			// Untracked children count as unchecked.
			for (TreeItem child : parent.getItems()) {
				CheckState cstate = states.get(child.getData());
				if (cstate == CheckState.CHECKED) {
					checkedCount++;
				} else if (cstate == CheckState.PARTIALLY_CHECKED) {
					partialCount++;
				}
			}
			
			Object data = parent.getData();
			
			// A parent with no children also ends up here and becomes unchecked.
			if (checkedCount + partialCount == 0) {
				// All children are unchecked - this parent should be unchecked
				viewer.setChecked(data, false);
				viewer.setGrayed(data, false);
				states.replace(data, CheckState.UNCHECKED);				
				
			} else if (checkedCount == parent.getItems().length && partialCount == 0) {
				// All children are checked - this parent should be checked
				viewer.setChecked(data, true);
				viewer.setGrayed(data, false);
				states.replace(data, CheckState.CHECKED);
				
			} else {
				// Some children are checked and some are unchecked - this parent
				// should be shown as partially checked
				viewer.setChecked(data, true);
				viewer.setGrayed(data, true);
				states.replace(data, CheckState.PARTIALLY_CHECKED);				
			}
			
			// Apply this same logic to the parent of the parent
			if (parent.getParentItem() != null) {
				queue.push(parent.getParentItem());
			}
		}
		
		// Force a redraw of the tree
		viewer.getTree().redraw();
		
		// Listeners get the live map, not a copy.
		notifyChanged();
	}
	
	
	/**
	 * Re-applies the stored states to the viewer, for example after the tree is rebuilt.
	 */
	public void refreshAll() {
		for (Object element : states.keySet()) {
			refreshItem(element);
		}
	}
	
	public void refreshItem(Object element) {
		// Throws a NullPointerException in the switch if the element is untracked.
		CheckState state = states.get(element);
		
		switch (state) {
		case CHECKED: {
			viewer.setChecked(element, true);
			viewer.setGrayed(element, false);
			break;
		}
			
		case PARTIALLY_CHECKED: {
			viewer.setChecked(element, true);
			viewer.setGrayed(element, true);
			break;
		}
			
		case UNCHECKED: {
			viewer.setChecked(element, false);
			viewer.setGrayed(element, false);
			break;
		}
		}
	}
}
