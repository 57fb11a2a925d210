package app.utils.docsview;

/**
 * Level of events to be printed
 */
public enum LogLevel {
	/**
	 * Severity grows with level: NOLOG 0, NORMAL 1, WARNING 5, ERROR 10.
	 */
	NOLOG(0),
	NORMAL(1),
	WARNING(5),
	ERROR(10);
	
	public final int severity;
	
	private LogLevel(int severity) {
		this.severity = severity;
	}
	
}
