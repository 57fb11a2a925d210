/*
 * A checked exception for a cancelled update check, keeping install4j's exception as its cause.
 */
package t3.utils.install4j;

import app.utils.Lifecycle;

public class UserCanceledException extends Exception implements Lifecycle  {

	public UserCanceledException(com.install4j.api.context.UserCanceledException userCanceledException) {
		super(userCanceledException);
	}

}
