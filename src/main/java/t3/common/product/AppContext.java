package t3.common.product;

import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.LicenseStatus;

/**
 * A product licence as it is named and shown.
 */
public interface AppContext {

    String getName();

    String getDisplayName();

    String getDisplayInfoString();

    String toCrashReportEditionFieldText();

    LicenseStatus getStatus();

    EnumSet<Edition> getEditions();

    /**
     * The highest edition granted; FREE when none is.
     */
    default Edition getEdition() {
        // EnumSet iterates in declaration order, so the last element seen is the one declared last
        // in Edition. An empty set leaves FREE.
        Edition highest = Edition.FREE;
        for (Edition edition : getEditions()) {
            highest = edition;
        }
        return highest;
    }

    /**
     * True only for the state without any licence.
     */
    default boolean isNone() {
        return false;
    }
}
