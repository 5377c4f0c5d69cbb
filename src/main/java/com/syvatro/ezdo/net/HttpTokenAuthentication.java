/*
 * Supplies the stored token verbatim as the authentication header value, with no scheme prefix.
 */
package com.syvatro.ezdo.net;

import org.springframework.http.HttpAuthentication;

public class HttpTokenAuthentication extends HttpAuthentication {
	
	private String mToken;
	
	public HttpTokenAuthentication(String token) {
		mToken = token;
	}

	@Override
	public String getHeaderValue() {
		return mToken;
	}
}
