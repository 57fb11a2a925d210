/*
 * Process entry point: it prepares the JVM settings, runs a chain of startup checks, and then
 * hands control to AppMain.run. The steps run in a fixed order. Logging and the version line come
 * first, then the JVM-argument and user-directory checks, then app info, services and
 * Bootstrap.init, and only after that the license-version check. Each failed check shows a
 * standalone error dialog on its own short-lived Display and exits with a non-zero status.
 * restartApplication closes the main window and relaunches only if that close went through.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.Policy;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

import t3.common.core.Licenses;
import t3.common.core.init.Bootstrap;
import app.history.HistoryDirCleaner;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.install4j.Install4jHelper;
import t3.utils.logging.AppLogger;
import t3.utils.policy.PolicySettings;
import t3.utils.security.store.MaintenanceExecutor;
import t3.utils.services.ServiceRegistry;

public class Studio3TApp {

    /**
     * Static fields are set when the class is initialized, which happens before main runs, so this
     * records a time at the very start of the process.
     */
    public static long startTime = System.currentTimeMillis();

    // Register BouncyCastle as a security provider during startup
    static {
        // The static block runs once at class initialization, so the provider is registered before
        // any code in main.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void main(String[] args) {

        // Use integer 200% scaling, except on macOS where auto scaling is disabled
        System.setProperty("swt.autoScale", OperatingSystem.isMac() ? "false" : "integer200");

        // Keep JNA from loading native libraries from system paths
        System.setProperty("jna.nosys", "true");

        // Configured first so that the version line and any later startup errors reach the log
        // file.
        configureLogging();

        VersionLogger.logVersion();

        // These are the options passed to the JVM itself, not the program arguments in args.
        final List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();

        // Exits with status 1 after showing the reason. shouldExitOnAgent decides, and
        // showAgentError picks the message.
        if (shouldExitOnAgent(inputArguments)) {
            showAgentError(inputArguments);
            System.exit(1);
        }

        // checkUserHome has already shown its dialog when it returns false.
        if (!checkUserHome()) {
            System.exit(1);
        }

        AppInfo.initialize();

        ServiceRegistry.initialize();

        ServiceRegistry.getInstance().start();

        Bootstrap.init();

        // Here the stored license is marked as coming from a newer version, so the process exits
        // with status -1.
        if (AppInfo.isLicenseFromNewerVersion()) {
            showUpgradeRequired();
            System.exit(-1);
        }

        // The history purge is submitted to MaintenanceExecutor instead of running inline in main.
        MaintenanceExecutor.submit(() -> {
            HistoryDirCleaner.purgeHistory();
        });

        // Log the licenses when requested on the command line
        if (Arrays.asList(args).contains("--log-licenses")) {
            Logger.info(Licenses.getLicenseText());
        }
        // This is the last step of main.
        AppMain.run();
    }

    /**
     * Picks the message from the same arguments shouldExitOnAgent saw. If no argument starts with
     * -javaagent, the exit came from the attach-mechanism check. For example, with only -Xmx2g the
     * agents list is empty, so the message is "Illegal Virtual Machine option".
     */
    private static void showAgentError(List<String> inputArguments) {
        List<String> agents = inputArguments.stream()
                .filter(s -> s.startsWith("-javaagent"))
                .toList();

        String errorMsg;
        if (agents.isEmpty()) {
            Logger.error("Virtual machine was started using -XX:-DisableAttachMechanism");
            errorMsg = "Illegal Virtual Machine option";
        } else {
            Logger.error("Java Agent found: " + agents);
            errorMsg = "Attached Java Agents found";
        }
        // A Display exists only for this dialog. The finally block disposes it even if opening the
        // dialog throws.
        Display display = new Display();
        try {
            MessageDialog.openError(null, AppInfo.getName() + " - Failure", errorMsg);
        } finally {
            display.dispose();
        }
    }

    /**
     * Returns true when any -javaagent argument is present or attach is not disabled, and the
     * build is not a dev version. Example: with -XX:+DisableAttachMechanism alone, the result is
     * (false || false) && true, which is false, so startup goes on. With no arguments, attach
     * counts as enabled, so the result is true. A dev version always returns false.
     */
    private static boolean shouldExitOnAgent(List<String> inputArguments) {
        boolean containsJavaAgent = inputArguments.stream()
                .anyMatch(s -> s.startsWith("-javaagent"));
        // This is true only when the + form is present and no - form is. If both appear, attach
        // counts as not disabled.
        boolean containsDisableAttach =
                inputArguments.stream().anyMatch(s -> s.startsWith("-XX:+DisableAttachMechanism")) &&
                        inputArguments.stream().noneMatch(s -> s.startsWith("-XX:-DisableAttachMechanism"));
        boolean hasKillSwitch = AppInfo.isDevVersion();
        return (containsJavaAgent || !containsDisableAttach) && !hasKillSwitch;
    }

    /**
     * When AppPaths cannot resolve log.txt, the method logs an error and returns without
     * activating any configuration.
     */
    public static void configureLogging() {
        Path path = AppPaths.resolve("log.txt");
        if (path == null) {
            Logger.error("Unable to configure logging.");
            return;
        }

        // main calls configureLogging before VersionLogger.logVersion, so any long version
        // replaced here is the one that gets logged.
        applyRoboSettings();

        // Rolls the file at 4 * 1024 * 1024 = 4,194,304 bytes and keeps 10 backups labelled by
        // count. VersionLogger, AppLogger and AppController log at INFO whatever the global level
        // is.
        Configurator loggerConfig = Configurator.defaultConfig()
                .writer(new RollingFileWriter(
                        path.toString(),
                        10,
                        new CountLabeler(),
                        new Policy[]{new SizePolicy(4 * 1024 * 1024)}), // 4 mb
                        "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}"
                )
                .level(VersionLogger.class, Level.INFO)
                .level(AppLogger.class, Level.INFO)
                .level(AppController.class, Level.INFO)
                .level(resolveLogLevel());

        // When 3t.logToConsole is set, a console writer is added, and resolveLogLevel also returns
        // DEBUG.
        if (System.getProperties().containsKey("3t.logToConsole")) {
            loggerConfig.addWriter(new ConsoleWriter());
        }

        loggerConfig.activate();
    }

    // Outside development versions, ROBO builds take the community edition's long version
    private static void applyRoboSettings() {
        if (FeatureFlags.ROBO.isEnabled() && !AppInfo.isDevVersion()) {
            String buildId = PolicySettings.getCommunityEditionLongVersion();
            if (null != buildId) {
                AppInfo.getVersionInfo().setLongVersion(buildId);
            }
        }
    }

    /**
     * The checks run in this order. If 3t.logToConsole is set, the level is DEBUG. Otherwise a
     * non-empty 3t.logLevel is upper-cased and parsed, so "info" becomes Level.INFO; an unknown
     * name such as "verbose" makes Level.valueOf throw IllegalArgumentException. Otherwise the
     * level is WARNING.
     */
    private static Level resolveLogLevel() {
        if (System.getProperties().containsKey("3t.logToConsole")) {
            return Level.DEBUG;
        }
        if (System.getProperties().containsKey("3t.logLevel") && !Strings.isNullOrEmpty(System.getProperty("3t.logLevel"))) {
            return Level.valueOf(System.getProperty("3t.logLevel")
                    .toUpperCase());
        }
        return Level.WARNING;
    }

    /**
     * Shows a blocking message box in a new shell on its own Display and disposes the Display once
     * open returns.
     */
    private static void showUpgradeRequired() {
        Display display = new Display();
        Shell shell = new Shell(display);
        MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        messageBox.setText("Update Studio 3T");
        String msg = "It looks like you have a previously installed license key that is only recognized by newer versions of Studio 3T. Perhaps you downgraded to an older version?\n\n" +
                "You will need to install one of the latest versions of Studio 3T for your license to work.";
        messageBox.setMessage(msg);
        messageBox.open();
        display.dispose();
    }

    /**
     * Returns false after an error dialog when AppPaths.getUserDirectory gives null. If user.home
     * is unset, the message says so. Otherwise it names user.home joined with USER_DIR_NAME as the
     * directory that could not be reached.
     */
    private static boolean checkUserHome() {
        if (null == AppPaths.getUserDirectory()) {
            String msg;
            if (System.getProperty("user.home") == null) {
                msg = AppInfo.getName() + " cannot determine the user's home directory.\n\n";
            } else {
                Path path = Paths.get(System.getProperty("user.home"), AppPaths.USER_DIR_NAME);
                msg = AppInfo.getName() + " cannot access directory '" + path.toAbsolutePath() + "'\n\n";
            }
            msg += AppInfo.getName() + " needs read/write access to this directory to store its user settings.";
            Display display = new Display();
            try {
                MessageDialog.openError(null, AppInfo.getName() + " - Failure", msg);
            } finally {
                display.dispose();
            }
            return false;
        }
        return true;
    }

    /**
     * Dev versions first show a notice and then go on anyway. An IOException from the launch call
     * is caught and shown as an error dialog rather than thrown.
     */
    public static void restartApplication() {
        if (AppInfo.isDevVersion()) {
            MessageDialogs.showInfo(AppWindow.getShell(),
                    "Dev version", "Restarting Studio 3T is not fully supported in development versions. " +
                            "It will now shutdown but you will need to restart it manually.");
        }
        try {
            AppWindow.getShell().close();
            // Closing can be refused. In that case the shell is still alive, so no new instance is
            // launched.
            if (AppWindow.getShell().isDisposed()) {
                Install4jHelper.launchApplication("2634",
                        new String[]{"-Dinstall4j.keepLog=true"}, false, null);
            }
        } catch (IOException mce) {
            MessageDialogs.showError(AppWindow.getShell(),
                    "Failed to restart", "Studio 3T failed to restart, please try again later.");
        }
    }

}
