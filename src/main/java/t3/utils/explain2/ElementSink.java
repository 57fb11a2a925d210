package t3.utils.explain2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * A group that holds the top-level {@link Area} nodes
 */
public abstract class ElementSink extends PlanComponent
{
	private List<Area> children = new ArrayList<>();

	public void addChild(Area node)
	{
		this.children.add(node);
	}

	/**
	 * Return the maximum right edge of all elements
	 */
	public int getWidth()
	{
		return this.children.stream()
			.map(Area::getRight)
			.max(Integer::compareTo)
			.orElse(0);
	}

	public int getHeight()
	{
		return this.children.stream()
			.map(Area::getBottom)
			.max(Integer::compareTo)
			.orElse(0);

	}

	/**
	 * finishRendering runs even if rendering a node throws.
	 */
	public void accept (RendererBase renderer)
	{
		renderer.startRendering();
		try
		{
			for (Area childNode : this.children)
			{
				renderer.renderNode(childNode);
			}
		}
		finally
		{
			renderer.finishRendering();
		}
	}

	/**
	 * The last added node wins. Each node is hit-tested with a canvas the renderer creates for it.
	 */
	public Area hitTest (RendererBase renderer, int x, int y)
	{
		// check the children in the order as if they were rendered -
		// the last rendered child wins - so we call it first
		for (Area childNode : Lists.reverse(this.children))
		{
			Area result = childNode.hitTest(renderer, x, y);
			if(result != null)
			{
				return result;
			}
		}

		return null;
	}
}
