/*
 * Starts the desktop GUI on the calling thread, which becomes the UI thread, and runs it until the
 * main shell is closed. Saved state loads on a worker thread while the display and shell are
 * created; the licence is then resolved, services, window, controller, telemetry and background
 * jobs are wired, and the SWT event loop runs before teardown. Static fields hold the display,
 * shell, window, controller and main thread, shared with the licence dialogs and the offload
 * helpers. offloadCancellable lets callers on the UI thread wait for work on a helper thread while
 * events keep being dispatched.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.background.BackgroundJobs;
import t3.background.BackgroundService;
import t3.common.errors.reporting.ErrorReporter;
import t3.common.licensing.License;
import t3.common.licensing.LicenseReader;
import t3.common.licensing.monitor.LicenseMonitor;
import t3.common.licensing.types.ActivationRequest;
import t3.common.licensing.types.SubscriptionLicense;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.activation.ActivationWizard;
import t3.eldanex.gui.activation2.NoLicenseDialog;
import t3.eldanex.gui.banner.push.NotificationManager;
import t3.gateway.api.ConnectionGateway;
import t3.gateway.impl.DefaultConnectionGateway;
import app.history.AsyncDbCleanup;
import app.history.HistoryDirCleaner;
import app.history.ui.CollectionHistoryUtils;
import app.history.pool.SqliteDatabase;
import t3.services.WorkspaceService;
import t3.services.core.ConnectionService;
import t3.services.core.SessionService;
import t3.services.mongo.MongoClientService;
import t3.services.tasks.TaskService;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.FeatureFlags;
import app.utils.TextUtils;
import app.utils.LicenseChecks;
import app.utils.NamedThread;
import app.utils.OperatingSystem;
import app.utils.UiResources;
import t3.utils.bundles.BundleCleaner;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.SharedResourcesManager;
import t3.utils.connman.version.Version;
import t3.utils.connman.version.VersionFactory;
import app.utils.gui.GuiResources;
import t3.utils.gui.account.AccountDetails;
import t3.utils.gui.account.AccountStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.account.AccountSession;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;
import t3.utils.gui.dialogs.preferences.pages.KeyStoreHandlerRegistry;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.wizard.SourceOptions;
import t3.utils.metrics.UsageMetrics;
import app.utils.online.updates.UpdateManager;
import t3.utils.security.EncryptionAlgorithm;
import t3.utils.security.prompt.PasswordPrompt;
import t3.utils.store.AppSettings;
import t3.utils.state.StateManager;
import t3.utils.state.UpdateCheckScheduler;
import t3.utils.swt.UiThread;
import t3.utils.swt.debug.SwtResourceMonitor;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.telemetry.TelemetryFileLogger;
import t3.utils.telemetry.TelemetryReporter;
import t3.utils.typescript.TypeScriptEngine;

public class AppMain {

    static {
        // Runs once when the class is loaded, so the BouncyCastle provider is registered before
        // run() or any other code here touches cryptography.
        java.security.Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * True only while showActivationWizard has its dialog open; it is cleared only when the dialog
     * returns 0, because any other result exits the process.
     */
    private static boolean activationOpen;

    private static AppController appController;

    /**
     * Set at the start of run(). The uncaught-exception handler and offloadCancellable compare
     * against it to tell the UI thread from other threads.
     */
    private static Thread mainThread;

    private static Display display;

    private static Shell shell;

    private static AppWindow appWindow;

    private static boolean tabsRestored;

    /**
     * Makes hideMainWindow record tabsRestored and trigger tab restoring at most once, however
     * often the licence dialogs hide the window.
     */
    private static boolean restoreDone = false;

    private static final int defaultFlag = 0;

    /**
     * Must be called on the thread that will own the SWT display, and it blocks until the shell is
     * disposed. The order matters: state loading and the scripting engine start early to overlap
     * with display creation; the state and the Mongo client start are joined before the parts that
     * depend on them; and the licence and activation checks run before the window is activated.
     */
    public static void run() {
        mainThread = Thread.currentThread();

        // Every uncaught exception is logged, but only those on the UI thread are also passed to
        // the error reporter.
        Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) -> {
            if (t == mainThread) {
                ErrorReporter.INSTANCE.handleCaughtException(e);
            }
            Logger.error(e, "Uncaught exception on thread {}", t.getName());
        });

        AppInfo.initialize();

        // Runs concurrently with the steps below and is joined before the service event handlers
        // are set up, which need the initialized StateManager.
        CompletableFuture stateLoaded = loadStateAsync();

        initializeEncryption();
        AppInfo.addShutdownHook(AppMain::shutdownTypeScriptEngine);

        if(OperatingSystem.isWindows()){
            Display.setAppName("ExampleVendor.Studio3T");
        }else {
            Display.setAppName(AppInfo.getAppName());
        }

        ThemeManager.INSTANCE.applyTheme(AppSettings.getInstance().getTheme());

        SwtResourceMonitor swtMonitor = null;
        if (AppInfo.isDevelopmentMode()) {
            swtMonitor = new SwtResourceMonitor();
            display = swtMonitor.getDisplay();
        } else {
            display = new Display();
        }

        ThemeManager.INSTANCE.initialize(display);

        logDpi(display);

        // check on a crash is enabled
        if (StringUtils.isNotBlank(System.getProperty("3t.force-crash"))
                && System.getProperty("3t.force-crash").equals("true")) {
            // App should crash after the start with this exception
            throw new RuntimeException("Forced RuntimeException");
        }

        //trigger loading of the GUI resources on ui thread
        GuiResources.preload();

        // defaultFlag is 0, so the masked SWT.CENTER term adds no style bit.
        shell = new Shell(display, SWT.RESIZE | SWT.CLOSE |
                SWT.MAX | SWT.MIN | SWT.TITLE | (defaultFlag & SWT.CENTER));
        // The password prompt needs a parent shell, and the licence check on the next line can
        // already open dialogs.
        PasswordPrompt.setParentShell(shell);

        checkLicenseState();

        // Blocks until loadStateAsync has finished, so StateManager is initialized before clear()
        // or start() is called on it.
        stateLoaded.join();

        SessionService.INSTANCE.setupEventHandler();
        ConnectionService.INSTANCE.setupEventHandler();
        WorkspaceService.INSTANCE.setupEventHandler();
        TaskService.INSTANCE.setupEventHandler();

        // The Mongo client service starts on a worker thread while the window is built, and is
        // joined before the activation check.
        CompletableFuture mongoCompFuture = CompletableFuture.runAsync(MongoClientService.INSTANCE::start);
        AppInfo.addShutdownHook(MongoClientService.INSTANCE::onApplicationShutdown);

        // With session restore turned off, the loaded state is discarded before the manager
        // starts, so no previous session is carried over.
        if (!AppSettings.getInstance().isSessionRestoreEnabled()) {
            StateManager.getInstance().clear();
        }

        StateManager.getInstance().start();
        AppInfo.addShutdownHook(StateManager.getInstance()::stop);

        SharedResourcesManager.INSTANCE.loadSharedResourcesSettings();

        appWindow = AppWindow.create(shell);
        setupAppName();

        // The controller needs the window created above; UiResources must be initialized before
        // controller.initialize() and createContents().
        appController = new AppController(appWindow);
        UiResources.initialize();
        appController.initialize();
        appWindow.createContents();

        mongoCompFuture.join();

        // May hide the window and block in modal licence dialogs, or exit the process, before any
        // views are initialized.
        checkPendingActivation();
        appWindow.initializeViews();
        setupTelemetry();
        LicenseMonitor.getInstance().start();

        // The controller's connection manager is registered globally and wrapped in a gateway; the
        // gateway's focus handler brings the main shell to the front.
        final ConnectionManager2 q = appController.getConnectionManager();
        ConnectionRegistry.register(q);
        ConnectionGateway gateway = new DefaultConnectionGateway(q);
        gateway.setFocusHandler(() -> appWindow.bringToFront(AppWindow.getShell()));
        appWindow.setGateway(gateway);

        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

        // Setup logging of JFace message
        org.eclipse.jface.util.Policy.setLog((status) -> {
            switch (status.getSeverity()) {
                case IStatus.WARNING:
                    Logger.warn(status.getException(), status.getMessage());
                    break;
                case IStatus.ERROR:
                    Logger.error(status.getException(), status.getMessage());
                    break;
            }
        });

        // Register the object monitor if in developer mode
        if (AppInfo.isDevelopmentMode()) {
            final SwtResourceMonitor swtResMon = swtMonitor;
            if(swtResMon != null && System.getProperty("showSwtNativeResourceMonitor") != null) {
                UiThread.runAsync(() -> swtResMon.show(AppWindow.getShell(), Collections.singleton("t3.")));
            }
        }

        // An Error from the event loop disposes the image cache, shuts the app down, reports the
        // error and disposes the shell, which ends the loop below.
        display.setErrorHandler((Error e) -> {
            appWindow.getContext().getResources().getImageCache().dispose();
            AppInfo.shutdown();
            ErrorReporter.getInstance().handleCaughtException(e);
            AppWindow.getShell().dispose();
        });

        // A RuntimeException from the event loop is reported and the window is marked as crashed;
        // disposing the shell then ends the event loop.
        display.setRuntimeExceptionHandler((RuntimeException e) -> {
            ErrorReporter.getInstance().handleCaughtException(e);
            appWindow.setCrashed(true);
            AppWindow.getShell().dispose();
        });

        try {
            // Any unexpected failure during the encryption check ends the process with status -1.
            checkEncryptionUpdate(display);
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception while updating the encryption.");
            System.exit(-1);
        }

        appWindow.activate();

        // license expiry checker
        checkLicenseExpiry();

        BackgroundJobs.getInstance().startJobs();

        BackgroundJobs.getInstance().startDeferredJobs();

        BackgroundService.INSTANCE.start();
        AppInfo.addShutdownHook(BackgroundService.INSTANCE::stop);

        UpdateCheckScheduler.INSTANCE.start();
        UpdateCheckScheduler.INSTANCE.schedule(UpdateManager.getInstance()::checkForUpdates);
        AppInfo.addShutdownHook(UpdateCheckScheduler.INSTANCE::stop);

        System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

        cleanupOldBundles();

        // startTime is held by another class; the figure covers the time from that point to here.
        Logger.info("Application startup took " + (System.currentTimeMillis() - Studio3TApp.startTime) + "ms");

        scheduleHistory();

        if (FeatureFlags.PUSH_NOTIFICATIONS.isEnabled()) {
            NotificationManager.start();
        }

        try {
            // Loops until the shell is disposed; a Throwable that escapes is reported and startup
            // teardown still runs after the loop.
            while (!shell.isDisposed()) {
                pumpEvents();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().handleCaughtException(e);
        }

        if (AppInfo.isDevelopmentMode() && swtMonitor != null) {
            swtMonitor.stopTracking();
            swtMonitor.dispose();
        }

        // Teardown runs in this order: app shutdown, then controller disposal, then display
        // disposal last, because the earlier steps may still use display resources.
        AppInfo.shutdown();
        appController.dispose();
        display.dispose();


    }

    /**
     * Runs StateManager.initialize on the common pool. A restore failure cannot be shown from that
     * thread, so its error dialog is queued for the UI thread and only appears once events are
     * pumped.
     */
    private static CompletableFuture loadStateAsync() {

        return CompletableFuture.runAsync(() -> {
            // Development mode uses a separate state location, so its sessions never mix with
            // normal runs.
            Path statePath = AppPaths.resolve(AppInfo.isDevelopmentMode() ? "state.debug" : "state");

            StopWatch watch = StopWatch.createStarted();

            StateManager.initialize(statePath);

            if (StateManager
                    .getInstance().hasRestoreFailed()) {
                UiThread.runAsync(() -> MessageDialog.openError(AppWindow.getShell(), "Could not restore last session",
                        "Studio 3T failed to read the saved state of your last session." +
                                " This has most probably been caused by Studio 3T not terminating" +
                                " normally. Please excuse the inconvenience."));
            }

            watch.stop();
            Logger.debug("Initializing state took {} ms", watch.getTime(TimeUnit.MILLISECONDS));
        });
    }

    /**
     * Does nothing unless collection history is allowed. The database cleanup is asynchronous, and
     * the directory cleaner starts only after it completes. The size warning and the key-rotation
     * handler registration happen right away on the calling thread.
     */
    private static void scheduleHistory() {
        if (CollectionHistoryUtils.isCollectionAllowed()) {
            new AsyncDbCleanup().scheduleCleanup().thenRun(() -> new HistoryDirCleaner().start());

            scheduleHistoryCleanup();
            KeyStoreHandlerRegistry.register(new HistoryKeyRotationConsumer());
            KeyStoreHandlerRegistry.register(new HistoryKeyRotationListener());
            KeyStoreHandlerRegistry.register(new HistoryKeyRotationHandler());
        }
    }

    /**
     * Chooses one of three paths: import a requested licence, activate with a requested key, or
     * store the supplied key in settings. A skipped licence check forces the last path.
     */
    private static void checkLicenseState() {
        if (AppInfo.isLicenseImportRequested() && !AppInfo.isLicenseCheckSkipped()) {
            AppInfo.importLicense();
        } else if (AppInfo.isActivationRequested() && !AppInfo.isLicenseCheckSkipped()) {
            final ActivationRequest req = new ActivationRequest(AppInfo.getLicenseKey());
            if (req.execute()) {
                AppInfo.activateLicense();
            }
        } else {
            AppSettings.getInstance().setLicenseKey(AppInfo.getLicenseKey());
            AppSettings.getInstance().save();
        }

        // The interval is chosen from the licence state before the reload below: 10_000 while
        // invalid, 4000 while valid.
        if (!AppInfo.isLicenseValid()) {
            LicenseMonitor.getInstance().setCheckInterval(10_000);
        } else {
            LicenseMonitor.getInstance().setCheckInterval(4000);
        }
        AppInfo.reloadLicense();

        // A pending reset is honoured only when the licence is still invalid after the reload; the
        // flag is cleared first, then the licence is reloaded again.
        if (!AppInfo.isLicenseValid() && AppInfo.isLicenseResetRequested()) {
            AppInfo.setLicenseResetRequested(false);
            AppInfo.reloadLicense(); // reload
        }
    }

    /**
     * Only applies when settings still name AES_CBC. Button 0 switches the setting to AES_GCM; any
     * other result, including closing the dialog, exits the process with -1.
     */
    private static void checkEncryptionUpdate(Display display) {
        if (AppSettings.getInstance().getEncryptionAlgorithm().equals(EncryptionAlgorithm.AES_CBC)) {

            int msgBox = MessageDialogs.open(display.getActiveShell(), "Encryption",
                    "To ensure your passwords and incremental execution states are securely stored, we have updated our encryption algorithm. " +
                            "Once updated, you will not be able to use them if you install version 2023.2 of Studio 3T or older.\n" +
                            "\n" +
                            "So that your data will be protected with our newest security encryption, you must update now to use Studio 3T.",
                    2,
                    new String[]{ " Update encryption and continue ", "Exit Studio 3T"}, 0);
            if (msgBox == 0) {
                AppSettings.getInstance().setEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM);
            } else {
                System.exit(-1);
            }
        }
    }

    /**
     * Exceptions are only logged, so a failure to size or read the directory never stops startup.
     */
    private static void scheduleHistoryCleanup() {
        try {
            if (CollectionHistoryUtils.isCollectionAllowed() && Files.exists(SqliteDatabase.historyDir)) {
                long sizeOfFolder = FileUtils.sizeOfDirectory(SqliteDatabase.historyDir.toFile());
                // 1 GB
                if (!AppSettings.getInstance().isCollectionHistoryCleanupEnabled() && !AppSettings.getInstance().isCollectionHistoryWarningDisabled() && sizeOfFolder > 1024 * 1024 * 1024) {
                    String sizeOnDisk = TextUtils.formatSize(sizeOfFolder);

                    int msgBox = MessageDialogs.openWithToggle(getShell(), "Collection History",
                            "Size of Collection History is " + sizeOnDisk + ". We recommend clearing this data or adjusting the clearing options in the Collection History preferences.",
                            2, "CollectionHistoryInformationSizeOfFolderIsHuge",
                            new String[]{"Open Preferences", IDialogConstants.OK_LABEL}, 0, 0);
                    // Index 0 is "Open Preferences", which opens the Collection History page; the
                    // OK button does nothing further.
                    if (msgBox == 0) {
                        PreferencesDialog.open(AppMain.getShell(), PreferencePageId.COLLECTION_HISTORY);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private static void cleanupOldBundles() {
        // Runs on its own named thread, so startup does not wait for the bundle cleanup.
        new NamedThread(BundleCleaner.createTask(), "oldBundleCleaner").start();
    }

    /**
     * The wizard is shown if there is no licence mode, the account is unverified, or the account
     * is not activated in settings. checkNoLicense runs in every case afterwards, including after
     * the wizard.
     */
    public static void checkPendingActivation() {
        if (!AppInfo.isLicenseValid()) {
            AppInfo.reloadLicense();
        }

        AccountDetails AccountInfo = AccountStore.getInstance().getAccount();

        boolean isInvalidLM = AppInfo.getLicenseMode().isNone()
                || !AccountInfo.isVerified()
                || !AppSettings.getInstance().isAccountActivated(AccountInfo);

        if (isInvalidLM) {
            showActivationWizard();
        }

        checkNoLicense();
    }

    /**
     * Hides the main window and opens the wizard modally at 646x394, scaled for DPI. Any result
     * other than 0 cancels the wizard and exits with -1.
     */
    public static void showActivationWizard() {
        activationOpen = true;
        hideMainWindow();
        ActivationWizard wizard = new ActivationWizard();
        final SourceDialog dialog = new ConfirmCloseDialog(shell, wizard, SourceOptions.NONE, OperatingSystem.isWindows(), false, false, wizard);
        int width = UiThread.scaleX(646);
        int height = UiThread.scaleY(394);
        dialog.setSize(width, height);
        Rectangle mainWindowBounds = AppWindow.getShell().getBounds();
        Point centerPoint = Geometry.centerPoint(mainWindowBounds);
        // x centres the dialog horizontally. y puts its centre above the window's centre, clamped
        // inside the window: for bounds y=0, height 1000 and dialog height 394, 500 - 788/3 = 238,
        // and max(0, min(238, 606)) is 238.
        dialog.setLocation(centerPoint.x - width / 2, Math.max(mainWindowBounds.y, Math.min(centerPoint.y - (2 * height) / 3, mainWindowBounds.y + mainWindowBounds.height - height)));

        if (dialog.open() != 0) {
            wizard.cancel();
            System.exit(-1);
        }
        activationOpen = false;

        AppInfo.reloadLicense();
    }

    /**
     * The dialog is needed when LicenseChecks says so, given the licence type, whether it is a
     * subscription, and whether the licence manager's status is inactive.
     */
    public static void checkNoLicense() {
        boolean isSubscription = AppInfo.getLicenseInfo().isSubscription();
        if (LicenseChecks.isLicenseDialogRequired(AppInfo.getLicenseInfo().getLicenseType(), isSubscription, !AppInfo.getLicenseManager().getStatus().isActive())) {
            hideMainWindow();
            int returnVal = new NoLicenseDialog(AppWindow.getShell()).open();
            handleNoLicenseChoice(returnVal);
        }
    }

    /**
     * Result 2 logs the user out, reloads the licence, resets the current window if there is one,
     * and reopens the activation wizard; any other result exits with status 0.
     */
    private static void handleNoLicenseChoice(int returnVal) {
        if (returnVal == 2) {
            // logout
            AccountSession.getInstance().logUserOut();
            AppInfo.reloadLicense();
            AppWindow window = AppWindow.getCurrent();

            if (window != null) {
                window.reset();
            }

            showActivationWizard();
        } else {
            System.exit(0);
        }
    }

    public static boolean isActivationOpen() {
        return activationOpen;
    }

    /**
     * On the first call it records whether the tab manager had already restored tabs. It then
     * hides the window and, if they were not restored, restores them once, so tabs are ready when
     * the window reappears.
     */
    public static void hideMainWindow() {
        if (!restoreDone) {
            tabsRestored = appWindow.getTabManager().isRestored();

        }
        appWindow.hide();
        if (!tabsRestored && !restoreDone) {
            restoreDone = true;
            appWindow.getTabManager().restoreTabs();
        }
    }

    public static boolean areTabsRestored() {
        return tabsRestored;
    }

    /**
     * Returns at once when the last-run version is at least the one built from
     * VersionFactory.of(2023, 4, 0).
     */
    private static void checkLicenseExpiry() {
        if(AppSettings.getInstance().getLastRunVersion()
                .isAtLeast((Version) VersionFactory.of(2023, 4, 0))){
            return;
        }

        LicenseReader licenseReader = new LicenseReader();

        AppSettings settings = AppSettings.getInstance();
        LocalDate now = LocalDate.now();
        {
            License license = licenseReader.readLicense();
            if (license instanceof SubscriptionLicense) {
                final LocalDate expiry = ((SubscriptionLicense) license).getExpiryDate();

                if (AppInfo.getLicenseInfo().isSubscription()) {
                    if (Strings.isNullOrEmpty(settings.getExpiryReminder())) {
                        if (expiry.isBefore(now)) {

                        }
                    }
                }
            }
        }
    }


    public static void showWelcomeNotification() {
        LocalDate now = LocalDate.now();
        NotificationCenter.INSTANCE.show(new Notification(NotificationType.INFO,
                "Welcome to Studio 3T Free!",
                "You have chosen the Free edition of Studio 3T! Could you please complete this short form?" +
                " It would really help us improve Studio 3T. It will only take 1 minute.",
                "Go to Form",
                () -> {
                    Program.launch("https://forms.example/welcome-survey");
                },
                true));
        // The date is stored as day-month-year without zero padding, e.g. day 5 of month 3 becomes
        // "5-3-" followed by the year.
        AppSettings.getInstance().setWelcomeNotificationDate(now.getDayOfMonth() + "-" + now.getMonthValue() + "-" + now.getYear());
        AppSettings.getInstance().save();
    }

    /**
     * readAndDispatch returns false when no event is queued; sleep then blocks until an event
     * arrives or display.wake() is called.
     */
    private static void pumpEvents() {
        if (!display.readAndDispatch()) {
            display.sleep();
        }
    }

    public static void offload(Runnable r) {
        offloadCancellable(r, new AtomicBoolean(false), Thread.NORM_PRIORITY);
    }

    /**
     * Runs r and returns once it is done, keeping the UI responsive meanwhile, as {@link #offload}.
     */
    public static void runBlocking(Runnable r) {
        offload(r);
    }

    /**
     * Runs r and returns once it is done, keeping the UI responsive meanwhile, as {@link #offload}.
     */
    public static void run(Runnable r) {
        offload(r);
    }
    
    /**
     * Off the UI thread, r runs inline on the caller. On the UI thread, r runs on an "offload"
     * thread while the caller keeps dispatching events. It waits until r completes, the thread
     * dies, or cancel becomes true. On cancel the thread is interrupted rather than waited for.
     */
    public static void offloadCancellable(Runnable r, AtomicBoolean cancel, int priority) {
        // If caller was on UI thread, keep processing UI events
        // while waiting for the 'r' runnable to complete or be cancelled.

        if (Thread.currentThread() != mainThread) {
            r.run();
        } else {
            AtomicBoolean completed = new AtomicBoolean(false);
            NamedThread t = new NamedThread(() -> {
                try {
                    r.run();
                } finally {
                    // Runs in finally, so the flag is set even if r throws. The wake call is
                    // queued on the display so that a UI thread blocked in display.sleep() returns
                    // and re-checks the loop condition.
                    completed.set(true);
                    UiThread.runAsyncOn(display, () -> display.wake());
                }
            }, "offload");
            t.setPriority(priority);
            t.start();

            // The thread's liveness is also checked, so the loop ends even if completion is not
            // observed.
            while (!cancel.get() && !completed.get() && t.isAlive()) {
                pumpEvents();
            }

            if (t.isAlive()) {
                t.interrupt();
            }
        }
    }
    
    private static void setupTelemetry() {
        // The licence manager is asked for a type name through a LicenseTypeNames visitor, and
        // that name is attached to telemetry with the app version.
        final String licenseType = AppInfo.getLicenseManager().accept(new LicenseTypeNames());
        TelemetryLogger.INSTANCE.setAppVersion(AppInfo.getAppVersion().getVersionString());
        TelemetryLogger.INSTANCE.setLicenseType(licenseType);
        TelemetryReporter.INSTANCE.initialize();
        // File logging of telemetry needs both development mode and the 3t.logTelemetryToFile
        // system property.
        if (AppInfo.isDevelopmentMode() && System.getProperties().containsKey("3t.logTelemetryToFile")) {
            TelemetryFileLogger.INSTANCE.initialize();
        }
        UsageMetrics.INSTANCE.initialize();
    }

    private static void setupAppName() {
        // The identifier is written only when it is null or empty, as the full edition name, "$"
        // and the version string, and is then saved.
        if (Strings.nullToEmpty(AppSettings.getInstance().getAppIdentifier()).isEmpty()) {
            AppSettings.getInstance().setAppIdentifier(AppInfo.getLicenseManager().getEdition().getFullAppName() + "$" + AppInfo.getAppVersion().getVersionString());
            AppSettings.getInstance().save();
        }
    }

    /**
     * Starts the TypeScript engine asynchronously. On success, a separate thread runs three timed
     * warm-up cycles and then calls completeWarmup. A failure is only logged with its cause.
     */
    private static void initializeEncryption() {
        long start = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.startAsync((succeeded) -> {
            final long tookMs = System.currentTimeMillis() - start;
            if (succeeded) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + tookMs + "ms");
                new NamedThread(() -> {
                            for (int cycles = 1; cycles <= 3; cycles++) {
                                Logger.debug("Warming up the TypeScriptEngine, cycle {}.", cycles);
                                long warmupStartedMs = System.currentTimeMillis();
                                engine.warmUp();
                                Logger.debug("Warmup cycle {} completed, took {} ms.",
                                        cycles, (System.currentTimeMillis() - warmupStartedMs));
                            }

                            engine.completeWarmup();
                        },
                        "TypeScriptEngineWarmupThread").start();
            } else {
                Logger.info(engine.getFailureCause(), "Startup of TypeScriptEngine failed after " + tookMs + "ms");
            }
        });
    }

    /**
     * Registered as a shutdown hook in run(). It starts an asynchronous shutdown and logs how long
     * it took, whether it succeeded or failed.
     */
    private static void shutdownTypeScriptEngine() {
        long start = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.shutdownAsync((succeeded) -> {
            final long tookMs = System.currentTimeMillis() - start;
            if (succeeded) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + tookMs + "ms");
            } else {
                Logger.info(engine.getFailureCause(), "Shutdown of TypeScriptEngine failed after " + tookMs + "ms");
            }
        });
    }

    private static void logDpi(Display display) {
        if (display == null) {
            return;
        }

        final Point dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    public static Shell getShell() {
        return shell;
    }

    public static AppWindow getAppWindow() {
        return appWindow;
    }

    /**
     * The mode the application runs in: true for read-only, which it is without an active licence.
     * The navigator's mode (DataManager.getMode) is switched to match it.
     */
    public static boolean getCurrentMode() {
        return AppInfo.getInstance().isReadOnly();
    }

}
