/*
 * Retrofit interface whose single GET fetches the bootstrap JSON relative to the adapter's server.
 * It is typed as ISmashResponse so that the registered Gson deserializer chooses the concrete
 * class.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.request;

import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;

import retrofit.http.GET;

/**
 * Bootstrap service
 */
public interface SportsMashBootstrapService {

	// Services
	final static String SPORTS_MASH_SERVICE_GET_BOOTSTRAP_CONFIG = "/get_bootstrap_config.json";

	/**
	 * This path is appended to the server set in GetBootstrapConfigTask.
	 */
	@GET(SPORTS_MASH_SERVICE_GET_BOOTSTRAP_CONFIG)
	public ISmashResponse getBootstrapConfig();
}
