/*
 * Adds an X-WSSE header and fixed limit, appId and appVer query params to every request it
 * intercepts. If building the token throws, the header is left off and the stack trace is printed,
 * but the query params are still added.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.request;

import com.zalbevan.android.app.nfl.steelersnews.security.WSSEToken;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit.RequestInterceptor;

/**
 * Intercepts web service requests to provide the common header and query
 * params required by the backend.
 *
 */
public class SmashRequestInterceptor implements RequestInterceptor {

	// Query params
	private static final String QPARAM_APP_ID = "appId";
	private static final String QPARAM_APP_VER = "appVer";
	private static final String QPARAM_LIMIT = "limit";

	// Query params values
	private static final String MAX_THREADS = "30";
	private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_VERSION = "3.0";

	private static final String HEADER_NAME_WSSE = "X-WSSE";

	@Override
	public void intercept(RequestFacade pRequestFacade) {
		// A new WSSEToken is built for each intercepted request, not shared between requests.
		try {
			// X-WSSE
			pRequestFacade.addHeader(HEADER_NAME_WSSE, new WSSEToken()
					.getHeaderPayload());
		} catch (UnsupportedEncodingException uee) {
			// After an encoding or algorithm failure, the request goes on without the X-WSSE
			// header.
			uee.printStackTrace();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}

		// Query params
		pRequestFacade.addQueryParam(QPARAM_LIMIT, MAX_THREADS);
		pRequestFacade.addQueryParam(QPARAM_APP_ID, APP_ID);
		pRequestFacade.addQueryParam(QPARAM_APP_VER, APP_VERSION);
	}
}
