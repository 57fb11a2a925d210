/*
 * Immutable outcome of one connectivity check, built only through the two factory methods. A
 * success carries a null error and null certificates. A failure carries the thrown error and the
 * certificate chain fetched afterwards, which DiagnosticReport reads only on the failure path.
 */
package t3.common.license.check;

import java.security.cert.Certificate;

class ConnectivityResult {

    private final boolean success;
    private final Throwable error;
    private final Certificate[] certificates;

    private ConnectivityResult(boolean success, Throwable error, Certificate[] certificates) {
        this.success = success;
        this.error = error;
        this.certificates = certificates;
    }

    static ConnectivityResult createSuccess() {
        return new ConnectivityResult(true, null, null);
    }

    static ConnectivityResult createFailure(Throwable error, Certificate[] certs) {
        return new ConnectivityResult(false, error, certs);
    }

    public boolean isSuccess() {
        return success;
    }

    public Throwable getError() {
        return error;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

}
