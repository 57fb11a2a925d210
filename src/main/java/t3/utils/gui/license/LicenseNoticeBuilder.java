/*
 * Turns each kind of license context into a FieldSpecList that describes a notice card: a title,
 * description text with embedded links, an optional action button, an active flag and an optional
 * status message. A context dispatches to one describe method through the visitor, and
 * LicenseNoticePanel renders the result. Day counts until expiry are read through a replaceable
 * Clock. Tampered and unknown contexts produce null.
 */
package t3.utils.gui.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.program.Program;

import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.common.licensing.LicenseVisitor;
import t3.common.license.TamperState;
import t3.common.license.FloatingWindow;
import t3.common.licensing.AppContext;
import t3.common.licensing.managed.AccountState;
import t3.common.licensing.managed.ExportDialog;
import t3.common.license.account.LmLicense;
import t3.common.license.edition.FreeEdition;
import t3.common.licensing.ui.dialogs.DocumentException;
import t3.common.licensing.ui.dialogs.MessageDialog;
import t3.common.licensing.types.SubscriptionLicense;
import t3.common.licensing.TrialLicense;
import t3.utils.gui.icons.IconKey;

class LicenseNoticeBuilder implements LicenseVisitor<FieldSpecList> {

  /**
   * Called by the trial Reactivate action after it reloads the license session.
   */
  private final Runnable onChange;
  /**
   * Defaults to the system clock in the default zone; setClock replaces it before any describe
   * call counts days.
   */
  private Clock clock = Clock.systemDefaultZone();

  public LicenseNoticeBuilder(Runnable onChange) {
    this.onChange = onChange;
  }

  public void setClock(Clock clock) {
    this.clock = clock;
  }

  /**
   * hasExpiry picks between "Expires on" and "Valid for all updates until" wording; both use the
   * same expiry date.
   */
  @Override
  public FieldSpecList describeLicense(SubscriptionLicense license) {
    String description = "License ID: " + license.getLicenseId() + "\n";

    // Short-term licenses start warning 7 days ahead and others 28. A short-term license 10 days
    // out gets no button; at 5 days out it gets Renew and a warning.
    int renewalDeadline = license.isShortTerm() ? 7 : 28;
    int daysUntilExpiry = license.daysUntil(clock);

    if (license.hasExpiry()) {
      description += "Expires on " + formatDate(license.getExpiryDate());
    } else {
      description +=
          "Valid for all updates until " + formatDate(license.getExpiryDate());
    }

    FieldTreeEditorHost renewButton = null;
    // Renew stays offered once the deadline is reached, including after expiry. A negative day
    // count selects the expired link variant. The license kind is tested in the order short-term,
    // professional, ultimate, then any other.
    if (daysUntilExpiry <= renewalDeadline) {
      String targetUrl;
      if (daysUntilExpiry < 0) {
        if (license.isShortTerm()) {
          targetUrl = AppInfo2.RENEW_SHORT_EXPIRED.build();
        } else if (license.isProfessional()) {
          targetUrl = AppInfo2.RENEW_PRO_EXPIRED.build();
        } else if (license.isUltimate()) {
          targetUrl = AppInfo2.RENEW_ULTIMATE_EXPIRED.build();
        } else {
          targetUrl = AppInfo2.RENEW_OTHER_EXPIRED.build();
        }
      } else {
        if (license.isShortTerm()) {
          targetUrl = AppInfo2.RENEW_SHORT.build();
        } else if (license.isProfessional()) {
          targetUrl = AppInfo2.RENEW_PRO.build();
        } else if (license.isUltimate()) {
          targetUrl = AppInfo2.RENEW_ULTIMATE.build();
        } else {
          targetUrl = AppInfo2.RENEW_OTHER.build();
        }
      }

      // targetUrl is assigned exactly once on every branch, so the lambda can capture it.
      // Program.launch opens it with the system's default handler.
      renewButton =
          new FieldTreeEditorHost(
              "Renew",
              IconKey.Renew,
              panel -> Program.launch(targetUrl));
    }

    PageReporter page = null;
    // The message uses the same thresholds as the button. A negative count gives an error; from
    // the deadline down to zero it is a warning, where 0 reads "today" instead of "in 0 days".
    // Beyond the deadline no message is set.
    if (daysUntilExpiry < 0) {
      page =
          new PageReporter(
              "Your DataDesk license has expired. To renew, click the button above.",
              Severity.ERROR);
    } else if (daysUntilExpiry <= renewalDeadline) {
      page =
          new PageReporter(
              "Your DataDesk license will expire "
                  + (daysUntilExpiry == 0 ? "today" : "in " + daysUntilExpiry + " days")
                  + ". To renew, click the button above.",
              Severity.WARNING);
    }

    // Subscription cards are marked active even when expired; the status message carries the
    // expiry instead.
    return new FieldSpecList(
        license.getDisplayName(),
        description,
        renewButton,
        true,
        page);
  }

  /**
   * Later checks overwrite the button and message set by earlier ones. Precedence from lowest to
   * highest is: usage token, expiry, over-usage, unassigned seat.
   */
  @Override
  public FieldSpecList describeLicense(LmLicense license) {
    String description = "License ID: " + license.getLicenseId();
    // Perpetual licenses get no expiry line, and the check below never gives them a Renew button.
    if (!license.isPerpetual()) {
      description += "\nExpires on " + formatDate(license.getExpiryDate());
    }

    int renewalDeadline = license.isShortTerm() ? 7 : 28;
    int daysUntilExpiry = license.daysUntil(clock);

    FieldTreeEditorHost renewButton = null;
    PageReporter page = null;

    AccountState as = LicenseHelper.getAccountState();
    ExportDialog usageToken = as.getUsageToken();
    // Any usage token that is present triggers a warning. A negative remaining duration selects
    // the "expired" wording over "will expire soon".
    if (usageToken.hasUsageToken()) {
      String tokenWarning =
          usageToken.getExpiry().isNegative()
              ? "Usage token has expired"
              : "Usage token will expire soon";
      int refreshFailures = usageToken.getRefreshFailures();
      // The failure count is appended. More than three failures adds logout advice, so 4 failures
      // shows both lines and 3 shows only the count.
      if (refreshFailures > 0) {
        tokenWarning +=
            "\nRefresh of the license list failed (this occurred "
                + refreshFailures
                + " times)";
        if (refreshFailures > 3) {
          tokenWarning +=
              "\nThere are recurring problems with authentication."
                  + "\nPlease log out of your account and log in again.";
        }
      }
      // Copied into a final local so the dialog lambda can capture the fully built text.
      String contextFinal = tokenWarning;
      renewButton =
          new FieldTreeEditorHost(
              "Why am I seeing this message?",
              null,
              panel -> new DocumentException(panel.getShell(), contextFinal).open());
      page = new PageReporter(contextFinal, Severity.WARNING);
    }

    // Every account license inside its deadline uses the same trial renewal link, whatever its
    // edition and whether or not it has already expired.
    if (daysUntilExpiry <= renewalDeadline && !license.isPerpetual()) {
      renewButton =
          new FieldTreeEditorHost(
              "Renew",
              IconKey.Renew,
              panel -> Program.launch(AppInfo2.RENEW_TRIAL.build()));
      if (daysUntilExpiry < 0) {
        page =
            new PageReporter(
                "Your DataDesk license has expired. To renew, click the button above.",
                Severity.ERROR);
      } else {
        page =
            new PageReporter(
                "Your DataDesk license will expire "
                    + (daysUntilExpiry == 0 ? "today" : "in " + daysUntilExpiry + " days")
                    + ". To renew, click the button above.",
                Severity.WARNING);
      }
    }
    // Over-usage replaces any earlier button and message with a support link carrying campaign
    // parameters.
    if (license.getStatus().isOverUsage()) {
      String overUsageIssue =
          "Your license is being used on too many computers. Please click the button above to contact our support team to resolve this issue.";
      renewButton =
          new FieldTreeEditorHost(
              "Contact support",
              IconKey.Renew,
              panel ->
                  Program.launch(
                      AppInfo2.LICENSE_MANAGER_ROOT
                          .withPath("license-manager")
                          .withSection("dialog")
                          .withCampaign("license-usage-over-limit")
                          .build()));
      page = new PageReporter(overUsageIssue, Severity.WARNING);
    }

    // This check runs last, so an unassigned seat wins when over-usage is also reported.
    if (license.getStatus().isUnassigned()) {
      String unassignedIssue = "You have no seat assigned. Until a seat has been assigned to you, you still have access to the Free edition of DataDesk.";
      renewButton =
          new FieldTreeEditorHost(
              "Contact support",
              IconKey.Renew,
              panel -> {
                MessageDialog dialog =
                    new MessageDialog(panel.getShell(), "You have no seat assigned");
                // Account details are read at click time, and their email pre-fills the support
                // dialog.
                dialog.setEmail(LicenseHelper.getAccountDetails().getEmail());
                dialog.open();
              });
      page = new PageReporter(unassignedIssue, Severity.WARNING);
    }

    return new FieldSpecList(license.getDisplayName(), description, renewButton, true, page);
  }

  /**
   * Trial state is tested in the order ended, deactivated, running. Only a deactivated trial gets
   * a button, and the card is active only while the trial runs.
   */
  @Override
  public FieldSpecList describeTrial(TrialLicense license) {
    AppContext target = AppInfo.getAppContext();

    String title = license.getDisplayName();
    String description;
    FieldTreeEditorHost reactivateButton = null;
    if (license.isEnded()) {
      description =
          "Your "
              + license.getDisplayName()
              + " has ended"
              + ((license.getEndDate() == null) ? "." : (" on " + formatDate(license.getEndDate()) + "."));
    } else if (license.isDeactivated()) {
      reactivateButton =
          new FieldTreeEditorHost(
              "Reactivate",
              IconKey.Reactivate,
              panel -> {
                // Reloads the session with false, then calls onChange so the owner can rebuild the
                // list that now reflects the reactivation.
                LicenseHelper.getLicenseCatalog().reload(false);
                onChange.run();
              });
      description =
          "Your DataDesk Full Product Trial was deactivated. Until "
              + formatDate(license.getEndDate())
              + " you can reactivate it at any time. ";
    } else {
      if (license.isExtended()) {
        title += " (Extended)";
      } else {
        title += " (Active)";
      }

      String upsellMessage =
          "Your free trial of DataDesk will be available until "
              + formatDate(license.getEndDate())
              + ".";


      description = upsellMessage + " ";
      // A paid target edition produces text about the automatic switch plus a link for more seats;
      // otherwise the text links to purchasing. The AppInfo2 builders are joined into the text
      // through their string form, which the panel's Link widget displays.
      if (hasPaidEdition()) {
          description +=
                "At the end of this period, DataDesk will automatically switch to "
                    + target.getTargetEdition().displayString()
                + ". You can "
                + AppInfo2.TRIAL_SWITCH_LINK.withPath("license-manager")
                    .withSection("button")
                    .withMedium("inapp")
                    .withCampaign("licensing-options")
                    .withLabel("purchase additional seats")
                    + " in the License Manager.";
      } else {
        description +=
            "To purchase one or more of our commercial editions, "
                + AppInfo2.PURCHASE.withPath("license-manager")
                .withSection("button")
                .withMedium("inapp")
                .withCampaign("licensing-options")
                .withLabel("click here")
            + ".";
      }
    }

    // Trial cards never carry a status message.
    return new FieldSpecList(
        title,
        description,
        reactivateButton,
        !license.isDeactivated() && !license.isEnded(),
        null);
  }

  @Override
  public FieldSpecList describeNoLicense(FreeEdition plan) {
    // Shared base for the support link; only its label is added below.
    AppInfo2 supportLink =
        AppInfo2.LICENSE_MANAGER_ROOT
            .withPath("license-manager")
            .withSection("dialog");

    String description =
        "DataDesk Professional and Ultimate editions are loaded with powerful tools and features "
            + "that help you get more done and save time. To find out more, "
            + AppInfo2.PRODUCT_COMPARISON
              .withPath("freemylicense")
              .withSection("button")
              .withMedium("inapp")
              .withLabel("check out our product comparison page")
            + ".\n\nIf you believe your organization has purchased licensing for you, but you have not "
              + "received an invitation, please contact your license admin to request access. For any "
              + "further issues, "
              + "don't hesitate to "
            + supportLink.withLabel(
                    "contact our customer support team")
            + ".";

    // The no-license card is always active and always offers a Purchase button.
    return new FieldSpecList(
        "No license",
        description,
        new FieldTreeEditorHost(
            "Purchase a license",
            IconKey.Purchase,
            panel -> Program.launch(AppInfo2.PURCHASE.build())),
        true,
        null);
  }

  /**
   * No card description is produced for tampered contexts.
   */
  @Override
  public FieldSpecList describeOther(TamperState other) {
    return null;
  }

  @Override
  public FieldSpecList describeUnknown(FloatingWindow unknown) {
    return null;
  }

  /**
   * Uses the full localized style, fixed to English whatever the default locale, so it shows
   * weekday, month, day and year.
   */
  private static String formatDate(LocalDate date) {
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
        .withLocale(Locale.ENGLISH)
        .format(date);
  }

  /**
   * True if the app context reports professional, ultimate, active or enterprise. The trial
   * description uses it to choose between the switch wording and the purchase wording.
   */
  private boolean hasPaidEdition() {
    AppContext target = AppInfo.getAppContext();

    return target.isProfessional()
        || target.isUltimate()
        || target.isActive()
        || target.isEnterprise();
  }
}
