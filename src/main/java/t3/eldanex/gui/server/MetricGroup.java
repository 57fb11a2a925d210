/*
 * Tree node with a name, a key, an expanded flag that starts true, a leaf flag fixed at
 * construction, and a growable list of child nodes.
 */
package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.List;

class MetricGroup
{
	final String name, key;
	boolean expanded = true;
	final boolean leaf;
	final List<MetricGroup> children = new ArrayList<>();

	MetricGroup(String name, String key, boolean onlyLeaf)
	{
		this.name = name;
		this.key = key;
		this.leaf = onlyLeaf;
	}
}
