/*
 * Gson fills a list of Property key/value pairs from the "properties" array of the bootstrap
 * service's JSON, and getProperties hands that list back as is.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.response;

import com.google.gson.annotations.SerializedName;
import com.zalbevan.android.app.nfl.steelersnews.model.Property;

import java.util.List;

/**
 * Bootstrap config response object
 *
 */
public class GetBootstrapConfigResponse implements ISmashResponse {

	// Members
	@SerializedName("properties")
	private List<Property> mProperties;

	public List<Property> getProperties() {
		return mProperties;
	}
}
