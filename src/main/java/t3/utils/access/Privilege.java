/*
 * Pairs a Resource selector with a list of items, and copies itself through copyInto.
 */
package t3.utils.access;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class Privilege implements Cloneable {
	protected Resource selector;
	protected java.util.List items = new ArrayList<Object>();

	/**
	 * The default selector is a namespace with an empty database and an empty collection.
	 */
	public Privilege() {
		selector = Resource.ofNamespace("", "");
	}

	public Privilege(Resource res) {
		this.selector = res;
	}

	public Resource getSelector() { return selector; }
	public void setSelector(Resource selector) { this.selector = selector; }

	public java.util.List getItems() { return items; }
	/**
	 * Stores the given list as is, without copying it.
	 */
	public void setItems(java.util.List items) { this.items = items;  }

	@Override
	public Object clone() throws CloneNotSupportedException {
		Privilege ret = new Privilege();
		this.copyInto(ret);
		return ret;
	}

	/**
	 * The selector is cloned and the items go into a new list, so the target can be changed
	 * independently; the item objects are shared.
	 */
	public void copyInto(Privilege target) {
		try {
			target.selector = (Resource)this.selector.clone();
		} catch (CloneNotSupportedException e) {
		}
		target.items = new ArrayList<Object>(items);
	}

	public static Image getIcon() {
		return IconManager.getIcon(IconKey.Privilege);
	}
}
