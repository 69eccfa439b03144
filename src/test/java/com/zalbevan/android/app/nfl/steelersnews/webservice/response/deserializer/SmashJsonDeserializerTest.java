/*
 * Feeds GetNewsArticlesResponseDeserializer, registered for ISmashResponse, an ErrorResponse
 * envelope shaped like the one ServicesStandIn sends for a refused token. It checks that the
 * result is an ErrorResponse carrying code 401; any other result type fails on the cast.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.response.deserializer;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ErrorResponse;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;

import org.junit.Test;

public class SmashJsonDeserializerTest {

    @Test
    public void errorEnvelopeGivesTheError() {
        ISmashResponse response = new GsonBuilder()
                .registerTypeAdapter(ISmashResponse.class, new GetNewsArticlesResponseDeserializer()).create()
                .fromJson("{\"ErrorResponse\":{\"errorCode\":401,\"errorMessage\":\"Invalid\"}}", ISmashResponse.class);

        assertEquals(401, ((ErrorResponse) response).getErrorCode());
    }
}
