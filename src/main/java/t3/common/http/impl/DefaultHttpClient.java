/*
 * Builds HTTP requests on a new NetHttpTransport that connects through the configured proxy and
 * trusts certificates from the default certificate provider. Each verb method gets a factory from
 * newRequestFactory, builds a library request, and wraps it in DefaultHttpRequest, which sets the
 * User-Agent and later runs it. ProxyConnectionFactory reads the package-visible username and
 * credentials fields to add proxy login to each connection. FactoryHttpClient overrides
 * newRequestFactory so that requests come from a supplied factory instead.
 */
package t3.common.http.impl;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.common.http.ApiRequest;
import t3.common.http.HttpClient;
import t3.common.proxy.ClientSettings;
import t3.utils.ssl.providers.CertificateProviderException;
import t3.utils.ssl.providers.CertificateProviders;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.store.AppSettings;

public class DefaultHttpClient implements HttpClient
{
	private final Proxy proxy;
	/**
	 * Read by ProxyConnectionFactory, which adds authentication only when this is non-blank and
	 * credentials is non-null.
	 */
	final String username;
	final EncryptedSecret credentials;


	public static DefaultHttpClient fromClientSettings(ClientSettings settings)
	{
		return create(settings.getProxy(), settings.getUsername(), settings.getPassword());
	}


	public static DefaultHttpClient create(Proxy proxy, String username, EncryptedSecret credentials)
	{
		return new DefaultHttpClient(proxy, username, credentials);
	}


	DefaultHttpClient(Proxy proxy, String username, EncryptedSecret credentials)
	{
		this.proxy          = proxy;
		this.username       = username;
		this.credentials    = credentials;
	}


	public static HttpClient fromFactory(HttpRequestFactory factory)
	{
		return createFactoryClient(factory);
	}


	private static HttpClient createFactoryClient(HttpRequestFactory factory)
	{
		// The proxy and credentials come from the current application settings, not from the
		// caller.
		ClientSettings settings = ClientSettings.from(AppSettings.getInstance());

		return new FactoryHttpClient(settings.getProxy(), settings.getUsername(), settings.getPassword(), factory);
	}


	@Override
	public ApiRequest get(URI url) throws IOException
	{
		HttpRequest request = newRequestFactory().buildGetRequest(new GenericUrl(url));
		return new DefaultHttpRequest(request);
	}


	@Override
	public ApiRequest post(URI url) throws IOException
	{
		// No content is attached; the body passed to the library is null.
		HttpRequest request = newRequestFactory().buildPostRequest(new GenericUrl(url), null);
		return new DefaultHttpRequest(request);
	}


	@Override
	public ApiRequest postForm(URI url, Map parameters) throws IOException
	{
		// The parameters are sent as a form-URL-encoded request body.
		HttpRequest request = newRequestFactory().buildPostRequest(
			new GenericUrl(url),
			new UrlEncodedContent(parameters)
		);

		return new DefaultHttpRequest(request);
	}


	@Override
	public ApiRequest postJson(URI url, String body) throws IOException
	{
		// The body is encoded as UTF-8 bytes with content type application/json; a null body
		// throws NullPointerException here.
		HttpRequest request = newRequestFactory().buildPostRequest(
			new GenericUrl(url),
			new ByteArrayContent("application/json", body.getBytes(StandardCharsets.UTF_8))
		);

		return new DefaultHttpRequest(request);
	}


	@Override
	public ApiRequest delete(URI url) throws IOException
	{
		HttpRequest request = newRequestFactory().buildDeleteRequest(new GenericUrl(url));
		return new DefaultHttpRequest(request);
	}


	@Override
	public ApiRequest putJson(URI url, String body) throws IOException
	{
		HttpRequest request = newRequestFactory().buildPutRequest(
			new GenericUrl(url),
			new ByteArrayContent("application/json", body.getBytes(StandardCharsets.UTF_8))
		);

		return new DefaultHttpRequest(request);
	}


	@Override
	public ApiRequest patchJson(URI url, String body) throws IOException
	{
		// The request goes out as POST carrying X-HTTP-Method-Override: PATCH, so the server must
		// honour that header to treat it as PATCH.
		HttpRequest request = newRequestFactory().buildPostRequest(
			new GenericUrl(url),
			new ByteArrayContent("application/json", body.getBytes(StandardCharsets.UTF_8))
		);

		return new DefaultHttpRequest(request).setHeader("X-HTTP-Method-Override", "PATCH");
	}


	/**
	 * A new transport, connection factory and trust setup are built on every call, so no state is
	 * shared between requests made by this class.
	 */
	public HttpRequestFactory newRequestFactory()
	{
		NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
		builder.setConnectionFactory(new ProxyConnectionFactory(this, proxy));

		// Trust must be configured before build(), because only the transport built afterwards
		// gets the certificates.
		configureTrust(builder);

		return builder.build().createRequestFactory();
	}


	/**
	 * Fetch system trusted certificates and add them for built client
	 */
	private void configureTrust(NetHttpTransport.Builder builder)
	{
		// Failures are only logged, and the transport is then built without the added
		// certificates, so requests still proceed.
		try
		{
			// Certificates that are not X.509 are dropped in toPem; the rest reach the builder as
			// one PEM stream.
			String pem = toPem(CertificateProviders.DEFAULT_PROVIDER.getCertificates());

			builder.trustCertificatesFromStream(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
		}
		catch (CertificateProviderException e)
		{
			// We are not able to access system trust store
			Logger.error(e, "Cannot load system trust store");
		}
		catch (IOException | GeneralSecurityException e)
		{
			Logger.error(e);
		}
	}


	private String toPem(List certificates) throws IOException
	{
		List x509Certificates = new ArrayList();

		// Each certificate that is not X.509 is logged and skipped rather than failing the whole
		// conversion.
		for (Certificate certificate : (List<Certificate>)certificates)
			if (certificate instanceof X509Certificate)
				x509Certificates.add((X509Certificate)certificate);
			else
				Logger.warn("Not a X.509 certificate: " + certificate);

		return KeyPairUtils.printInPemFormat(x509Certificates);
	}
}
