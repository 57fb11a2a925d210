/*
 * Checked exception that carries a message, a cause, or both; the two-argument constructor takes
 * the cause first.
 */
package app.utils.connman;

public class ConnectionException extends Exception
{
	public ConnectionException(final Throwable cause, final String message)
	{
		super(message, cause);
	}
	public ConnectionException(final String message)
	{
		super(message);
	}
	public ConnectionException(final Throwable cause)
	{
		super(cause);
	}
}
