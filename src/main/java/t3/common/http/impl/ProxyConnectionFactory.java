/*
 * Opens connections through the given proxy. When the owning client has a username and
 * credentials, it adds an authenticator that answers that connection's login challenges.
 */
package t3.common.http.impl;

import com.google.api.client.http.javanet.DefaultConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import t3.common.net.http.client.CredentialsAuthenticator;

class ProxyConnectionFactory extends DefaultConnectionFactory
{
	final DefaultHttpClient client;

	ProxyConnectionFactory(DefaultHttpClient client, Proxy proxy)
	{
		super(proxy);

		this.client = client;
	}


	@Override
	public HttpURLConnection openConnection(URL url) throws IOException
	{
		final HttpURLConnection connection = super.openConnection(url);

		// Without a non-blank username and non-null credentials, no per-connection authenticator
		// is set, so the JVM-wide default applies.
		if (StringUtils.isNotBlank(client.username) && client.credentials != null)
			connection.setAuthenticator(new CredentialsAuthenticator(client.username, client.credentials));

		return connection;
	}
}
