/*
 * Base Gson deserializer for ISmashResponse that recognizes only the ErrorResponse envelope and
 * returns null for anything else. Subclasses check their own envelope first and call this as a
 * fallback, so callers get a success type, an ErrorResponse or null. For example,
 * {"ErrorResponse":{"errorCode":4}} yields an ErrorResponse whose code is 4.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.response.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ErrorResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;

import java.lang.reflect.Type;

/**
 * Base class for all service JSon deserializers
 *
 */
public class SmashJsonDeserializer implements JsonDeserializer<ISmashResponse> {

	/**
	 * The simple class name, as in {"ErrorResponse": {...}}, like the subclasses' envelopes.
	 */
	private static final String ERROR_RESPONSE_ENVELOPE = ErrorResponse.class
			.getSimpleName();

	@Override
	public ISmashResponse deserialize(JsonElement pJsonElement, Type pType,
			JsonDeserializationContext pContext) throws JsonParseException {
		// Stays null when no error envelope is present, and callers must handle that.
		ISmashResponse retval = null;
		// A body that is not a JSON object throws ClassCastException rather than returning null.
		JsonObject jsonObject = (JsonObject) pJsonElement;
		JsonElement element = jsonObject.get(ERROR_RESPONSE_ENVELOPE);
		if (element != null) {
			// Error Response
			retval = new Gson().fromJson(element, ErrorResponse.class);
		}
		// Keys other than the error envelope are ignored, so an unknown body yields null.
		return retval;
	}
}
