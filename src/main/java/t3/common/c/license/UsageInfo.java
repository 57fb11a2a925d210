/*
 * Mutable holder for the usage and trial details that requestUsageToken sends; buildUsageInfo
 * fills it in place, and trial fields keep their defaults, null or false, when the licenses are
 * not trials.
 */
package t3.common.c.license;

import java.time.Instant;
import java.time.LocalDate;

import t3.utils.connman.version.AppVersion;

public class UsageInfo {
    String instanceId;
    String osInfo;
    AppVersion appVersion;
    String hostname;
    boolean isOnInitialTrial;
    boolean isOnRenewedTrial;
    boolean isOnReactivatedTrial;
    Instant trialStartDate;
    LocalDate trialExpirationDate;
    public String trialStatus;
    public String trialType;
    public String vqbTestGroup;
}
