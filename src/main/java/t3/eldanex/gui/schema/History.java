/*
 * Undo and redo history of arbitrary states, with index pointing at the current state. push drops
 * any redo states past the index, evicts the oldest state once a positive limit is reached (the
 * default of -1 means unbounded), appends the new state and runs onPush. undo and redo move the
 * index and pass the newly current state to their callback.
 */
package t3.eldanex.gui.schema;

import java.util.LinkedList;
import java.util.function.Consumer;

public class History {
	LinkedList items;
	int index;
	int limit;
	
	Consumer onUndo;
	Consumer onRedo;
	Runnable onPush;
	
	public History(
			Consumer onUndo, 
			Consumer onRedo,
			Runnable onPush) {
		this (onUndo, onRedo, onPush, -1);
	}
	
	public History(
			Consumer onUndo, 
			Consumer onRedo,
			Runnable onPush,
			int limit) {
		this.items = new LinkedList<>();
		this.onUndo = onUndo;
		this.onRedo = onRedo;
		this.onPush = onPush;
		this.limit = limit;
		this.index = -1;
	}
	
	public Object current() {
		if (items.isEmpty()) {
			return null;
		} else {
			return items.get(index);
		}
	}
	
	public void undo() {
		if (index - 1 >= 0) {
			index--;
			onUndo.accept(current());
		}
	}
	
	public void redo() {
		if (index + 1 < items.size()) {
			index++;
			onRedo.accept(current());
		}
	}
	
	public void push(Object item) {
		if (index < items.size() - 1) {
			// Clear all redo items
			items.subList(index + 1, items.size()).clear();
		}
		
		// For example, with limit 3, items [a,b,c] and index 2, pushing d removes a and leaves
		// [b,c,d] with index still 2.
		if (limit > 0 && items.size() >= limit) {
			// Remove the head
			items.removeFirst();
			index--;
		}
		
		items.add(item);
		index++;
		
		onPush.run();
	}
	
	public boolean canUndo() {
		return index - 1 >= 0;
	}
	
	public boolean canRedo() {
		return index + 1 < items.size();
	}

	public void clear2() {
		this.index = -1;
		items.clear();
	}

	/**
	 * Drops every state (a new source makes them stale); calls no callback.
	 */
	public void reset() {
		clear2();
	}

	public LinkedList getItems() {
		return items;
	}
}
