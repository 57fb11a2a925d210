package t3.common.product;

import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.LicenseStatus;

/**
 * What a product licence grants and until when.
 */
public interface ProductState {

    boolean isSubscribed();

    EnumSet<Edition> getEditions();

    boolean isEnterprise();

    boolean isPro();

    boolean isCore();

    boolean isProofOfConcept();

    boolean isProject();

    boolean isTrial();

    boolean isRegistered();

    LocalDate getExpirationDate();

    LicenseStatus getStatus();

    /**
     * The raw visitor's result comes back as Object, so callers cast it to the type their visitor
     * produces.
     */
    Object accept(ProductStateVisitor visitor);
}
