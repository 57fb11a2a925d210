/*
 * Runs a background thread, started by the constructor, that repeatedly asks an update server
 * whether a newer release exists and shows a dismissable warning banner through the given
 * BannerSink when the reply carries a message. Each pass builds a license key from the current
 * AppContext via LicenseSuffixFormatter, rewrites its dots per operating system and hands it, with
 * the setup id and an optional machine name, to buildCheckUrl. The license status and consent gate
 * are read once at construction and shared with the thread, which ends on interrupt, on a null
 * license status, on an unbuildable URL, or when a free edition lacks consent.
 */
package t3.utils.online;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import t3.common.license.AppContext;
import t3.common.license.LicenseStatus;
import t3.eldanex.gui.banner.BannerBuilder;
import t3.eldanex.gui.banner.BannerLevel;
import t3.eldanex.gui.banner.BannerSink;
import t3.eldanex.gui.banner.BannerType;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.HostnameProvider;
import app.utils.NamedThread;
import app.utils.OperatingSystem;
import t3.utils.connman.version.AppVersion;
import t3.utils.store.AppSettings;
import t3.utils.store.consent.ConsentGate;

public class UpdateNotifier {

    public UpdateNotifier(BannerSink notifier) {
        // A null sink fails here, before the thread exists, rather than on the first banner.
        Preconditions.checkNotNull(notifier);
        this.notifier = notifier;
        onlineSettingsStore = new ConsentGate();
        licenseState = AppInfo.getLicenseStatus();
        updateTask = () -> {

            // licenseState is captured once; if it was null at construction, the thread returns on
            // its first run and never checks.
            if (null == licenseState)
                return;

            // count paces retries: a completed check resets it to 0, while a pass ending in
            // continue leaves it as is, so failures retry every 3 seconds. Trace: attempts follow
            // sleeps with count 1 to 6; after the sixth failure count is 6, the else branch resets
            // it and waits an hour, and a further failure restarts the 3-second series.
            int count = 0;
            while (true) { // trigger checking for update (no matter whether we will check or not each time) in app's lifetime at startup and every hour later on
                if (count < 6) { // check 6 times at each 3 seconds at app startup
                    count++;
                    try {
                        Thread.sleep(3_000);
                    } catch (InterruptedException e) {
                        // if interrupted while waiting
                        return;
                    }
                } else { // reset counter and wait an hour
                    count = 0;
                    try {
                        Thread.sleep(3_600_000);
                    } catch (InterruptedException e) {
                        // if interrupted while waiting
                        return;
                    }
                }

                // The environment variable is used unless it is empty, and a non-empty system
                // property overrides it; on a SecurityException, whatever was assigned before it
                // is kept.
                String customT3Machine = null;
                try {
                    customT3Machine = System.getenv("T3Machine");
                    final String sysprop = System.getProperty("T3Machine");

                    if (null != customT3Machine && customT3Machine.isEmpty()) {
                        customT3Machine = null;
                    }

                    if (null != sysprop && !sysprop.isEmpty()) {
                        customT3Machine = sysprop;
                    }
                } catch (SecurityException | NullPointerException ignored) { }

                AppContext ctx = AppInfo.getContext();

                String key = buildSoftwareKey(ctx);
                // For the free edition a missing consent ends the thread for good, not just this
                // pass.
                if (ctx.isFree() && !onlineSettingsStore.isUpdateCheckAllowed()) {
                    Logger.debug("User asked us not to check for updates. Stopping the UdpateManager.");
                    return;
                }

                // Every dot in the key, including any in the name or the formatted date, is
                // swapped per OS, while macOS keeps dots. Example: App.monthly becomes App-monthly
                // on Linux and App:monthly on Windows.
                if (OperatingSystem.isMac()) {
                    key = key.replace(".", ".");
                } else if (OperatingSystem.isLinux()) {
                    key = key.replace(".", "-");
                } else if (OperatingSystem.isWindows()) {
                    key = key.replace(".", ":");
                } else {
                    key = key.replace(".", "/");
                }
                String customerIdent = AppSettings.getInstance().getSetupId();
                if (null == customerIdent)
                    customerIdent = "---";

                URL url = buildCheckUrl(ctx, key, customerIdent, customT3Machine);
                // A URL that cannot be built ends the thread rather than retrying.
                if (url == null) return;

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(HostnameProvider.openUrlConnection(url).getInputStream()))) {
                    // Only the first reply line is read; a missing line becomes empty and, lacking
                    // a comma, leads to a 3-second retry like any other unusable reply.
                    String content = reader.readLine();
                    if (null == content) {
                        content = "";
                    }
                    content = URLDecoder.decode(content, "UTF-8");

                    boolean notifyAboutUpdate;
                    if (ctx.isFree()) { // for free edition, check their consent from online setting store
                        notifyAboutUpdate = onlineSettingsStore.isUpdateCheckAllowed();
                    } else
                        notifyAboutUpdate = AppSettings.getInstance().isUpdateNotificationEnabled();
                    // When notification is off, the pass still counts as complete, so the hour
                    // wait follows.
                    if (notifyAboutUpdate) {
                        if (!content.contains(",")) {
                            continue;
                        }
                        // The banner text is everything after the first comma; the part before it
                        // is ignored. Example: the reply 1,version 3.2.1 is out gives the message
                        // version 3.2.1 is out.
                        String message = content.substring(content.indexOf(',') + 1);
                        if (message.length() == 0) {
                            continue;
                        }

                        final BannerBuilder builder =
                                new BannerBuilder(BannerType.UPDATE_AVAILABLE, message);

                        builder.withLevel(BannerLevel.WARNING)
                                .dismissable();

                        // Try parsing out the version from the message

                        try {
                            // Captures major.minor only: from version 3.2.1 is out, the dismissal
                            // version is built from 3.2. A failed parse is logged and the banner
                            // is still shown, without a dismissal version.
                            final Matcher m = Pattern
                                    .compile("version (\\d+\\.\\d+)\\.\\d+ is out")
                                    .matcher(message);

                            if (m.find()) {
                                builder.withDismissal(AppVersion.fromString(m.group(1)));
                            }
                        } catch (final Exception ex) {
                            Logger.error(ex, "Unable to parse version string in update message.");
                        }

                        notifier.show(builder.build());
                    }
                } catch (IOException e) {
                    // A read failure skips the hour wait and goes back to the loop head for a
                    // 3-second retry while count is below six.
                    Logger.error(e, "UpdateManager: failed to read update info.");
                    continue;
                }

                // reset counter and wait an hour after a completed check
                count = 0;
                try {
                    Thread.sleep(3_600_000);
                } catch (InterruptedException e) {
                    // if interrupted while waiting
                    return;
                }

            }

        };
        // The thread name records the notification setting at construction, not later changes.
        updateThread = new NamedThread(updateTask, "Updates (" + AppSettings.getInstance().isUpdateNotificationEnabled() + ")");
        updateThread.start();
    }


    private final BannerSink notifier;
    private final ConsentGate onlineSettingsStore;
    /**
     * Assigned only in the constructor, then read by the thread and by buildCheckUrl for the
     * software version.
     */
    private LicenseStatus licenseState;
    /**
     * Interrupting this thread during any of its sleeps ends the loop.
     */
    protected final Thread updateThread;

    protected final Runnable updateTask;

    /** Builds and returns the URL for the update check, or {@code null} if
     * the URL could not be parsed for any reason. */
    private URL buildCheckUrl(
            final AppContext ctx,
            final String key,
            final String customerIdent,
            final String customT3Machine
    ) {
        try {
            // The host is chosen from the ROBO feature flag on every call, so a change to the flag
            // applies to the next check.
            final String server = (FeatureFlags.ROBO.isEnabled()) ? "updates-ce.software.example" : "updates.software.example";
            // The multi-argument URI constructor quotes characters that are illegal in a query,
            // while & and = inside values pass through unchanged; the machine parameter is
            // appended only when a name was found.
            return new URI("https", server, "/check.php",
                            String.format("softwareId=%d&softwareVersion=%s&licenseInfo=%s&setup=%s&notify=%s%s",
                            ctx.getProduct().getSoftwareId(),
                            licenseState.getSoftwareVersion(),
                            key,
                            customerIdent,
                            AppSettings.getInstance().isUpdateNotificationEnabled(),
                            (null != customT3Machine) ? "&3TMachine=" + customT3Machine : ""), "")
                    .toURL();
        } catch (URISyntaxException | MalformedURLException e) {
            Logger.error("UpdateManager: Failed to generate query string for updates {0}. UpdateManager aborts.", e);
            return null;
        }
    }

    /**
     * Joins the context name with the visitor's suffix, so the name App and a monthly LmLicense
     * give App.monthly before the OS-specific dot swap.
     */
    private static String buildSoftwareKey(final AppContext ctx) {
        return ctx.getName() + ctx.accept(new LicenseSuffixFormatter());
    }

}
