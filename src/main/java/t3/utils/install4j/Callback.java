/*
 * Passes the launcher's exit and shutdown notices on to the Consumer and Runnable given at
 * construction.
 */
package t3.utils.install4j;

import com.install4j.api.launcher.ApplicationLauncher;

import java.util.function.Consumer;

import app.utils.Lifecycle;

public class Callback implements ApplicationLauncher.Callback, Lifecycle {

	private Consumer exited;
	private Runnable prepareShutdown;

	public Callback(Consumer exited, Runnable runnable) {
		this.exited = exited;
		this.prepareShutdown = runnable;
	}

	@Override
	public void exited(int exitValue) {
		// The exit code is boxed to an Integer for the consumer.
		exited.accept(exitValue);
	}

	@Override
	public void prepareShutdown() {
		prepareShutdown.run();
	}

}
