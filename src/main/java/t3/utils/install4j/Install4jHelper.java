/*
 * Wraps the install4j launcher, update-checker, variable and splash-screen calls as static
 * methods. getPossibleUpdateEntry returns the app's own UpdateDescriptorEntry and
 * UserCanceledException types, so its callers need not handle install4j's entry or cancel types.
 */
package t3.utils.install4j;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.SplashScreen;
import com.install4j.api.launcher.SplashScreen.ConnectionException;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;

import java.io.IOException;
import java.util.List;

import app.utils.Lifecycle;

public class Install4jHelper implements Lifecycle {
	
	public static void launchApplication(String id, String[] args, boolean blocking, Callback callback) throws IOException {
		ApplicationLauncher.launchApplication(id, args, blocking, callback);
	}
	
	public static void executeScheduledUpdate(List updateDescriptorEntries, boolean reboot, Runnable callback) {
		UpdateChecker.executeScheduledUpdate(updateDescriptorEntries, reboot, callback);
	}

	public static String getCompilerVariable(String var) throws IOException {
		return Variables.getCompilerVariable(var);
	}

	public static boolean isUpdateScheduled() {
		return UpdateChecker.isUpdateScheduled();
	}
	
	/**
	 * Fetches the update descriptor in unattended mode and returns null when it lists no possible
	 * update. Otherwise it returns the entry wrapped.
	 */
	public static UpdateDescriptorEntry getPossibleUpdateEntry(String installerVariableValue) throws IOException, UserCanceledException {
		try {
			UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor(installerVariableValue,
					ApplicationDisplayMode.UNATTENDED);
			com.install4j.api.update.UpdateDescriptorEntry possibleUpdateEntry = updateDescriptor
					.getPossibleUpdateEntry();
			if (possibleUpdateEntry == null) {
				return null;
			}
			return new UpdateDescriptorEntry(possibleUpdateEntry);
		} catch (com.install4j.api.context.UserCanceledException userCanceledException) {
			throw new UserCanceledException(userCanceledException);
		} catch (IOException ioException) {
			throw ioException;
		}
	}

	public static void hideSplashScreen() {
		// A ConnectionException is caught and ignored, so this call never throws one.
		try {
			SplashScreen.hide();
		} catch (ConnectionException e) {
			
		}
	}


}
