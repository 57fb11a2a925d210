package t3.common.c.license;

import t3.common.core.account.EmailVerificationState;

/**
 * The portal's answer on e-mail verification: the state, and how long to wait before asking again.
 */
public final class EmailVerificationStatus {

    private final EmailVerificationState state;
    /**
     * Milliseconds, stored as the portal sent them without any range check.
     */
    private final int pollingDelayMillis;

    public EmailVerificationStatus(EmailVerificationState state, int pollingDelayMillis) {
        this.state = state;
        this.pollingDelayMillis = pollingDelayMillis;
    }

    public EmailVerificationState getState() {
        return state;
    }

    public int getPollingDelayMillis() {
        return pollingDelayMillis;
    }
}
