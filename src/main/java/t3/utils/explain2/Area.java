package t3.utils.explain2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A node of the plan diagram with a position, a size and child nodes
 */
public abstract class Area extends PlanComponent implements PlanElement
{
	private Area parent;

	private List<Area> children = new ArrayList<>();
	private int offsetX = 0;
	private int offsetY = 0;
	private int width = 0;
	private int height = 0;

	private Point location = null;
	private Annotation note = null;

	protected Area (Area parent)
	{
		this.parent = parent;
	}

	public Area getParent ()
	{
		return this.parent;
	}

	/**
	 * Moving the node to the end makes it painted last and hit-tested first. A node that was not a
	 * child is simply appended.
	 */
	public void bringToFront (Area node)
	{
		this.children.remove(node);
		this.children.add(node);
	}

	/**
	 * Returns the live list, so editing it changes both paint and hit-test order.
	 */
	public List<Area> getChildren ()
	{
		return this.children;
	}

	public int getOffsetX ()
	{
		return offsetX;
	}

	public void setOffsetX (int offsetX)
	{
		this.offsetX = offsetX;
	}

	public int getOffsetY ()
	{
		return offsetY;
	}

	public void setOffsetY (int offsetY)
	{
		this.offsetY = offsetY;
	}

	public int getWidth ()
	{
		return width;
	}

	public void setWidth (int width)
	{
		this.width = width;
	}

	public int getHeight ()
	{
		return height;
	}

	public void setHeight (int height)
	{
		this.height = height;
	}

	/**
	 * The right edge is in parent coordinates: offsetX 10 with width 30 gives 40.
	 */
	public int getRight()
	{
		return offsetX + width;
	}

	public int getBottom()
	{
		return offsetY + height;
	}

	public final void accept (RendererBase v)
	{
		this.visitSubtree(v.createCanvas(this));
	}

	private final void visitSubtree(Canvas canvas)
	{
		// call the callback on the element itself
		this.paint(canvas);

		for (Area childNode : children)
		{
			childNode.visitSubtree(canvas.forChild(childNode));
		}
	}

	protected abstract void paint(Canvas canvas);

	public final Area hitTest(RendererBase v, int x, int y)
	{
		return this.hitTestNode(v.createCanvas(this), x, y);
	}

	/**
	 * Only when no child claims the point does the node test itself. A ViewportException means the
	 * point lies outside this node.
	 */
	private final Area hitTestNode (Canvas canvas, int x, int y)
	{
		// check the children in the order as if they were rendered -
		// the last rendered child wins - so we call it first
		for (Area childNode : Lists.reverse(this.children))
		{
			Area result = childNode.hitTestNode(canvas.forChild(childNode), x, y);
			if(result != null)
			{
				// a child node was hit - no need to traverse further
				return result;
			}
		}

		try
		{
			// call the callback on the element itself
			return this.isHit(canvas, canvas.toLocalX(x), canvas.toLocalY(y)) ? this : null;
		}
		catch(ViewportException e)
		{
			// the hit x, y is outside of the element
			return null;
		}
	}

	/**
	 * Fits the size of the node to its children
	 */
	public void fitToChildren()
	{
		int width = this.getWidth();
		int height = this.getHeight();

		for (Area node : getChildren())
		{
			width = Math.max(width, node.getRight());
			height = Math.max(height, node.getBottom());
		}

		this.setWidth(width);
		this.setHeight(height);
	}

	protected boolean isHit (Canvas canvas, int x, int y)
	{
		return true;
	}

	public Point getLocation ()
	{
		return location;
	}

	public void setLocation (Point location)
	{
		this.location = location;
	}

	/**
	 * Requires setLocation to have been called first; location starts null.
	 */
	public Rectangle getBounds()
	{
		return new Rectangle(location.x, location.y, width, height);
	}

	/**
	 * A node without its own note inherits the nearest ancestor's note.
	 */
	@Override
	public Annotation getNote ()
	{
		if(this.note != null)
		{
			return this.note;
		}

		if(this.parent != null)
		{
			return this.parent.getNote();
		}

		return null;
	}

	public void setNote (Annotation note)
	{
		this.note = note;
	}

	public Area asNode ()
	{
		return this;
	}
}
