package com.zalbevan.android.app.nfl.steelersnews.webservice.response;

/**
 * Standard interface for a response object from the REST API.
 *
 */
public interface ISmashResponse {
	// Marker interface - no methods to be called by clients.
}
