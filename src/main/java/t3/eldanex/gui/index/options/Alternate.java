/*
 * Lists the collation alternate options, each with a label for display and the string value stored
 * in the collation document. Lookups go by value, the dropdown map pairs labels with values behind
 * a leading empty entry, and the error message lists every label.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum Alternate
{
	NON_IGNORABLE("non-ignorable - Whitespace and punctuation are considered base characters.", "non-ignorable"),
	SHIFTED("shifted - Whitespace and punctuation are not considered base characters.", "shifted");

	private final String description;
	private final String value;
	
	// put "(not set)" always at the top
	private static final Map alternateMapForDropdown = new LinkedHashMap();
	
	static 
	{
		// The empty value stands for leaving the option unset; LinkedHashMap keeps this entry
		// first and the rest in insertion order.
		alternateMapForDropdown.put("(not set)", "");
		alternateMapForDropdown.put(NON_IGNORABLE.getDescription(), NON_IGNORABLE.getValue());
		alternateMapForDropdown.put(SHIFTED.getDescription(), SHIFTED.getValue());
	}

	private Alternate(String description, String value)
	{
		this.description = description;
		this.value = value;
	}

	public String getDescription()
	{
		return description;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Exact, case-sensitive match on the stored value: "shifted" finds SHIFTED, while "Shifted",
	 * "" or null give null.
	 */
	public static Alternate getAlternate(String value) {
		for (Alternate collationAlternate : Alternate.values())
		{
			if (collationAlternate.getValue().equals(value))
			{
				return collationAlternate;
			}
		}
		
		return null;
	}  
	
	public static boolean hasAlternate(String value)
	{
		return getAlternate(value) != null;
	}
	
	public static String getAlternateErrorMessage()
	{
		StringBuilder message = new StringBuilder()
			.append("The value of \"").append(CollationValidator.ALTERNATE_KEY).append("\" must be 'String'.")
			.append("\n\nPlease choose a valid value from the following:\n");
		
		for (Alternate alternate : Alternate.values())
		{
			message.append(alternate.getDescription()).append("\n");
		}
		
		return message.toString();
	}
	
	public static Map getAlternateMapForDropdown()
	{
		return alternateMapForDropdown;
	}	
}
