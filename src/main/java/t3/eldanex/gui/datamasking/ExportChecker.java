package t3.eldanex.gui.datamasking;

import java.util.Set;

/**
 * Tells if an object is one of the supported export source types
 */
public class ExportChecker
{
	private static final Set exportableClasses = new ExportClassSet();

	/**
	 * Matches on the exact class only, so a subclass of a listed source returns false; a null
	 * argument throws NullPointerException.
	 */
	public static boolean isExportable(Object o)
	{
		Class objectClass = o.getClass();
		return exportableClasses.contains(objectClass);
	}



private ExportChecker() {}

}
