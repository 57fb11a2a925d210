/*
 * Builds the User-Agent value from the application version and the operating system name.
 */
package t3.common.http;

import org.apache.commons.lang3.SystemUtils;

import app.utils.AppInfo;

public class UserAgent
{
	public static String getUserAgent()
	{
		return "Studio-3T/%s (%s)".formatted(
			AppInfo.getInstance().getVersion(),
			SystemUtils.OS_NAME
		);
	}
}
