/*
 * Static factories that compose each banner's text and build it with BannerBuilder, choosing
 * group, level and whether it can be dismissed. Messages are HTML-like strings: an SWT Link turns
 * their anchor tags into links, hrefs in the custom action scheme are dispatched by LinkListener,
 * and other hrefs are opened externally. License and trial texts are assembled piece by piece from
 * LicenseInfo flags through the private helpers describeTrial, describeRenewal and describeDays.
 * These methods only build banners; showing them is left to a BannerSink.
 */
package t3.eldanex.gui.banner;

import t3.common.license.AppContext;
import t3.common.license.LicenseInfo;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.HelpLink;
import app.utils.TextUtils;

public class BannerMessages {
    public static Banner editionRenameBanner() {
        String message =
                AppInfo.getProductName() + " is changing to better support your MongoDB needs. " +
                "Free becomes Community Edition, and Basic merges with Pro. " +
                "<a href=\"https://vendor.example/blog/the-way-you-use-mongodb-is-changing-and-so-are-we/\">Learn more</a>.";
        // BannerPanel skips dismissable banners when settings already record a matching dismissal
        // version for their group.
        return new BannerBuilder(BannerType.APP_EDITION_UPDATES, message).dismissable().withLevel(BannerLevel.INFO).build();
    }

    public static Banner lowMemoryBanner(long usedBytes, long maxBytes) {
        String memoryMessage = TextUtils.formatNumber(usedBytes) + " of " + TextUtils.formatNumber(maxBytes);
        // Both byte counts go through TextUtils.formatNumber before being joined with " of ".
        String message = AppInfo.getName() + " is running out of available memory (" + memoryMessage +
            "). Please consider closing tabs or to cancel running operations. You may also try to " + 
            HelpLink.memoryHelp.link("increase the maximum amount of memory") + 
            " that will be available to " + AppInfo.getName() + ".";
        // Neither dismissable nor given a dismissal version, so it is queued every time it is
        // shown.
        return new BannerBuilder(BannerType.CRITICAL_MEMORY_USAGE, message)
            .withLevel(BannerLevel.WARNING).build();

    }

    /**
     * Keeps the builder's default INFO level; the text is the edition sentence followed by
     * describeTrial's sentence.
     */
    public static Banner trialBoostedBanner(BannerRule rule, Edition edition) {
        String message = "";
        message += "You are running Nimbus Desk " + edition.displayString() + ". ";
        message += describeTrial(rule, edition);
        return new BannerBuilder(BannerType.LICENSE_BOOSTED_BY_TRIAL, message)
            .dismissable().build();
    }

    /**
     * Builds one sentence from the rule: a version prefix only when rule.hasFilter is set, then
     * the days from rule.display, with "left" added only when display is below priority. Example:
     * hasFilter false, display 3, priority 7 gives "You also have 3 days left of free access ...";
     * with display 7 and priority 7 the word "left" is dropped.
     */
    private static String describeTrial(BannerRule rule, Edition edition) {
        String message = "";

        if (rule.hasFilter) {
            message += "Because you updated to version " + rule.filter.toString() + ", you ";
        } else {
            message += "You ";
        }

        message += "also have ";

        if (rule.display < rule.priority) {
            message += describeDays(rule.display) + " left ";
        } else {
            message += describeDays(rule.display) + " ";
        }

        message += "of free access to explore the premium features of ";

        // Any edition other than CORE is offered only the Ultimate features.
        if (edition == Edition.CORE) {
            message += "Pro and Ultimate editions.";
        } else {
            message += "the Ultimate edition.";
        }

        return message;
    }

    public static Banner trialEndingBanner(boolean proFeaturesUsed) {
        String message = "Your full access free trial will expire in less than 24 hours.";

        // proFeaturesUsed only picks which HelpLink constant renders the same link text.
        if (proFeaturesUsed) {
            message += " " + HelpLink.licenseHelpPrimary.link("How to get a license?");
        } else {
            message += " " + HelpLink.licenseHelpSecondary.link("How to get a license?");
        }

        return new BannerBuilder(BannerType.TRIAL_ENDING_TODAY, message)
                .withLevel(BannerLevel.ERROR).build();
    }

    public static Banner licenseEndedBanner(LicenseInfo licenseInfo) {
        String message = "";

        // Project status is checked before licensed status, so a project license gets the project
        // wording even when isLicensed is also true.
        if (licenseInfo.isProject()) {
            message += "Your Project License has now ended.";
        } else if (licenseInfo.isLicensed()) {
            message += "Your license has now expired.";
        } else {
            message += "Your update period has now ended.";
        }

        message += " " + describeRenewal(licenseInfo);

        return new BannerBuilder(BannerType.UPDATE_PERIOD_ENDED, message)
                .withLevel(BannerLevel.ERROR)
                .build();
    }

    /**
     * Wording follows the license kind, the time phrase follows daysRemaining, and only the
     * under-one-day case raises the level to ERROR.
     */
    public static Banner licenseExpiringBanner(LicenseInfo licenseInfo, int daysRemaining) {
        boolean urgent = false;

        String message = "";

        if (licenseInfo.isLicensed()) {
            if (licenseInfo.isProject()) {
                message += "Your Project License will come to an end ";
            } else {
                message += "Your license will expire ";
            }
        } else {
            message += "Your update period will end ";
        }

        // Thresholds: zero or negative gives "in less than 24 hours" and marks the banner urgent,
        // 1 gives "tomorrow", 2 to 13 gives the day count, and 14 or more gives whole weeks by
        // integer division, so 20 days reads "in 2 weeks".
        if (daysRemaining < 1) {
            message += "in less than 24 hours.";
            urgent = true;
        } else if (daysRemaining < 2) {
            message += "tomorrow.";
        } else if (daysRemaining < 14) {
            message += "in " + daysRemaining + " days.";
        } else {
            message += "in " + (daysRemaining / 7) + " weeks.";
        }

        if (!licenseInfo.isLicensed()) {
            message += " You will not be able to benefit from further software updates after your update period has ended.";
        }

        message += " " + describeRenewal(licenseInfo);

        BannerBuilder builder = new BannerBuilder(BannerType.REGISTERED_LICENSE_EXPIRING_SOON, message);
        builder.withLevel((urgent ? BannerLevel.ERROR : BannerLevel.INFO));
        // Only the update-period variant can be dismissed; banners about an expiring license
        // cannot.
        if (!licenseInfo.isLicensed()) {
            builder.dismissable();
        }

        return builder.build();
    }

    /**
     * Returns an empty string for free licenses; otherwise the first check that matches, in the
     * order core, project, basic, pro, ultimate, picks the link, with urlDefault when none
     * matches, so a license reporting both core and project gets the core link.
     */
    private static String describeRenewal(LicenseInfo licenseInfo) {
        String message = "";

        if (licenseInfo.isFree()) {
            return message;
        }

        var link = HelpLink.urlDefault;
        if (licenseInfo.isCore()) {
            link = HelpLink.urlCore;
        } else if (licenseInfo.isProject()) {
            link = HelpLink.urlProject;
        } else if (licenseInfo.isBasic()) {
            link = HelpLink.urlBasic;
        } else if (licenseInfo.isPro()) {
            link = HelpLink.urlPro;
        } else if (licenseInfo.isUltimate()) {
            link = HelpLink.urlUltimate;
        }

        message += "Please visit " + link.getUrl();

        // Project licenses are pointed at pricing and another project term instead of a renewal.
        if (licenseInfo.isProject()) {
            message += " to see pricing for our annual licenses or for another 90-day Project License.";
        } else {
            message += " to renew your license.";
        }

        return message;
    }

    public static Banner backgroundDownloadBanner() {
        String message = "The update is now downloading in the background. " +
            "You will receive a notification when the download completes.";

        return new BannerBuilder(BannerType.UPDATE_BACKGROUND_DOWNLOAD, message).build();
    }

    public static Banner alreadyDownloadingBanner() {
        String message = "A new update is already downloading in the background. " +
            "You will receive a notification when the download completes.";

        return new BannerBuilder(BannerType.UPDATE_ALREADY_DOWNLOADING, message).build();
    }

    /**
     * Returns null when the context is none of basic, pro or ultimate; callers must check for that
     * before calling show, which reads the banner's message straight away.
     */
    public static Banner taskSchedulingBanner(AppContext appContext) {
        String message = null;
        if (appContext.isBasic()) {
            message = "NEW: Task Scheduler is now available with your Basic license. Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
        } else if (appContext.isPro()) {
            message = "NEW: Task Scheduler is now available with your Pro license. Schedule your first import, export or data comparison by clicking on \"Tasks\" in the toolbar.";
        } else if (appContext.isUltimate()) {
            message = "Don’t forget - you can always schedule imports, exports, SQL migrations, Reschema and data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
        }
        if (message != null) {
            return new BannerBuilder(BannerType.TASK_SCHEDULING_PROMOTION, message).dismissable().build();
        } else {
            return null;
        }
    }

    /**
     * The anchor uses the launchSurveyWebpage action, which LinkListener turns into the survey
     * page launch.
     */
    public static Banner surveyBanner() {
        String message = "<a href=\"studio3t-action://launchSurveyWebpage\">Take our Nimbus Desk Customer Survey</a> for a chance to win Bose QuietComfort Ultra Earbuds. " +
            "It should take less than five minutes, and your feedback would help us improve your Nimbus Desk experience. Thank you very much in advance – and best of luck!";

        return new BannerBuilder(BannerType.SUMMER_SURVEY_PROMOTION_2025, message).dismissable().build();
    }

    /**
     * The anchor's openSqlConnectionManager action makes LinkListener open the SQL connection
     * manager.
     */
    public static Banner oracleChangeBanner() {
        String message = "Oracle connections have changed in Nimbus Desk 2023.4. " +
                "Please verify the Oracle version in " +
                "<a href=\"studio3t-action://openSqlConnectionManager\">SQL Connections</a>.";
        return new BannerBuilder(BannerType.ORACLE_CHANGE, message).dismissable().withLevel(BannerLevel.WARNING).build();
    }

    public static Banner emailVerificationBanner() {
        // The verifyEmailAddress action runs the verification dialog in LinkListener, which
        // removes this banner only when verification succeeds.
        String message = "In order to use Team Sharing, you have to verify your email address. " +
                "<a href=\"studio3t-action://verifyEmailAddress\">Click here</a> to verify your email address now.";
        return new BannerBuilder(BannerType.TEAM_SHARING_EMAIL_VERIFICATION, message).dismissable().withLevel(BannerLevel.INFO).build();

    }

    /**
     * Maps 1 to "one day", zero or negative values to "less than one day", and anything else to
     * its number, so 5 becomes "5 days".
     */
    private static String describeDays(int days) {
        if (days == 1) {
            return "one day";
        } else if (days <= 0) {
            return "less than one day";
        } else {
            return days + " days";
        }
    }

}
