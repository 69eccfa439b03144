/*
 * Runs the common interception first for its header and params, then adds a limit query param of
 * 30.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.request;

/**
 * News service interceptor
 *
 */
public class SmashRequestNewsInterceptor extends SmashRequestInterceptor {

	// Query params
	private static final String QPARAM_LIMIT = "limit";
	// Query params values
	private static final String MAX_THREADS = "30";

	@Override
	public void intercept(RequestFacade pRequestFacade) {
		// The base class must run first so that the shared header and params come before this
		// param.
		super.intercept(pRequestFacade);
		pRequestFacade.addQueryParam(QPARAM_LIMIT, MAX_THREADS);
	}
}
