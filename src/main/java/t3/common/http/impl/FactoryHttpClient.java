/*
 * Reuses one supplied request factory for every request instead of building a new transport each
 * time, so connection and trust settings come from that factory.
 */
package t3.common.http.impl;

import com.google.api.client.http.HttpRequestFactory;

import java.net.Proxy;

import t3.utils.ai.secret.EncryptedSecret;

class FactoryHttpClient extends DefaultHttpClient
{
	final HttpRequestFactory requestFactory;


	FactoryHttpClient(Proxy proxy, String username, EncryptedSecret credentials, HttpRequestFactory requestFactory)
	{
		super(proxy, username, credentials);

		this.requestFactory = requestFactory;
	}


	@Override
	public HttpRequestFactory newRequestFactory()
	{
		return requestFactory;
	}
}
