/*
 * LicenseInfo implementation with four settable flags, licensed, free, project and core, that
 * start as true, false, false and false. Each setter returns the stub, so flags chain, as in new
 * LicenseStub().setLicensed(false).setProject(true). Every name, status and date getter returns
 * null, and isTrialLicense is always false whatever the flags say.
 */
package t3.eldanex.gui.banner;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import app.utils.Edition;

class LicenseStub implements LicenseInfo {

    private boolean licensed = true;
    private boolean free = false;
    private boolean project = false;
    private boolean core = false;

    @Override public String getName() { return null; }

    @Override public String getDisplayName() { return null; }

    @Override public String getDisplayInfoString() { return null; }

    @Override public Object accept(LicenseVisitor visitor) { return null; }

    /**
     * Fixed to CORE even after setCore(false), so getEditions and isCore can disagree.
     */
    @Override public EnumSet<Edition> getEditions() { return EnumSet.of(Edition.CORE); }

    @Override public String toCrashReportEditionFieldText() { return null; }

    @Override public LicenseStatus getStatus() { return null; }

    @Override public LocalDate getExpiryDate() { return null; }

    @Override public boolean isLicensed() { return this.licensed; }
    public LicenseStub setLicensed(boolean licensed) { this.licensed = licensed; return this; }

    @Override public boolean isCore() { return this.core; }
    public LicenseStub setCore(boolean core) { this.core = core; return this; }

    @Override public boolean isFree() { return this.free; }
    public LicenseStub setFree(boolean free) { this.free = free; return this; }

    @Override public boolean isProject() { return this.project; }
    public LicenseStub setProject(boolean project) { this.project = project; return this; }

    @Override public boolean isTrialLicense() { return false; }
}
