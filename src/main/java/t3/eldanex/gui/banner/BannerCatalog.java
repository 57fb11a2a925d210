/*
 * Pushes a fixed catalogue of sample banners into a BannerSink so that every banner variant can be
 * seen together. registerAll empties the stored dismissed-banner collection, saves the settings
 * and wraps the sink. It then calls the add methods in a fixed order. Each add method builds
 * banners through BannerMessages and passes them to show, so the sink receives them in that order.
 */
package t3.eldanex.gui.banner;

import app.utils.Edition;
import t3.utils.connman.version.AppVersion;
import t3.utils.store.AppSettings;

public class BannerCatalog
{
  /**
   * Version 1.2.3 is passed as the filter of both withFilter rules below; the withoutFilter rules
   * carry no version.
   */
  private static final AppVersion editionMask = AppVersion.of(1, 2, 3);

  /**
   * The PRO and CORE pairs differ only in the display value and in whether a filter is set: PRO
   * gets (7, 7) unfiltered and (7, 4) filtered, and CORE gets (7, 5) unfiltered and (7, 7)
   * filtered.
   */
  private static void addProRuleSeven(BannerSink bannerSink)
  {
    bannerSink.show(
      BannerMessages.trialBoostedBanner(BannerRule.withoutFilter(7, 7), Edition.PRO));
  }

  private static void addProEditionRule(BannerSink bannerSink)
  {
    bannerSink.show(
      BannerMessages.trialBoostedBanner(BannerRule.withFilter(7, 4, editionMask), Edition.PRO));
  }

  private static void addCoreRuleSeven(BannerSink bannerSink)
  {
    bannerSink.show(
      BannerMessages.trialBoostedBanner(BannerRule.withoutFilter(7, 5), Edition.CORE));
  }

  private static void addCoreEditionRule(BannerSink bannerSink)
  {
    bannerSink.show(
      BannerMessages.trialBoostedBanner(BannerRule.withFilter(7, 7, editionMask), Edition.CORE));
  }

  private static void addDisabledRule(BannerSink bannerSink)
  {
    bannerSink.show(BannerMessages.trialEndingBanner(false));
  }

  private static void addOptionRule(BannerSink bannerSink)
  {
    bannerSink.show(BannerMessages.licenseEndedBanner(new LicenseStub().setLicensed(false)));
  }

  /**
   * Shows thirteen license-expiring banners: four stub states (unlicensed, a default LicenseStub,
   * free, core) with the counts 16, 5, 1 and 0, except that the core stub is shown only with 0.
   */
  private static void addOptionRules(BannerSink bannerSink)
  {
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setLicensed(false), 16));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setLicensed(false),  5));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setLicensed(false),  1));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setLicensed(false),  0));

    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub(), 16));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub(), 5));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub(), 1));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub(),  0));

    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setFree(true), 16));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setFree(true), 5));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setFree(true), 1));
    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setFree(true),  0));

    bannerSink.show(
      BannerMessages.licenseExpiringBanner(new LicenseStub().setCore(true), 0));
  }

  /**
   * Deprecated, yet it is the only public entry point; each call clears the dismissed banners
   * again and shows the whole set again.
   */
  @Deprecated
  public static void registerAll(BannerSink bannerSink)
  {
    // Resets the stored banner settings before the sample banners are shown
    AppSettings.getInstance().getDismissedBanners().clear();
    // The emptied collection is saved at once, before any banner reaches the sink.
    AppSettings.getInstance().save();

    // Every call is passed straight through to the caller's sink, so the banners arrive unchanged.
    bannerSink = new ForwardingBannerSink(bannerSink);

    addProRuleSeven(bannerSink);
    addProEditionRule(bannerSink);
    addCoreRuleSeven(bannerSink);
    addCoreEditionRule(bannerSink);
    addDisabledRule(bannerSink);

    addOptionRule(bannerSink);
    addOptionRules(bannerSink);
  }
}
