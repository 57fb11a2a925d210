package t3.common.licensing;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * A licence seen through the editions it grants: whether it is active, a trial, or paid.
 */
public interface AppContext extends License {

    EnumSet<Edition> getEditions();

    /**
     * The highest edition granted; FREE when none is.
     */
    default Edition getEdition() {
        Edition highest = Edition.FREE;
        // EnumSet iterates in declaration order, so the last element is the highest; {CORE,
        // PROFESSIONAL} gives PROFESSIONAL.
        for (Edition edition : getEditions()) {
            highest = edition;
        }
        return highest;
    }

    default boolean isActive() {
        return getStatus().isActive();
    }

    default boolean isTrial() {
        return false;
    }

    default boolean isEvaluation() {
        // Evaluation follows trial unless a licence overrides it.
        return isTrial();
    }

    /**
     * An active, non-trial licence for a paid edition (Basic and up).
     */
    default boolean isPaidLicense() {
        // Relies on the order Edition declares its constants: CORE and everything after it count
        // as paid.
        return isActive() && !isTrial() && getEdition().compareTo(Edition.CORE) >= 0;
    }

    /**
     * True when no paid edition remains once a trial ends.
     */
    default boolean requiresPurchase() {
        return !isPaidLicense();
    }

    default boolean isProfessional() {
        return getEditions().contains(Edition.PROFESSIONAL);
    }

    default boolean isUltimate() {
        return getEditions().contains(Edition.ENTERPRISE);
    }

    /**
     * The licence as support asks for it: its type, highest edition and status.
     */
    default String getDisplayInfoString() {
        // The status part prints as LicenseStatus.toString does, such as "VALID: Active".
        return getName() + ": " + getEdition() + ", " + getStatus();
    }

    default boolean isEnterprise() {
        return getEditions().contains(Edition.ENTERPRISE);
    }

    /**
     * The edition the program runs as once this licence ends: the highest one granted.
     */
    default Edition getTargetEdition() {
        return getEdition();
    }
}
