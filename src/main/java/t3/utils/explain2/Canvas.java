package t3.utils.explain2;

/**
 * A viewport at offsetX/offsetY of size width×height in absolute coordinates. Children obtain
 * nested viewports through forChild.
 */
public abstract class Canvas
{
	private final RendererBase context;
	private final int offsetX;
	private final int offsetY;
	private final int width;
	private final int height;

	protected Canvas (RendererBase context, int offsetX, int offsetY, int width, int height)
	{
		this.context = context;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	protected RendererBase getContext ()
	{
		return context;
	}

	protected int getOffsetX ()
	{
		return offsetX;
	}

	protected int getOffsetY ()
	{
		return offsetY;
	}

	public int getWidth ()
	{
		return width;
	}

	public int getHeight ()
	{
		return height;
	}

	/**
	 * @throws ViewportException when x is outside the viewport (bounds of the canvas)
	 */
	protected int toAbsoluteX(int x)
	{
		if(x < 0 || x >= this.getWidth())
		{
			throw new ViewportException("x coordinate outside the viewport");
		}

		return x + this.getOffsetX();
	}

	/**
	 * @throws ViewportException when y is outside the viewport (bounds of the canvas)
	 */
	protected int toAbsoluteY(int y)
	{
		if(y < 0 || y >= this.getHeight())
		{
			throw new ViewportException("y coordinate outside the viewport");
		}

		return y + this.getOffsetY();
	}

	/**
	 * @param x - x position on the canvas (within the view port)
	 * @throws ViewportException when x is outside the viewport (bounds of the canvas)
	 */
	protected int toLocalX (int x)
	{
		if(x < this.getOffsetX() || x >= this.getOffsetX() + this.getWidth())
		{
			throw new ViewportException("x coordinate outside the viewport");
		}

		return x -this.getOffsetX();
	}

	/**
	 * @param y - y position on the canvas (within the view port)
	 * @throws ViewportException when y is outside the viewport (bounds of the canvas)
	 */
	protected int toLocalY (int y)
	{
		if(y < this.getOffsetY() || y >= this.getOffsetY() + this.getHeight())
		{
			throw new ViewportException("y coordinate outside the viewport");
		}

		return y -this.getOffsetY();
	}

	public abstract Canvas forChild (Area childNode);
}
