package t3.utils.explain2;

import t3.utils.ascii.DocumentTextView;

/**
 * A plan node that holds a plain text
 */
public class PlanTextNode extends DocumentTextView
{
	private String text = null;

	/**
	 * The null parent is passed on, and the text is kept only in this field.
	 */
	public PlanTextNode ()
	{
		super(null);
	}

	public String getText ()
	{
		return text;
	}

	@Override
	public void setText (String text)
	{
		this.text = text;
	}
}
