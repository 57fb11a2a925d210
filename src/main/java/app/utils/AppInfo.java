package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.core.Licenses;
import t3.common.license.AppContext;
import t3.common.license.LicenseInfo;
import t3.common.license.LicenseSession;
import t3.common.license.LicenseStatus;
import t3.utils.connman.version.AppVersion;

/**
 * The application's identity and state: its name, version and build, the licence it runs under
 * and the features that licence enables, and the actions run when it shuts down.
 * <p>
 * The licence is the one {@link Licenses} holds; a feature is available only while that licence
 * is active and grants an edition that enables the feature.
 */
public final class AppInfo {

    /** The application's name as shown to the user. */
    public static final String APP_NAME = "Nimbus Workbench";

    /** The version of builds that carry no version of their own (development builds). */
    public static final String DEV_VERSION = "100.0.0";

    private static final String[] ICON_SIZES = {"16x16", "32x32", "48x48", "64x64", "128x128"};

    /**
     * Created in the static initialiser before the fields below it, so the constructor must not
     * use any of them; they are still null while it runs.
     */
    private static final AppInfo INSTANCE = new AppInfo();
    private static final Events EVENTS = new Events();
    private static final List<Runnable> SHUTDOWN_ACTIONS = new CopyOnWriteArrayList<>();
    private static boolean shutdownHookInstalled;
    private static boolean shutDown;
    /**
     * Boolean.getBoolean is true only when the property's value is "true", in any case; any other
     * value, or none, leaves this false.
     */
    private static volatile boolean licenseResetRequested = Boolean.getBoolean("3t.resetLicense");

    private final Attributes manifestAttributes;
    private final VersionInfo versionInfo;

    private AppInfo() {
        manifestAttributes = readManifestAttributes();
        // Without a manifest, or with a blank Implementation-Version, the version is DEV_VERSION.
        // Without a Build-Id the long version repeats the version, so a build with neither has
        // 100.0.0 for both.
        String version = manifestAttributes == null ? null : manifestAttributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        if (version == null || version.isBlank()) {
            version = DEV_VERSION;
        }
        String build = manifestAttributes == null ? null : manifestAttributes.getValue("Build-Id");
        versionInfo = new VersionInfo(version, build == null || build.isBlank() ? version : build);
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Points the licence store at the licence file in the user's folder, when none is set, and
     * reads the licence.
     */
    public static void initialize() {
        // A licence file chosen before this call is kept.
        if (Licenses.getLicenseFile() == null) {
            Licenses.setLicenseFile(AppPaths.getLicenseFilePath());
        }
        // Reading the licence also fires the events, so listeners added before initialize hear the
        // first read.
        reloadLicense();
        Logger.info("{} {} ({})", APP_NAME, getInstance().getVersion(), Licenses.getLicenseText());
    }

    // ---- names

    public static String getName() {
        return APP_NAME;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static String getProductName() {
        return APP_NAME;
    }

    public static String getFullName() {
        return APP_NAME;
    }

    public static String getDisplayName() {
        return APP_NAME;
    }

    // ---- version

    /**
     * The version this build carries, such as "2024.1.0"; {@link #DEV_VERSION} without one.
     */
    public String getVersion() {
        return versionInfo.getVersion().getVersionString();
    }

    /**
     * The version as used in folder names of unpacked tools.
     */
    public String getVersionName() {
        return getVersion();
    }

    /**
     * The attributes of the application's manifest, or null when it runs without one.
     */
    public Attributes getManifestAttributes() {
        return manifestAttributes;
    }

    public static AppVersion getAppVersion() {
        return INSTANCE.versionInfo.getVersion();
    }

    /**
     * The version that marks things that no version has touched yet: the current one.
     */
    public static AppVersion getDefaultVersion() {
        return getAppVersion();
    }

    public static VersionInfo getVersionInfo() {
        return INSTANCE.versionInfo;
    }

    public static VersionInfo getBuildInfo() {
        return INSTANCE.versionInfo;
    }

    /**
     * The build: its version and the long version that identifies it.
     */
    public static VersionInfo getBuild() {
        return INSTANCE.versionInfo;
    }

    public static boolean isDevVersion() {
        return DEV_VERSION.equals(INSTANCE.getVersion());
    }

    public static boolean isDevelopmentMode() {
        return isDevVersion();
    }

    public static boolean isDebugMode() {
        // Any value of "3t.debug", even an empty one, turns debug mode on.
        return isDevVersion() || System.getProperties().containsKey("3t.debug");
    }

    /** The compliance mode, from the system property "3t.complianceMode"; standard when unset. */
    public static ComplianceMode getComplianceMode() {
        // Only "strict", in any case, selects strict mode; any other value falls back to standard.
        return "strict".equalsIgnoreCase(System.getProperty("3t.complianceMode"))
                ? ComplianceMode.STRICT : ComplianceMode.STANDARD;
    }

    /**
     * Whether policies may be read from the Windows registry; the manifest may switch it off.
     */
    public boolean isRegistryPolicyEnabled() {
        String value = manifestAttributes == null ? null : manifestAttributes.getValue("Registry-Policy");
        // Any value but "false" (in any case), and no value at all, keep it enabled.
        return !"false".equalsIgnoreCase(value);
    }

    // ---- licence

    /**
     * Reads the licence file again and tells the listeners of {@link #getEvents()}.
     */
    public static void reloadLicense() {
        Licenses.reload();
        // The listeners run after the reload and on this thread, so they see the new licence.
        EVENTS.fire();
    }

    /**
     * The licence the application runs under; the state without a licence when there is none.
     */
    public static AppContext getLicense() {
        // This builds a new session on each call. Code that needs several values of one licence
        // should take them from a single returned object, as hasFeature does.
        return new LicenseSession().getActivation().getLicense();
    }

    public static AppContext getCurrentLicense() {
        return getLicense();
    }

    public static AppContext getAppContext() {
        return getLicense();
    }

    public static AppContext getContext() {
        return getLicense();
    }

    public static AppContext getCurrent() {
        return getLicense();
    }

    public static AppContext getCurrentContext() {
        return getLicense();
    }

    public static AppContext getLicenseContext() {
        return getLicense();
    }

    public static AppContext getActivatedContext() {
        return getLicense();
    }

    public static AppContext getTrialLicense() {
        return getLicense();
    }

    public static AppContext getEventLicense() {
        return getLicense();
    }

    public static AppContext getLicenseMode() {
        return getLicense();
    }

    public static AppContext getLicenseInfo() {
        return getLicense();
    }

    public static AppContext getLicenseManager() {
        return getLicense();
    }

    /**
     * Use of the licence in force on this machine, as the licence portal granted it.
     */
    public static LicenseSession.Usage getUsage() {
        return new LicenseSession().getUsage();
    }

    /**
     * The edition the licence grants; the free edition without one.
     */
    public static Edition getEdition() {
        return getLicense().getEdition();
    }

    public static LicenseStatus getLicenseStatus() {
        return getLicense().getStatus();
    }

    public static boolean isLicenseValid() {
        return getLicense().isActive();
    }

    /**
     * Without an active licence the application only reads.
     */
    public boolean isReadOnly() {
        return !getLicense().getStatus().isActive();
    }

    /**
     * The free edition is restricted to the free features.
     */
    public boolean isRestricted() {
        return getLicense().getEdition() == Edition.FREE;
    }

    /**
     * Only an active licence lets the activation finish.
     */
    public static boolean canFinishWithoutActivation() {
        return isLicenseValid();
    }

    /**
     * A licence file written by a newer version is not told apart from an unreadable one, so
     * this is never the case.
     */
    public static boolean isLicenseFromNewerVersion() {
        return false;
    }

    /**
     * The licence check is never skipped.
     */
    public static boolean isLicenseCheckSkipped() {
        return false;
    }

    /**
     * The licence key given at start in the system property "3t.licenseKey", or null.
     */
    public static String getLicenseKey() {
        return System.getProperty("3t.licenseKey");
    }

    public static boolean isActivationRequested() {
        // A blank key counts as none.
        return getLicenseKey() != null && !getLicenseKey().isBlank();
    }

    /**
     * Installs the licence key given at start; a key that does not verify is refused.
     */
    public static void activateLicense() {
        // The key is passed as given, untrimmed. Call this only after isActivationRequested.
        if (!Licenses.install(getLicenseKey())) {
            Logger.warn("The license key given at start was refused");
        }
        // This also runs after a refusal, so listeners fire either way.
        reloadLicense();
    }

    /**
     * Whether a licence file to import was named at start, in the system property
     * "3t.importLicense".
     */
    public static boolean isLicenseImportRequested() {
        String file = System.getProperty("3t.importLicense");
        return file != null && !file.isBlank();
    }

    /**
     * Installs the key in the file named at start; a key that does not verify is refused.
     */
    public static void importLicense() {
        // Paths.get throws NullPointerException when the property is unset, so call this only
        // after isLicenseImportRequested.
        Path file = Paths.get(System.getProperty("3t.importLicense"));
        try {
            // The key is read as UTF-8 and trimmed, so a trailing line break is not part of it.
            // Bytes that are not valid UTF-8 fail as an IOException and are logged.
            if (!Licenses.install(Files.readString(file, StandardCharsets.UTF_8).trim())) {
                Logger.warn("The license in {} was refused", file);
            }
        } catch (IOException e) {
            Logger.error(e, "Cannot read the license file {}", file);
        }
        // This runs also after a refusal or a read failure.
        reloadLicense();
    }

    public static boolean isLicenseResetRequested() {
        return licenseResetRequested;
    }

    public static void setLicenseResetRequested(boolean requested) {
        licenseResetRequested = requested;
    }

    /**
     * The listeners told when the licence has been read again.
     */
    public static Events getEvents() {
        return EVENTS;
    }

    // ---- features

    /**
     * Whether the feature is available: the licence is active and grants an edition that enables
     * it.
     */
    public static boolean hasFeature(AppFeature feature) {
        // Status and editions come from one licence object, so they cannot come from two different
        // reads.
        LicenseInfo license = getLicense();
        return license.getStatus().isActive() && feature.isEnabledBy(license.getEditions());
    }

    public static boolean isFeatureEnabled(AppFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isFeatureAvailable(AppFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isEnabled(AppFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isLicensed(AppFeature feature) {
        return hasFeature(feature);
    }

    /**
     * Whether the feature is available; when it is not, tells the user which edition enables it.
     */
    public static boolean checkFeature(Shell shell, AppFeature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        String message = feature.getFeature() + " is available in " + APP_NAME + " "
                + feature.minimumEnablingEdition().displayString() + " and above.";
        Logger.info("Feature not available: " + feature);
        // Without a live shell the user sees nothing; the result is still false and the miss is
        // logged.
        if (shell != null && !shell.isDisposed()) {
            MessageDialog.openInformation(shell, feature.getFeature(), message);
        }
        return false;
    }

    public static boolean isAvailable(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isEnabled(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isEnabledFor(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureAvailable(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureEnabled(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isLicensed(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isAllowed(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean checkFeatureAllowed(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean checkAvailable(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean checkEnabled(Shell shell, AppFeature feature) {
        return checkFeature(shell, feature);
    }

    // ---- window images

    /**
     * Adds the application's window icons, in every size that is shipped, to the list.
     */
    public static void collectIcons(List<Image> icons) {
        // getCurrent is non-null only on the UI thread; other threads fall back to the default
        // display.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        for (String size : ICON_SIZES) {
            // Resource names look like "/16x16/App-icon.png"; a size that is not shipped is
            // skipped. The caller owns the images created here and must dispose them.
            try (InputStream in = AppInfo.class.getResourceAsStream("/" + size + "/App-icon.png")) {
                if (in != null) {
                    icons.add(new Image(display, in));
                }
            } catch (IOException e) {
                Logger.warn(e, "Cannot read the application icon " + size);
            }
        }
    }

    public static void addWindowImages(List<Image> images) {
        collectIcons(images);
    }

    // ---- shutdown

    /**
     * Adds an action run once when the application shuts down, by {@link #shutdown()} or at the
     * latest when the JVM exits.
     */
    public static synchronized void addShutdownHook(Runnable action) {
        // An action added after shutdown has run is never run. An action added twice runs twice.
        SHUTDOWN_ACTIONS.add(action);
        // One JVM hook serves all actions. It calls shutdown, which does nothing if shutdown
        // already ran.
        if (!shutdownHookInstalled) {
            shutdownHookInstalled = true;
            Runtime.getRuntime().addShutdownHook(new Thread(AppInfo::shutdown, "AppInfo shutdown"));
        }
    }

    public static void registerShutdownHook(Runnable action) {
        addShutdownHook(action);
    }

    public static void onShutdown(Runnable action) {
        addShutdownHook(action);
    }

    public static void addExitAction(Runnable action) {
        addShutdownHook(action);
    }

    /**
     * Runs the shutdown actions, latest first, once; a failing action does not stop the others.
     */
    public static void shutdown() {
        List<Runnable> actions;
        // Because the flag is checked under the lock, a second call, from the JVM hook or another
        // thread, returns at once. The actions run outside the lock, so one may call back into
        // this class without blocking.
        synchronized (AppInfo.class) {
            if (shutDown) {
                return;
            }
            shutDown = true;
            actions = new ArrayList<>(SHUTDOWN_ACTIONS);
        }
        // Actions run in reverse order of registration. Only RuntimeException is caught, so an
        // Error ends the remaining actions.
        for (int i = actions.size() - 1; i >= 0; i--) {
            try {
                actions.get(i).run();
            } catch (RuntimeException e) {
                Logger.error(e, "Shutdown action failed");
            }
        }
    }

    private static Attributes readManifestAttributes() {
        try {
            // getCodeSource can be null and toURI can fail; both end in the catch below and give
            // null.
            URL location = AppInfo.class.getProtectionDomain().getCodeSource().getLocation();
            Path path = Paths.get(location.toURI());
            // When running from a jar, the manifest is read from the jar. When running from a
            // classes folder, it is read from META-INF/MANIFEST.MF below that folder.
            if (Files.isRegularFile(path)) {
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(path.toFile())) {
                    Manifest manifest = jar.getManifest();
                    return manifest == null ? null : manifest.getMainAttributes();
                }
            }
            Path manifestFile = path.resolve("META-INF/MANIFEST.MF");
            if (Files.isRegularFile(manifestFile)) {
                try (InputStream in = Files.newInputStream(manifestFile)) {
                    return new Manifest(in).getMainAttributes();
                }
            }
        } catch (Exception e) {
            Logger.debug(e, "No manifest found");
        }
        return null;
    }

    /**
     * The version of the build and its long form, which a policy may replace.
     */
    public static final class VersionInfo {
        private final AppVersion version;
        /**
         * Volatile, so a long version set by a policy on one thread is seen by readers on other
         * threads.
         */
        private volatile String longVersion;

        VersionInfo(String version, String longVersion) {
            this.version = AppVersion.fromString(version);
            this.longVersion = longVersion;
        }

        public AppVersion getVersion() {
            return version;
        }

        public String getLongVersion() {
            return longVersion;
        }

        public void setLongVersion(String longVersion) {
            this.longVersion = longVersion;
        }
    }

    /**
     * Listeners told, on the thread that read it, when the licence has been read again.
     */
    public static final class Events {
        /**
         * Copy-on-write, so a listener may add or remove listeners while fire runs; such changes
         * take effect from the next fire.
         */
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Runnable listener) {
            listeners.add(listener);
        }

        public void removeListener(Runnable listener) {
            // This removes one occurrence. A listener added twice runs twice until it is removed
            // twice.
            listeners.remove(listener);
        }

        void fire() {
            for (Runnable listener : listeners) {
                try {
                    // A failing listener is logged and does not stop the others.
                    listener.run();
                } catch (RuntimeException e) {
                    Logger.error(e, "License listener failed");
                }
            }
        }
    }
}
