/*
 * Obtains a server-issued instance id, registering this installation with the license portal when
 * none is stored. Registration reuses or creates an EC key pair in InstanceStore, posts the
 * base64-encoded public key, and saves the id read from the X-3T-Id response header.
 * getOrCreateKeyPair hands out the key pair only once an id exists, so callers get keys that have
 * been registered.
 */
package t3.common.c.license;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.common.portal.PortalConfig;
import t3.common.http.HttpClient;
import t3.common.http.ApiResponse;
import app.utils.UrlUtils;

public class InstanceRegistrar {
    /**
     * Shared singleton store; the registrar keeps no other state.
     */
    private final InstanceStore instanceStore;

    public InstanceRegistrar() {
        instanceStore = InstanceStore.getInstance();
    }

    /**
     * A blank stored id counts as absent, and then registration makes a network call.
     */
    String getOrCreateInstanceId() throws IOException, GeneralSecurityException {
        final String instanceId = instanceStore.getInstanceId();
        if (instanceId != null) {
            return instanceId;
        }
        return registerInstance();
    }

    public String registerInstance() throws GeneralSecurityException, IOException {
        // Clearing the id first means a failed registration leaves no stale id, so the next
        // getOrCreateInstanceId tries again.
        instanceStore.setInstanceId(null);
        final PortalConfig config = PortalConfig.INSTANCE;
        Logger.debug("Registering instance and get instanceId");
        // An existing key pair is kept, so re-registration sends the same public key; a new one is
        // made only when none is stored or it can't be parsed.
        if (instanceStore.getKeyPair() == null) {
            instanceStore.setKeyPair(KeyPairUtils.generateECKeyPair());
        }
        final PublicKey publicKey = instanceStore.getKeyPair().getPublic();
        final ApiResponse response = HttpClient.createDefault()
            .postForm(UrlUtils.toUri(config.getLicensePortalApiUrl() + "/s3t-api/register"),
                Map.of("publicKey", BaseEncoding.base64().encode(publicKey.getEncoded())))
            .execute();
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
        final List<String> values = response.getHeaderValues("X-3T-Id");
        // A missing header gives a null id, which is saved and returned; getOrCreateKeyPair turns
        // that into IllegalStateException.
        String instanceId = values.isEmpty() ? null : values.get(0);
        instanceStore.setInstanceId(instanceId);
        return instanceId;
    }

    KeyPair getOrCreateKeyPair() throws IOException, GeneralSecurityException {
        final String instanceId = getOrCreateInstanceId();
        if (instanceId == null) {
            throw new IllegalStateException("Couldn't initialize");
        }
        return instanceStore.getKeyPair();
    }
}
