package t3.utils.ssl.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableObject;
import org.pmw.tinylog.Logger;

import app.utils.ThrowableMessages;
import app.utils.OperatingSystem;

/**
 * Certificate Providers
 */
public class CertificateProviders {

    /**
     * Built once at class load and cached, so operating system stores are queried at most once per
     * successful first call.
     */
    public static CertificateProvider DEFAULT_PROVIDER = CertificateProviders.cached(CertificateProviders.defaultProvider());

    /**
     * Construct a CertificateProvider from files with PEM certificates.
     *
     * @param allFiles Array of pathnames to certificate files
     * @return provider
     */
    public static CertificateProvider fromFiles(String... allFiles) {
        return fromFileList(List.of(allFiles));
    }

    /**
     * Construct a CertificateProvider from files with PEM certificates.
     *
     * @param allFiles List of pathnames to certificate files
     * @return provider
     */
    public static CertificateProvider fromFileList(List allFiles) {
        // Files are not opened here; each path is read only when getCertificates runs.
        List fileStreamSources = (List) ((List<String>) allFiles).stream().map(FileStreamSource::new).collect(Collectors.toList());
        return new PemCertificateProvider(fileStreamSources);
    }


    /**
     * Construct a CertificateProvider from Java resources with PEM certificates.
     *
     * @param allResources Array of Java resource names
     * @return provider
     */
    public static CertificateProvider fromResources(String... allResources) {
        return fromResourceList(List.of(allResources));
    }

    /**
     * Construct a CertificateProvider from Java resources with PEM certificates.
     *
     * @param allResources List of Java resource names
     * @return provider
     */
    public static CertificateProvider fromResourceList(List allResources) {
        List sources = (List) ((List<String>) allResources).stream().map(ResourceStreamSource::new)
                .collect(Collectors.toList());
        return new PemCertificateProvider(sources);
    }

    /**
     * Returns a default instance. The certificates are read from the trust
     * factories and from the keystores of the operating system.
     *
     * @return CertificateProvider
     */
    public static CertificateProvider defaultProvider() {
        final List providers;
        if (OperatingSystem.isMac()) {
            providers = List.of(
                    new TrustManagerCertificateProvider(),
                    new MacOsKeychainCertificateProvider(),
                    new MacOsSystemCertificateProvider()
            );
        } else if (OperatingSystem.isWindows()) {
            providers = List.of(
                    new TrustManagerCertificateProvider(),
                    new WindowsCertificateProvider()
            );
        } else {
            providers = List.of(
                    new TrustManagerCertificateProvider(),
                    new LinuxCertificateProvider()
            );
        }

        // Providers are created now but queried lazily, on every call of the returned provider.
        return () -> collectCertificates(providers);
    }

    /**
     * Collect certificates from all providers.
     */
    private static List collectCertificates(List providers) throws CertificateProviderException {
        // One failing provider must not hide the others, so errors are collected and the loop
        // continues.
        List result = new ArrayList();
        List errors = new ArrayList();

        for (CertificateProvider certificateProvider : (List<CertificateProvider>) providers) {
            try {
                result.addAll(certificateProvider.getCertificates());
            } catch (CertificateProviderException ex) {
                Logger.warn(ex);
                errors.add(ex);
            } catch (Exception ex) {
                Logger.warn(ex);
                errors.add(new CertificateProviderException(ThrowableMessages.describe(ex), ex));
            }
        }

        // If there are no certificates and errors are reported, we throw the combined error.
        // If there is at least one certificate, the certificates are returned without an exception.
        if (result.isEmpty() && !errors.isEmpty()) {
            throw combineErrors(errors);
        }

        // Sources overlap, for example the trust store and the keychain, so duplicates are removed
        // by equals while keeping first-seen order.
        return (List) result.stream().distinct().collect(Collectors.toList());
    }

    /**
     * If there is only one error, this error is returned.
     * If more than one error, a new exception with the message created from
     * the error messages of all exceptions is returned.
     */
    private static CertificateProviderException combineErrors(List errors) {
        // Callers only reach this with at least one error; an empty list is a programming error.
        if (errors.isEmpty()) {
            throw new IllegalArgumentException("No errors");
        } else if (errors.size() == 1) {
            return (CertificateProviderException) errors.get(0);
        }

        String combinedMessage = "no certificates found, multiple errors:\n" +
                ((List<CertificateProviderException>) errors).stream()
                        .map(Throwable::getMessage)
                        .collect(Collectors.joining("\n\n"));

        return new CertificateProviderException(combinedMessage);
    }

    /**
     * Cache the result of another provider.
     * The created CertificateProvider calls the specified one only once and
     * saves its result.
     * The results are distributed to the callers as a unmodifiable list.
     *
     * @param delegate Delegate to be executed
     * @return a new CertificateProvider
     */
    private static CertificateProvider cached(CertificateProvider delegate) {
        // A null value marks an empty cache; a failed first call leaves it null, so the delegate
        // is retried next time.
        final MutableObject cache = new MutableObject();
        return () -> {
            // first call - fill the cache
            if (cache.getValue() == null) {
                // The copy is unmodifiable and rejects null elements, so a delegate returning
                // nulls fails here. No lock guards the cache, so concurrent first calls may each
                // run the delegate.
                cache.setValue(List.copyOf(delegate.getCertificates()));
            }
            // return the cached value
            return (List) cache.getValue();
        };
    }

}
