/*
 * Checks an install4j update descriptor for a newer version, downloads or schedules it, and
 * reports each outcome to observers as an UpdateStatus value through java.util.Observable.
 * checkForUpdates is the automatic path and honours policy, skip and reminder settings kept in a
 * property store. performManualUpdateCheck reports every result, including failures. Both store
 * the found entry in updateDescriptorEntry, which later calls read: downloadUpdates callbacks,
 * skipThisVersion and getAvailableVersion. The isDownloadingUpdate flag is shared between the
 * thread that starts a download and the callback that ends it.
 */
package app.utils.online.updates;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Scanner;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.license.perpetual.PerpetualLicense;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Lifecycle;
import t3.utils.install4j.Callback;
import t3.utils.install4j.Install4jHelper;
import t3.utils.install4j.UpdateDescriptorEntry;
import t3.utils.install4j.UserCanceledException;
import t3.utils.policy.PolicySettings;
import t3.utils.store.AppSettings;
import t3.utils.store.PropertyStore;
import t3.utils.store.PropertyStoreProvider;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.UiThread;

public class UpdateManager extends Observable implements Lifecycle {

    /**
     * The shared instance is built when the class loads, so the property store lookup and the
     * install4j variable reads happen at that moment.
     */
    private static final UpdateManager INSTANCE;

    /**
     * Install4j application ID of the background downloader.
     */
    public static final String BACKGROUND_DOWNLOADER_ID = "743"; //$NON-NLS-1$

    /**
     * urlArgument stays empty unless both URL overrides are present on the JVM command line.
     */
    private String updatesUrl, changelogUrl, urlArgument;

    private PropertyStore propertyStore;

    /**
     * Holds the result of the most recent check. It is null when there is nothing to update or
     * when no check has run yet.
     */
    private UpdateDescriptorEntry updateDescriptorEntry;

    private UpdateChecker2 licenseChecker;

    /**
     * Whether an update is currently being downloaded.
     */
    private volatile boolean isDownloadingUpdate;

    static {
        INSTANCE = new UpdateManager();
    }

    public UpdateManager() {
        this.isDownloadingUpdate = false;
        this.urlArgument = ""; //$NON-NLS-1$
        // Every method that uses the store checks it for null first, so a missing store disables
        // the feature instead of throwing.
        this.propertyStore = PropertyStoreProvider.getInstance()
                                                  .getStore("Updates"); //$NON-NLS-1$
        initialize();
        this.updateDescriptorEntry = null;
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the update and changelog URLs from install4j compiler variables. A matching pair of
     * JVM options can replace both. If an IOException occurs, the fields not yet assigned stay
     * null, and the null checks in both check methods then return early.
     */
    private void initialize() {
        try {
            this.updatesUrl = Install4jHelper.getCompilerVariable("sys.updatesUrl"); //$NON-NLS-1$
            this.changelogUrl = Install4jHelper.getCompilerVariable("changelog_url"); //$NON-NLS-1$

            // Check if there are JVM options overriding the compiler variable.
            String overriddenUpdatesUrl = getUrlFromJVMOptions("-DupdateUrl"); //$NON-NLS-1$
            String overriddenChangelogUrl = getUrlFromJVMOptions("-DchangeLogUrl"); //$NON-NLS-1$
            // Only allow updating both urls, not one of them.
            if (!overriddenUpdatesUrl.isEmpty() && !overriddenChangelogUrl.isEmpty()) {
                this.updatesUrl = overriddenUpdatesUrl;
                this.changelogUrl = overriddenChangelogUrl;
                // The resulting argument, "-VupdatesUrl=" followed by the override URL, is
                // appended to every downloader launch by addUrlArgument.
                this.urlArgument = "-Vupdates" + "Url" + "=" + updatesUrl;//$NON-NLS-1$ //$NON-NLS-2$
            }

            // The checker receives the final updates URL, which is the override when one was
            // applied.
            this.licenseChecker = new UpdateChecker2(this.updatesUrl);
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The normal way of checking for updates, honouring the user's reminder and
     * skip settings.
     */
    public void checkForUpdates() {
        // Either policy flag on its own turns off this automatic path. A null flag counts as not
        // set.
        if (Boolean.TRUE.equals(PolicySettings.getManualUpdatesDisabled())
                || Boolean.TRUE.equals(PolicySettings.getAutomaticUpdatesDisabled())) {
            return;
        }

        if (this.propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly."); //$NON-NLS-1$
            return;
        }

        if (this.updatesUrl == null || this.changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");//$NON-NLS-1$
            return;
        }

        // The license checker can veto the automatic check. performManualUpdateCheck does not
        // consult it.
        if (!licenseChecker.shouldCheck()) {
            return;
        }

        boolean updateOnNextStartup = Boolean.valueOf(propertyStore.get("updateOnNextStartup")); //$NON-NLS-1$
        boolean remindMeLater = Boolean.valueOf(propertyStore.get("remindMeLater")); //$NON-NLS-1$
        boolean skipThisVersion = Boolean.valueOf(propertyStore.get("skipThisVersion")); //$NON-NLS-1$
        String skippedVersion = propertyStore.get("skippedVersion"); //$NON-NLS-1$
        LocalDateTime currentTime = LocalDateTime.now();
        // A missing or non-numeric "remindMeOn" leaves 0, which is 1970-01-01T00:00 UTC. A
        // reminder with no stored time is therefore always already due.
        long savedMillis = 0; // Epoch of 0
        try {
            savedMillis = Long.parseLong(propertyStore.get("remindMeOn"));//$NON-NLS-1$
        } catch (NumberFormatException e) {
            // Ignore
        }
        LocalDateTime remindMeOn = LocalDateTime.ofInstant(Instant.ofEpochMilli(savedMillis), ZoneOffset.UTC);

        // Check if there's an update
        try {
            // Here a failure to reach the server ends the check silently. The manual check reports
            // the same failure to observers instead.
            updateDescriptorEntry = getUpdateDescriptorEntry();
        } catch (IOException e1) {
            return;
        }

        // Nothing to update
        if (updateDescriptorEntry == null) {
            return;
        }

        if (skipThisVersion) {
            // Don't do anything if we are skipping this update
            if (updateDescriptorEntry.getNewVersion().equals(skippedVersion)) {
                return;
            }
            // The stored skip is for another version, so the flag is cleared and the newer version
            // goes through the normal flow below.
            saveSkipThisVersion(false);
        }

        // If startup update is requested download it
        if (updateOnNextStartup) {
            // A startup update waits for the downloader to finish. Its STARTUP callback then
            // installs the update and closes the window.
            downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[] { "-q", "-Dinstall4j.keepLog=true" }, true, //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    UpdateTrigger.STARTUP);
            // Otherwise act unless a reminder is set for a later time
        } else if (!remindMeLater || (remindMeLater && !currentTime.isBefore(remindMeOn))) {
            // Download in the background if automatic downloads are enabled
            if (AppSettings.getInstance()
                           .isAutoDownloadEnabled()) {
                downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[] { "-q", "-Dinstall4j.keepLog=true" }, false, //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                        UpdateTrigger.AUTO);
            } else if (updateDescriptorEntry.isDownloaded()) {
                // java.util.Observable delivers a notification only after setChanged, and
                // notifyObservers clears the flag again. Every post in this class therefore pairs
                // the two calls.
                setChanged();
                notifyObservers(getUpdateScheduledEvent());
            } else {
                setChanged();
                notifyObservers(getUpdateReadyEvent());
            }
        }
    }

    /**
     * Called for update checks initiated by the user. Results are posted on the
     * calling thread.
     */
    public void performManualUpdateCheck() {
        // Unlike checkForUpdates, this path ignores policy settings, the license checker's
        // shouldCheck, and skip and reminder settings.
        if (this.propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly."); //$NON-NLS-1$
            return;
        }
        if (this.updatesUrl == null || this.changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");//$NON-NLS-1$
            return;
        }
        // A second check during a download reports that state and does not start another fetch.
        if (isDownloadingUpdate) {
            setChanged();
            notifyObservers(UpdateStatus.ALREADY_DOWNLOADING_UPDATE);
            return;
        }
        // Check if there's an update
        try {
            updateDescriptorEntry = getUpdateDescriptorEntry();
        } catch (IOException e) {
            setChanged();
            notifyObservers(UpdateStatus.FAILED_TO_REACH_UPDATE_SERVER);
            return;
        }
        // License expired
        if (AppInfo.getLicense() instanceof PerpetualLicense) {
            PerpetualLicense license = (PerpetualLicense) AppInfo.getLicense();
            if (!licenseChecker.isRemoteNewer(license)) {
                setChanged();
                notifyObservers(UpdateStatus.LICENSE_EXPIRED);
                return;
            }
        }
        if (updateDescriptorEntry == null) { // Nothing to update
            setChanged();
            notifyObservers(UpdateStatus.ALREADY_UP_TO_DATE);
        } else if (updateDescriptorEntry.isDownloaded()) {
            setChanged();
            notifyObservers(getUpdateScheduledEvent());
        } else {
            setChanged();
            notifyObservers(getUpdateReadyEvent());
        }
    }

    /**
     * Returns null both when no newer version exists and when the entry is an archive that is not
     * a single bundle, so callers treat such entries as nothing to update. An IOException is
     * logged and rethrown so each caller can choose how to react.
     */
    private UpdateDescriptorEntry getUpdateDescriptorEntry() throws IOException {
        try {
            UpdateDescriptorEntry entry = Install4jHelper.getPossibleUpdateEntry(this.updatesUrl);
            if (entry == null) {
                return null;
            }
            if (entry.isArchive() && !entry.isSingleBundle()) {
                return null;
            }
            return entry;
        } catch (IOException e) {
            Logger.error(e.getMessage());
            throw e;
        } catch (UserCanceledException e) {
            // A cancellation during the check is treated the same as having nothing to update.
            Logger.debug("UpdateManager: Update checked cancelled by the user, shouldn't happen."); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * @return the changelog for the next update, or an empty string.
     */
    public String downloadChangelog() {
        // Each line is appended with a trailing "\n". If reading fails partway, the lines read so
        // far are still returned.
        StringBuilder changelog = new StringBuilder();
        try {
            URL url = new URL(changelogUrl);
            Scanner scanner = new Scanner(url.openStream());
            while (scanner.hasNextLine()) {
                changelog.append(scanner.nextLine())
                         .append("\n"); //$NON-NLS-1$
            }
        } catch (MalformedURLException mue) {
            Logger.debug("Bad changelog url"); //$NON-NLS-1$
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
        return changelog.toString();
    }

    /**
     * Downloads the latest version available.
     *
     * @param downloaderId
     *                         the Install4j application ID.
     * @param args
     *                         Install4j options.
     * @param waitFor
     *                         Whether to wait until the downloader has finished to
     *                         continue program execution.
     * @param trigger
     *                         What started the download.
     */
    public void downloadUpdates(String downloaderId, String[] args, boolean waitFor, UpdateTrigger trigger) {
        // The flag is set before any callback can run, so an already-downloaded entry, whose
        // callback runs synchronously, ends with the flag cleared again.
        isDownloadingUpdate = true;
        String[] arguments = addUrlArgument(args);
        // This no-op is what runs when the trigger matches none of the cases below.
        Consumer<Integer> success = exitCode -> {
        };
        switch (trigger) {
        case STARTUP:
            // The callback runs after a blocking download. If install4j reports a scheduled
            // update, the startup request is cleared and the update installs immediately.
            success = exitCode -> {
                if (Install4jHelper.isUpdateScheduled()) {
                    saveUpdateOnNextStartup(false);
                    this.update();
                }
                TelemetryLogger.INSTANCE.logUpdateDownload(AppInfo.getBuild()
                                                                  .getVersion().toString(),
                        updateDescriptorEntry.getNewVersion(), exitCode);
                isDownloadingUpdate = false;
            };
            break;
        case AUTO:
            // The callback runs after a background download. A scheduled update clears any
            // reminder and posts a SCHEDULED event so the user is prompted.
            success = exitCode -> {
                if (Install4jHelper.isUpdateScheduled()) {
                    saveRemindMeLater(false);
                    setChanged();
                    notifyObservers(getUpdateScheduledEvent());
                }
                TelemetryLogger.INSTANCE.logUpdateDownload(AppInfo.getBuild()
                                                                  .getVersion().toString(),
                        updateDescriptorEntry.getNewVersion(), exitCode);
                isDownloadingUpdate = false;
            };
            break;
        case MANUAL:
            // Only here does the exit code decide the outcome: 0 posts UPDATE_DOWNLOADED, and any
            // other code posts UPDATE_FAILED.
            success = exitCode -> {
                if (exitCode == 0) {
                    setChanged();
                    notifyObservers(UpdateStatus.UPDATE_DOWNLOADED);
                } else {
                    setChanged();
                    notifyObservers(UpdateStatus.UPDATE_FAILED);
                }
                TelemetryLogger.INSTANCE.logUpdateDownload(AppInfo.getBuild()
                                                                  .getVersion().toString(),
                        updateDescriptorEntry.getNewVersion(), exitCode);
                isDownloadingUpdate = false;
            };
            break;
        default:
            break;
        }
        try {
            // An update that is already downloaded skips the downloader, and its callback runs
            // synchronously with exit code 0. An IOException from launching means no callback
            // runs, so the flag is cleared here and a manual download posts UPDATE_FAILED.
            if (!updateDescriptorEntry.isDownloaded()) {
                Install4jHelper.launchApplication(downloaderId, arguments, waitFor,
                        new Callback(success, () -> {
                        }));
            } else {
                success.accept(0);
            }
        } catch (IOException e) {
            Logger.error(e.getMessage());
            isDownloadingUpdate = false;
            if (trigger == UpdateTrigger.MANUAL) {
                setChanged();
                notifyObservers(UpdateStatus.UPDATE_FAILED);
            }
        }
    }

    /**
     * When the license checker allows updating now, the NON_COMM event is chosen, which
     * UpdateDialogs maps to the mandatory dialogs. Otherwise the COMM event leads to the optional
     * ones.
     */
    private UpdateStatus getUpdateReadyEvent() {
        if (licenseChecker.canUpdateNow()) {
            return UpdateStatus.UPDATE_READY_NON_COMM;
        } else {
            return UpdateStatus.UPDATE_READY_COMM;
        }
    }

    private UpdateStatus getUpdateScheduledEvent() {
        if (licenseChecker.canUpdateNow()) {
            return UpdateStatus.UPDATE_SCHEDULED_NON_COMM;
        } else {
            return UpdateStatus.UPDATE_SCHEDULED_COMM;
        }
    }

    /**
     * Installs a downloaded update and closes the main window.
     */
    public void update() {
        // The completion callback closes the main shell through UiThread.execute because SWT
        // widgets may only be touched on the UI thread.
        Install4jHelper.executeScheduledUpdate(Arrays.asList("-q", "-splash", "Updating " + AppInfo.getName() + "..."), //$NON-NLS-1$ //$NON-NLS-2$
                true, () -> UiThread.execute(() -> AppWindow.getShell()
                                                                  .close()));
    }

    /**
     * Schedules an already downloaded update to be installed at the next start.
     */
    public void scheduleUpdate() {
        saveUpdateOnNextStartup(true);
    }

    /**
     * Clearing remindMeLater means the next automatic check acts without waiting for a date. The
     * count is reduced only when the reminder was not chosen manually.
     */
    public void remindMeOnNextStart(boolean manual) {
        if (!manual) {
            saveDecRemindMeLaterCount();
        }
        saveSkipThisVersion(false);
        saveRemindMeLater(false);
    }

    public void remindMeLater(boolean manual) {
        if (!manual) {
            saveDecRemindMeLaterCount();
        }
        saveSkipThisVersion(false);
        saveRemindMeLater(true);
        // The local wall-clock time is stored as if it were UTC. checkForUpdates reads it back the
        // same way, so both sides of the comparison use the same clock.
        saveRemindMeOn(LocalDateTime.now()
                                    .plusDays(3)
                                    .toInstant(ZoneOffset.UTC)
                                    .toEpochMilli());
    }

    /**
     * The counter key includes the running build's version, so each installed version starts again
     * from the default of 3 when nothing is stored or the value does not parse.
     */
    public int getRemindMeLaterCount() {
        try {
            String key = "remindMeCount" + AppInfo.getBuild() //$NON-NLS-1$
                                                   .getVersion();
            return Integer.parseInt(propertyStore.get(key));
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    /**
     * This relies on an earlier check having set updateDescriptorEntry, because it reads the new
     * version from it.
     */
    public void skipThisVersion() {
        saveSkipThisVersion(true);
        saveSkippedVersion(updateDescriptorEntry.getNewVersion());
    }

    /**
     * Each save helper writes a single key and persists the store at once. It does nothing when
     * the store is missing.
     */
    private void saveUpdateOnNextStartup(boolean value) {
        if (propertyStore != null) {
            propertyStore.put("updateOnNextStartup", String.valueOf(value)); //$NON-NLS-1$
            propertyStore.save();
        }
    }

    private void saveRemindMeLater(boolean value) {
        if (propertyStore != null) {
            propertyStore.put("remindMeLater", String.valueOf(value)); //$NON-NLS-1$
            propertyStore.save();
        }
    }

    private void saveRemindMeOn(long value) {
        if (propertyStore != null) {
            propertyStore.put("remindMeOn", String.valueOf(value)); //$NON-NLS-1$
            propertyStore.save();
        }
    }

    /**
     * With nothing stored, the count reads as the default 3, and this stores "2". The next call
     * stores "1".
     */
    private void saveDecRemindMeLaterCount() {
        if (propertyStore != null) {
            int count = getRemindMeLaterCount();
            String key = "remindMeCount" + AppInfo.getBuild() //$NON-NLS-1$
                                                   .getVersion();
            propertyStore.put(key, String.valueOf(--count));
            propertyStore.save();
        }
    }

    private void saveSkipThisVersion(boolean value) {
        if (propertyStore != null) {
            propertyStore.put("skipThisVersion", String.valueOf(value)); //$NON-NLS-1$
            propertyStore.save();
        }
    }

    private void saveSkippedVersion(String value) {
        if (propertyStore != null) {
            propertyStore.putString("skippedVersion", value); //$NON-NLS-1$
            propertyStore.save();
        }
    }

    /**
     * Returns an empty string before any check or when nothing was found. UpdateDialogs rejects
     * that value as an invalid version.
     */
    public String getAvailableVersion() {
        if (updateDescriptorEntry == null) {
            return ""; //$NON-NLS-1$
        } else {
            return updateDescriptorEntry.getNewVersion();
        }
    }

    /**
     * @param option
     *                   the JVM option name
     * @return The text after the first '=' of the option, or an empty string if
     *         the option is not found.
     */
    private String getUrlFromJVMOptions(String option) {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        String value = arguments.stream()
                                .filter(arg -> arg.startsWith(option))
                                .findFirst()
                                .orElse(""); //$NON-NLS-1$
        return value.substring(value.indexOf('=') + 1);
    }

    /**
     * Returns the original array when there is no override. Otherwise it returns a copy one
     * element longer with urlArgument last, so {"-q", "-Dinstall4j.keepLog=true"} becomes those
     * two followed by "-VupdatesUrl=...".
     */
    private String[] addUrlArgument(String[] args) {
        if (urlArgument == null || urlArgument.isEmpty()) {
            return args;
        }
        String[] modifiedArgs = new String[args.length + 1];
        for (int i = 0; i < args.length; i++) {
            modifiedArgs[i] = args[i];
        }
        modifiedArgs[modifiedArgs.length - 1] = this.urlArgument;
        return modifiedArgs;
    }
}
