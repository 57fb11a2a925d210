/*
 * Lists the collation caseFirst options, each pairing a display label with the string value stored
 * in the collation document. Lookups match on the value, and the dropdown map puts an empty "(not
 * set)" entry before the labels in declaration order. The error message lists every label.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CaseFirst
{
	UPPER("upper - Uppercase sorts before lowercase.", "upper"),
	LOWER("lower - Lowercase sorts before uppercase.", "lower"),
	OFF("off - Default value.", "off");

	private final String description;
	private final String value;
	
	// put "(not set)" always at the top
	private static final Map caseFirstMapForDropdown = new LinkedHashMap();
	
	static 
	{
		// Its empty value matches no constant, so hasCaseFirst("") is false.
		caseFirstMapForDropdown.put("(not set)", "");
		caseFirstMapForDropdown.put(UPPER.getDescription(), UPPER.getValue());
		caseFirstMapForDropdown.put(LOWER.getDescription(), LOWER.getValue());
		caseFirstMapForDropdown.put(OFF.getDescription(), OFF.getValue());
	}

	private CaseFirst(String description, String value)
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
	 * Case-sensitive match on the value: "upper" gives UPPER, while "UPPER" or null give null
	 * because equals is called on the constant's value.
	 */
	public static CaseFirst getCaseFirst(String value) {
		for (CaseFirst collationcaseFirst : CaseFirst.values())
		{
			if (collationcaseFirst.getValue().equals(value))
			{
				return collationcaseFirst;
			}
		}
		
		return null;
	}  
	
	public static boolean hasCaseFirst(String value)
	{
		return getCaseFirst(value) != null;
	}
	
	public static String getCaseFirstErrorMessage()
	{
		StringBuilder message = new StringBuilder()
			.append("The value of \"").append(CollationValidator.CASE_FIRST_KEY).append("\" must be 'String'.")
			.append("\n\nPlease choose a valid value from the following:\n");
		
		for (CaseFirst collationcaseFirst : CaseFirst.values())
		{
			message.append(collationcaseFirst.getDescription()).append("\n");
		}
		
		return message.toString();
	}
	
	public static Map getCaseFirstMapForDropdown()
	{
		return caseFirstMapForDropdown;
	}	
}
