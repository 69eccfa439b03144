/*
 * Fetches the bootstrap configuration on a background thread and saves its version-deprecation
 * setting to shared preferences. doInBackground builds a Gson that routes ISmashResponse through
 * the bootstrap deserializer, and a Retrofit adapter with the common request interceptor; it then
 * calls the service. Only a GetBootstrapConfigResponse result is processed, so an error response,
 * a null result or a RetrofitError leaves the preferences untouched. processBootstrapProperties
 * reads mContext, so it must run before doInBackground clears that field.
 */
package com.zalbevan.android.app.nfl.steelersnews.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.nfl.steelersnews.helper.PackageHelper;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.model.Property;
import com.zalbevan.android.app.nfl.steelersnews.webservice.request.SmashRequestInterceptor;
import com.zalbevan.android.app.nfl.steelersnews.webservice.request.SportsMashBootstrapService;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.GetBootstrapConfigResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.deserializer.GetBootstrapConfigResponseDeserializer;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Task to hit the bootstrap service
 */
public class GetBootstrapConfigTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Matched with equals, so the key must match exactly, including case.
	 */
	private static final String PROPERTY_KEY_VERSION_DEPRECATED = "VERSION_DEPRECATED";
	/**
	 * Default base URL; the system property read in doInBackground takes precedence when it is
	 * set.
	 */
	private static final String SPORTS_MASH_BOOTSTRAP_SERVICE_URI = "https://services.newsbackend.example/v1/bootstrap/";

	/**
	 * Held only while doInBackground runs and set to null when it ends.
	 */
	private Context mContext;

	/**
	 * Constructor
	 *
	 * @param pContext
	 *            Context to use
	 */
	public GetBootstrapConfigTask(Context pContext) {
		mContext = pContext;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// Stays null unless the service returns the bootstrap response type.
		GetBootstrapConfigResponse retval = null;

		// Deserializer
		GsonBuilder gsonBuilder = new GsonBuilder();
		// The service method is declared to return ISmashResponse, so this adapter decides the
		// concrete class: the bootstrap envelope, then the error envelope, otherwise null.
		gsonBuilder.registerTypeAdapter(ISmashResponse.class, new GetBootstrapConfigResponseDeserializer());
		Gson gson = gsonBuilder.create();

		// Create REST adapter
		RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
		restAdapterBuilder
				.setServer(System.getProperty("steelersnews.bootstrap.uri", SPORTS_MASH_BOOTSTRAP_SERVICE_URI));
		restAdapterBuilder.setConverter(new GsonConverter(gson));
		// Adds the X-WSSE header and the common query params to every request from this adapter.
		restAdapterBuilder.setRequestInterceptor(new SmashRequestInterceptor());
		RestAdapter restAdapter = restAdapterBuilder.build();

		// Get bootstrap config response
		SportsMashBootstrapService service = restAdapter
				.create(SportsMashBootstrapService.class);
		try {
			ISmashResponse response = service.getBootstrapConfig();
			// Fails for both null and ErrorResponse, so both fall through without any processing.
			if (response instanceof GetBootstrapConfigResponse) {
				retval = (GetBootstrapConfigResponse) response;
			}
		} catch (RetrofitError e) {
			// Log error
			e.printStackTrace();
		}

		// Process
		if (retval != null) {
			processBootstrapProperties(retval.getProperties());
		}
		// Processing has finished by this point, so the context is no longer needed.
		mContext = null;
		return null;
	}

	/**
	 * Processes bootstrap properties settings
	 *
	 * @param pProperties
	 *            List of properties from the service
	 */
	private void processBootstrapProperties(List<Property> pProperties) {
		// A null or empty list returns without writing, so any previously stored deprecation
		// values stay as they were.
		if (pProperties == null || pProperties.size() <= 0) {
			return;
		}
		// Search for version deprecated property
		Property versionDeprecatedProperty = null;
		for (Property property : pProperties) {
			String propertyKey = property.getKey();
			// The isEmpty check skips null keys before equals is called; the first matching
			// property wins.
			if (!TextUtils.isEmpty(propertyKey) && propertyKey.equals(PROPERTY_KEY_VERSION_DEPRECATED)) {
				versionDeprecatedProperty = property;
				break;
			}
		}
		// Save version deprecated settings
		int versionCode = -1;
		// A non-empty list with no matching key still writes these defaults, -1 and null, over any
		// earlier stored values.
		String versionDeprecatedMessage = null;
		if (versionDeprecatedProperty != null) {
			versionCode = PackageHelper.getAppVersionCode(mContext);
			// Any negative code is normalized, so -5 is stored as -1.
			if (versionCode < 0) {
				versionCode = -1;
			}
			// The message is the property value as received and may itself be null.
			versionDeprecatedMessage = versionDeprecatedProperty.getValue();
		}
		// The code and the message are written together so that they stay in step.
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(mContext);
		sharedPreferencesManager.setDeprecatedVersionCode(versionCode);
		sharedPreferencesManager.setDeprecatedVersionMessage(versionDeprecatedMessage);
	}
}
