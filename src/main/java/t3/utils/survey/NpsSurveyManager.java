/*
 * Coordinates an NPS survey: it decides whether to show it, shows it after a delay, submits the
 * score and remembers a refusal. scheduleSurvey asks the license API client for a flag and, only
 * when it is false, queues a SurveyShowTask whose notification calls back into handleScore or
 * onSurveyClosed. A refusal is persisted in a settings file and also cached. The score flag,
 * pending flag, refusal cache and retry count are static, so every instance shares them. Failed
 * submissions are retried on a second timer, up to 20 times until reset.
 */
package t3.utils.survey;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.TestOnly;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.common.license.AppContext;
import t3.common.c.license.LicenseApiClient;
import t3.common.c.license.NotLoggedInException;
import app.utils.AppInfo;
import app.utils.AppPaths;
import t3.utils.store.PropertyStore;

public class NpsSurveyManager {

    private static NpsSurveyManager instance;

    private TimerTask showTask;

    /**
     * Both timers are daemons, so pending survey or retry tasks never keep the JVM from exiting. A
     * cancelled Timer cannot be reused, so the code replaces it before scheduling again.
     */
    private Timer showTimer = new Timer("NPSSurveyManager - show NPS timer", true);
    private Timer rescheduleTimer = new Timer("NPSSurveyManager - reschedule timer", true);

    private final LicenseApiClient client;
    private final PropertyStore settings;

    /**
     * Null means not yet known. It is set from the client, and forced to true as soon as a score
     * submission starts.
     */
    private static Boolean npsScore;
    private static boolean surveyPending;
    private static Boolean refusedCache;
    /**
     * Counts failed submissions since the last reset; a success does not lower it.
     */
    private static int retryCount = 0;

    private AppContext context;

    private NpsSurveyManager(AppContext context) {
        this.context = context;
        client = new LicenseApiClient();
        settings = loadSettings(AppPaths.resolve("nps.settings").toFile());
    }

    private static PropertyStore loadSettings(final File settingsFile) {
        return PropertyStore.create(1024, settingsFile);
    }

    /**
     * Lazily creates the single instance with the application context; later calls return that
     * same instance.
     */
    public static NpsSurveyManager getInstance() {
        if (instance == null) {
            instance = new NpsSurveyManager(AppInfo.getContext());
        }
        return instance;
    }

    @TestOnly
    public static NpsSurveyManager getInstanceWith(AppContext context) {
        if (instance == null) {
            instance = new NpsSurveyManager(context);
        } else {
            // An existing instance keeps its client, settings and timers. Only the context is
            // swapped, which changes whether the survey is enabled.
            instance.context = context;
        }
        return instance;
    }

    public void scheduleSurvey() {
        if (!context.isSurveyEnabled()) {
            return;
        }
        if (hasRefused()) {
            return;
        }
        Boolean answered = readNpsScore();
        // Proceeds only on an explicit false from readNpsScore. A null, which means the lookup
        // failed, and a true both skip the survey.
        if (answered != null && answered.booleanValue() == false) {
            // The pending flag stops a second call from queuing another survey while one is
            // waiting or on screen.
            if (!surveyPending) {
                surveyPending = true;

                // A task from an earlier run is dropped by cancelling the whole timer. A fresh
                // timer is needed because a cancelled one rejects new tasks.
                if (showTask != null) {
                    showTimer.cancel();
                    showTimer.purge();
                    showTimer = new Timer("NPSSurveyManager - show NPS timer", true);
                }

                showTask = new SurveyShowTask(this);
                // The survey is shown after a 10000 ms, that is 10 second, delay.
                showTimer.schedule(showTask, 10000L);
            }
        }
    }

    public void onSurveyClosed() {
        surveyPending = false;
        // Closing without a submitted score counts as a refusal. Once submitScore has run,
        // npsScore is true and closing records nothing.
        if (npsScore == null || npsScore.booleanValue() == false) {
            markRefused();
        }
    }

    public void markRefused() {
        settings.putBoolean("userRefusedToAnswerSurvey", true);
        settings.save();
        // Updating the cache keeps hasRefused from rereading the file.
        refusedCache = true;
    }

    public Boolean isSurveyPending() {
        return surveyPending;
    }

    final void handleScore(int score) {
        surveyPending = false;
        submitScore(score);
        final String linkText = "https://www.exampleapp.example/feedback/";
        final String linkTarget = "<a href=\"" + linkText + "\">feedback form </a>";
        String message;
        // Scores up to 6 get the apology, 7 and 8 the thanks, and 9 and above the positive
        // message, so a score of 8 gets the second text.
        if (score <= 6) {
            message = "We're sorry to hear that. Please let us know how we can improve"
                + " your experience on our " + linkTarget;
        } else if (score <= 8) {
            message = "Thank you for your feedback! You can let us know about anything we can improve on our "
                + linkTarget;
        } else {
            message = "We're glad you're having a positive experience. If there's anything we can improve, please let us know on our "
                + linkTarget;
        }
        NotificationCenter.INSTANCE.show(AppWindow.getShell(), NotificationType.INFO, message);
    }

    public void clearRefusal() {
        if (settings.getBoolean("userRefusedToAnswerSurvey", false)) {
            settings.remove("userRefusedToAnswerSurvey");
            settings.save();
        }
    }

    /**
     * After this the timers that were cancelled stay cancelled. scheduleSurvey replaces showTimer,
     * and rescheduleTimer is replaced here so later retries can still be scheduled.
     */
    public void reset() {
        clearRefusal();
        // Clearing the cached status makes the next readNpsScore ask the client again.
        npsScore = null;
        refusedCache = null;
        if (this.showTask != null) {
            showTimer.cancel();
            showTimer.purge();
        }
        // Retries already queued are dropped with the old timer. The counter restarts, so up to 20
        // retries are allowed again.
        if (retryCount > 0) {
            retryCount = 0;
            rescheduleTimer.cancel();
            rescheduleTimer.purge();
            rescheduleTimer = new Timer("NPSSurveyManager - reschedule timer", true);
        }
    }

    public Boolean readNpsScore() {
        if (npsScore == null) {
            try {
                // The client's answer is cached. On an exception the cache stays null, so the next
                // call tries again.
                npsScore = client.isNpsKongEnabled();
            } catch (Exception ex) {
                Logger.error("Exception while reading NPS score: " + ex.getMessage());
            }
        }
        return npsScore;
    }

    public Boolean hasRefused() {
        if (refusedCache == null) {
            // Reads the persisted flag once, defaulting to false when it was never written.
            refusedCache = settings.getBoolean("userRefusedToAnswerSurvey", false);
        }
        return refusedCache;
    }

    final void submitScore(int score) {
        try {
            // Set before the call, so even a failed submission stops scheduleSurvey from showing
            // the survey again while this value is cached.
            npsScore = true;
            client.setNpsKong(score);
        } catch (NotLoggedInException ex) {
            Logger.error("User is not logged in while submitting NPS survey");
        } catch (Exception ex) {
            Logger.error("Exception while submitting NPS score: " + ex.getMessage());

            // Each other failure counts toward the limit. Failures 1 to 20 each queue a retry five
            // minutes later, and the 21st is only logged.
            retryCount++;
            if (retryCount <= 20) {
                rescheduleTimer.schedule(new NpsSubmitRetryTask(this, score), 5 * 60 * 1000L); // 5 minutes
            }
        }
    }

}
