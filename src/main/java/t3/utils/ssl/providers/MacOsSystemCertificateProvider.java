/*
 * Runs the macOS security command-line tool as a child process and parses the PEM certificates it
 * prints for the System keychain. getCertificates submits loadCertificates to one shared worker
 * thread and waits at most three seconds for it. The child process is kept in a static field, so a
 * caller that gives up can kill the process the worker started. startSecurityProcess also kills
 * any process still alive from an earlier call before it starts a new one.
 */
package t3.utils.ssl.providers;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.utils.ThrowableMessages;
import app.utils.NamedThread;
import t3.utils.ssl.CertificateUtils;

/**
 * Find certificates in the Apple System KeyStore on Mac OS.
 * <p>
 * A separate process is started to read the keystore; it is given
 * at most three seconds.
 */
class MacOsSystemCertificateProvider implements CertificateProvider {
    private static final String SECURITY_COMMAND = "/usr/bin/security find-certificate -a -p /Library/Keychains/System.keychain";
    /**
     * A single worker thread is shared by all instances, so loads queue and run one after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r ->
            new NamedThread(r, "MacOSXSystemCertificateProviderThread")
    );
    /**
     * The most recently started security process. It is static so destroyProcess can reach the
     * process that loadCertificates started on the worker thread.
     */
    private static Process process;

    @Override
    public List getCertificates() throws CertificateProviderException {
        Future futureCertificates = executor.submit(this::loadCertificates);
        try {
            // Any failure ends up in the catch below: a timeout, an interruption, or an exception
            // thrown inside loadCertificates.
            return (List) futureCertificates.get(3, TimeUnit.SECONDS);
        } catch (Exception ex) {
            // Stops the child process so it does not keep running after the caller has given up.
            destroyProcess();
            throw new CertificateProviderException("Apple System KeyStore timeout: " + ThrowableMessages.describe(ex), ex);
        }
    }

    /**
     * Find certificates in the keyStore on Mac OS using the Security utility,
     * which is started as a separate process.
     */
    public List loadCertificates() throws CertificateProviderException {
        try (InputStream processInputStream = startSecurityProcess()) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Every certificate in the command's output is parsed into one collection; a malformed
            // block raises CertificateException.
            ArrayList certificates = new ArrayList(cf.generateCertificates(processInputStream));
            CertificateUtils.logCertificates("MacOSXSystemCertificateProvider", certificates);
            return certificates;
        } catch (InterruptedException | IOException | CertificateException ex) {
            throw new CertificateProviderException("Apple System KeyStore: " + ThrowableMessages.describe(ex), ex);
        }
    }

    private static void destroyProcess() {
        if (process != null && process.isAlive()) {
            process.destroyForcibly();
        }
    }

    private static InputStream startSecurityProcess() throws IOException, InterruptedException {
        // Kills a previous process that is still alive before the shared reference is replaced.
        destroyProcess();
        // Splitting on whitespace yields the argument array; no single argument in the command
        // contains a space.
        String[] command = SECURITY_COMMAND.split("\\s+");
        process = new ProcessBuilder(command).start();
        return process.getInputStream();
    }

    public static void main(String[] args) throws CertificateProviderException {
        MacOsSystemCertificateProvider provider = new MacOsSystemCertificateProvider();

        List certificates = provider.getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }

}
