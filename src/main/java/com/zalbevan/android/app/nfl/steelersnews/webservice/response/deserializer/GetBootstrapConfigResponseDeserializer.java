/*
 * Unwraps a bootstrap response sent as {"GetBootstrapConfigResponse": {...}}; any other body goes
 * to the base class, which yields an ErrorResponse or null. The expected key is taken from the
 * class name, so renaming GetBootstrapConfigResponse changes the JSON key this accepts.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.response.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.GetBootstrapConfigResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;

import java.lang.reflect.Type;

/**
 * Deseralizer for the {@link GetBootstrapConfigResponse} response.
 *
 */
public class GetBootstrapConfigResponseDeserializer extends SmashJsonDeserializer {

	private static final String ENVELOPE = GetBootstrapConfigResponse.class
			.getSimpleName();

	@Override
	public ISmashResponse deserialize(JsonElement pJsonElement, Type pType,
			JsonDeserializationContext pContext) throws JsonParseException {
		// A body that is not a JSON object throws ClassCastException here.
		JsonObject jsonObject = (JsonObject) pJsonElement;
		JsonElement element = jsonObject.get(ENVELOPE);
		if (element != null) {
			// A plain new Gson binds the inner object, so it does not come back into this
			// deserializer or use the outer Gson's adapters.
			return new Gson().fromJson(element,
					GetBootstrapConfigResponse.class);
		} else {
			// Without the bootstrap envelope, the result is an ErrorResponse or null.
			return super.deserialize(pJsonElement, pType, pContext);
		}
	}
}
