/*
 * Runs one license-server connectivity test under a given set of proxy settings and exposes the
 * outcome through a CompletableFuture. runCheck first resolves the license API URL. It then hands
 * FutureUtils a named supplier that tries a connection with a limit of 30_000 and yields a success
 * or failure result, which is passed to future.complete. getResult may only be called once that
 * future is done.
 */
package t3.common.license.check;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import t3.common.portal.PortalConfig;
import t3.common.proxy.ClientSettings;
import t3.common.c.license.LicenseApiClient;
import app.utils.FutureUtils;
import app.utils.UrlUtils;
import t3.utils.ssl.CertificateUtils;
import t3.utils.store.ConnectivitySettings;

class ConnectivityCheck {

    private final ConnectivitySettings settings;
    /**
     * Completed only through runCheck, with a ConnectivityResult; an exception thrown while
     * connecting becomes a failure result, not an exceptional completion.
     */
    private final CompletableFuture<ConnectivityResult> future;

    public ConnectivityCheck(ConnectivitySettings settings) {
        this.settings = settings;
        future = new CompletableFuture<>();
    }

    public CompletableFuture getFuture() {
        return future;
    }

    /**
     * Throws IllegalStateException if called before completion; an exceptional completion is
     * unwrapped to its cause and rethrown inside a RuntimeException.
     */
    public ConnectivityResult getResult() {
        if (future.isDone()) {
            try {
                return future.get();
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            } catch (ExecutionException ex) {
                throw new RuntimeException(ex.getCause());
            }
        } else {
            throw new IllegalStateException("Result is not ready yet");
        }
    }

    public ConnectivitySettings getSettings() {
        return settings;
    }

    void runCheck() {
        URL licenseUrl;
        try {
            // Resolved before the attempt so the failure branch can fetch the certificate chain
            // from the same address; a malformed URL throws out of runCheck before anything is
            // handed to FutureUtils, and the future then never completes.
            licenseUrl = UrlUtils.parse(PortalConfig.INSTANCE.getLicensePortalApiUrl()).toURL();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        FutureUtils.thenAccept(FutureUtils.supplyNamed(() -> {
            try {
                LicenseApiClient client = new LicenseApiClient(ClientSettings.from(settings));
                client.checkConnectivity(30_000);
                return ConnectivityResult.createSuccess();
            } catch (Exception e) {
                // on failure, collect the certificate chain presented by the license server
                return ConnectivityResult.createFailure(e,
                        CertificateUtils.fetchChain(licenseUrl, ClientSettings.from(settings).getProxyConfig()));
            }
        }, "License Manager connectivity check"), future::complete);
    }
}
