/*
 * Reads X.509 certificates from a list of stream sources holding PEM text, such as files or
 * class-path resources. For each source the whole text is read as UTF-8 and only its BEGIN/END
 * blocks are kept. The result is parsed one certificate at a time with the Bouncy Castle factory.
 * Sources are read in order, and the first source that fails stops the loop. If nothing was found
 * by then, the error is thrown; otherwise the certificates found so far are returned with a
 * warning.
 */
package t3.utils.ssl.providers;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.pmw.tinylog.Logger;

import app.utils.ThrowableMessages;

/**
 * Find certificates in PEM file
 */
final class PemCertificateProvider implements CertificateProvider {

    /**
     * Holds the sources in the order given; the constructor copies them, so later changes to the
     * caller's list have no effect.
     */
    protected final List sources = new ArrayList();

    public PemCertificateProvider(List sources) {
        this.sources.addAll(sources);
    }

    /**
     * Read certificates from source.
     *
     * @param source StreamSource
     * @return list of certificates
     */
    private List readCertificates(StreamSource source) throws Exception {
        String content;

        try (InputStream is = source.openStream()) {
            content = IOUtils.toString(is, StandardCharsets.UTF_8);
        }

        String pemBlocks = extractPemBlocks(content);
        List certificates = new ArrayList();

        try (InputStream inPem = IOUtils.toInputStream(pemBlocks, StandardCharsets.UTF_8)) {
            BufferedInputStream bis = new BufferedInputStream(inPem);
            CertificateFactory cf = new CertificateFactory();
            // Parses one certificate per call until the buffered stream reports no bytes left; a
            // null result is skipped.
            while (bis.available() > 0) {
                Certificate cert = cf.engineGenerateCertificate(bis);
                if (cert != null) {
                    certificates.add(cert);
                }
            }
        }
        return certificates;
    }

    /**
     * Extract PEM blocks from content and return them
     *
     * @param content Content
     * @return PEM blocks
     */
    private String extractPemBlocks(String content) {
        List result = new ArrayList();
        boolean scanning = false;
        // BEGIN is tested before the add and END after it, so both marker lines are kept. For
        // "junk", "-----BEGIN X-----", "abc", "-----END X-----", "tail", the result is the middle
        // three lines.
        for (String line : content.split("\\r?\\n")) {
            if (line.startsWith("-----BEGIN ")) {
                scanning = true;
            }
            if (scanning) {
                result.add(line);
            }
            if (line.startsWith("-----END ")) {
                scanning = false;
            }
        }
        return String.join("\n", result);
    }

    @Override
    public List getCertificates() throws CertificateProviderException {
        List cert = new ArrayList();
        try {
            for (StreamSource source : (List<StreamSource>) sources) {
                try {
                    cert.addAll(readCertificates(source));
                } catch (Exception ex) {
                    // The source's toString, a path or resource name, is appended so the message
                    // shows which input failed.
                    throw new CertificateProviderException(String.format("%s (%s)", ThrowableMessages.describe(ex), source.toString()), ex);
                }
            }
        } catch (CertificateProviderException ex) {
            // Any certificates from earlier sources take precedence over the error; only an empty
            // result rethrows it.
            if (cert.isEmpty()) {
                throw ex;
            }
            Logger.warn(ex, "Error reading certificates. Will be choked because {0} certificate(s) have already been found", cert.size());
        }

        Logger.debug("Found {0} certificates", cert.size());
        return cert;
    }

}
