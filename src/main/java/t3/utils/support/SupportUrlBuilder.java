/*
 * Builds the help-desk URL by appending, in a fixed order, query parameters about the user,
 * license, application version and operating system to a base address. Each value comes from a
 * getter that returns null when it does not apply, and addParam drops null or blank values, so
 * absent fields never appear in the URL. The user-detail getters first check for a valid license,
 * then read details only for LegacyLicense holders, and the email getter also falls back to the
 * signed-in account.
 */
package t3.utils.support;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.gui.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.AppContext;
import t3.common.product.ProductState;
import t3.common.license.LegacyLicense;
import t3.common.license.edition.FreeEdition;
import t3.common.license.SupportLevel;
import app.utils.AppInfo;
import app.utils.SupportUrl;
import app.utils.OperatingSystem;
import t3.utils.store.AppSettings;

public class SupportUrlBuilder {

	/**
	 * Private constructor; the class is used only through its static method.
	 */
	private SupportUrlBuilder() {
	}

	/**
	 * Each call reassigns supportUrl because addParam either returns its input unchanged or a new
	 * URL carrying one more parameter.
	 */
	public static SupportUrl buildSupportUrl() {
		// @formatter:off
		SupportUrl supportUrl = SupportUrl.BASE;
		supportUrl = addParam(supportUrl, "email", getEmail());
		supportUrl = addParam(supportUrl, "company", getCompany());
		supportUrl = addParam(supportUrl, "firstname", getFirstName());
		supportUrl = addParam(supportUrl, "lastname", getLastName());
		supportUrl = addParam(supportUrl, "TICKET.studio_3t_edition", getStudioEdition());
		supportUrl = addParam(supportUrl, "TICKET.studio_3t_version", getStudioVersion());
		supportUrl = addParam(supportUrl, "TICKET.operating_system", getOperatingSystem());
		supportUrl = addParam(supportUrl, "TICKET.priority_support", getPrioritySupport());
		// @formatter:on
		Logger.debug("Generated url:" + supportUrl.getUrl());
		return supportUrl;
	}

	/**
	 * A null url throws NullPointerException. A blank key or value returns the url untouched;
	 * otherwise a fresh SupportUrl is built from the current URL string and the pair is added to
	 * it.
	 */
	private static SupportUrl addParam(SupportUrl url, String key, String value) {
		Objects.requireNonNull(url);
		if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
			Logger.debug("key or value is blank to generate query param for tech support url");
			return url;
		}
		return new SupportUrl(url.getUrl()).withParam(key, value);
	}

	private static String getEmail() {
	    String email=null;
	    // Expired or unsupported licenses send no email at all, not even the account one.
	    if (isUnlicensed()) {
	        email=null;
	    } else if (isSupportLicensed()) {
	        email = AppSettings.getInstance().getEmail();
	    } else {
	        // Other valid licenses fall back to the signed-in account; with no account details the
	        // email stays null and is omitted.
	        AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
	        if (accountDetails != null) {
	            email = accountDetails.getEmail();
	        }
	    }
	    return email;
	}

	private static String getCompany() {
	    String customerCompany=null;
	    if (isUnlicensed()) {
	        customerCompany=null;
	    } else if (isSupportLicensed()) {
	        // The cast cannot fail because isSupportLicensed has just confirmed a LegacyLicense.
	        customerCompany = ((LegacyLicense) getLicense()).getCustomerCompany();
	    }
	    return customerCompany;
	}
	
    private static String getFirstName() {
        String firstName=null;
        if (isUnlicensed()) {
            firstName=null;
        } else if (isSupportLicensed()) {
            firstName = AppSettings.getInstance().getFirstName();
        }
        return firstName;
    }
    
    private static String getLastName() {
        String lastName=null;
        if (isUnlicensed()) {
            lastName=null;
        } else if (isSupportLicensed()) {
            lastName = AppSettings.getInstance().getLastName();
        }
        return lastName;
    }

	/**
	 * Unlike the user details, the edition is sent for any license that passes isUnlicensed, not
	 * only LegacyLicense.
	 */
	private static String getStudioEdition() {
	    if (isUnlicensed()){
	        return null;
	    }
	    return getLicense().getEdition().toString();
	}

	private static String getStudioVersion() {
		// Sent regardless of license state, unless blank.
		return AppInfo.getInstance().getVersion();
	}

	private static String getOperatingSystem() {
		OperatingSystem type = OperatingSystem.get();
		// The constant name is lowercased and then capitalized, so a constant WINDOWS becomes
		// "Windows".
		String name = type.name().toLowerCase();
		// The catch-all constant is logged and left out of the URL.
		if ("other".equals(name)) {
			Logger.warn("os name not found");
			return null;
		}
		return StringUtils.capitalize(name);
	}

	private static String getPrioritySupport() {
	    String prioritySupport = null;
	    if (isUnlicensed()) {
	        prioritySupport=null;
	    }else if (isSupportLicensed()){
	        LegacyLicense license = ((LegacyLicense) getLicense());
	        // Only PRIORITY support adds the parameter, as the string "true"; every other level
	        // leaves it out, and no "false" is ever sent.
	        if (SupportLevel.PRIORITY.equals(license.getSupportLevel())) {
	            prioritySupport = Boolean.TRUE.toString();
	        }
	    }
	    return prioritySupport;
	}
	
	private static boolean isSupportLicensed() {
	    return getLicense() instanceof LegacyLicense;
	}
	
	private static AppContext getLicense() {
	    // The license is fetched anew on every call and never cached, so each getter sees the
	    // current license.
	    return AppInfo.getLicense();
	}
	
	// only product and free-edition licenses supply user details
	private static boolean isUnlicensed() {
	    // True for an expired license, or for one that is neither a ProductState nor a
	    // FreeEdition.
	    return getLicense().isExpired()
	            || !((getLicense() instanceof ProductState) || (getLicense() instanceof FreeEdition));
	}
	
	
}
