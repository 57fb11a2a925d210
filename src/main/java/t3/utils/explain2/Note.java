package t3.utils.explain2;

/**
 * A plan diagnostic annotation
 */
public class Note extends Annotation
{
	private String title;
	private String text;

	/**
	 * @param title a subject of the note; line breaks are replaced by spaces
	 * @param text a detailed message that explains the problem
	 */
	public Note(String title, String text)
	{
		this.title = title.replace('\n', ' ');
		this.text = text;
	}

	public String getTitle ()
	{
		return title;
	}

	public String getText ()
	{
		return text;
	}
}
