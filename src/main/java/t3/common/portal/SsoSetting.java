package t3.common.portal;

/**
 * The enterprise identity provider the licence portal names for a sign-in domain.
 */
public final class SsoSetting {

    /**
     * Both values are set once and never change.
     */
    private final String idpId;
    private final String clientId;

    public SsoSetting(String idpId, String clientId) {
        this.idpId = idpId;
        this.clientId = clientId;
    }

    public String getIdpId() {
        return idpId;
    }

    public String getClientId() {
        return clientId;
    }
}
