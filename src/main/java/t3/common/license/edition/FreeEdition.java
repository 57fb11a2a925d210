/*
 * Application context for the free edition: its edition set holds only FREE, and its names and
 * display strings are fixed. Its license status depends only on whether AccountManager currently
 * holds account details.
 */
package t3.common.license.edition;

import java.util.EnumSet;

import t3.common.account.AccountManager;
import t3.common.license.AppContext;
import t3.common.license.EditionVisitor;
import t3.common.license.LicenseStatus;
import app.utils.Edition;

public class FreeEdition implements AppContext {

    private final EditionProvider provider;
    private final AccountManager accountManager = AccountManager.INSTANCE;

    public FreeEdition(EditionProvider editionProvider) {
        provider = editionProvider;
    }

    @Override
    public Object accept(EditionVisitor visitor) {
        // Passes itself so that the visitor's FreeEdition overload runs, and returns whatever that
        // overload returns.
        return visitor.visit(this);
    }

    @Override
    public EnumSet getEditions() {
        return EnumSet.of(Edition.FREE);
    }

    @Override
    public LicenseStatus getStatus() {
        // No account details means the status is unknown; any details at all give a licensed
        // status with a fixed message.
        if (accountManager.getAccountDetails() == null) {
            return LicenseStatus.unknown();
        }
        return LicenseStatus.licensed("Studio 3T Free License.");
    }

    @Override
    public String toString() {
        return "free";
    }

    @Override
    public String getName() {
        return "FREE_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return "Studio 3T Free";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName();
    }

    @Override
    public String toCrashReportEditionFieldText() {
        // Crash reports reuse toString, so this field always reads "free".
        return toString();
    }
}
