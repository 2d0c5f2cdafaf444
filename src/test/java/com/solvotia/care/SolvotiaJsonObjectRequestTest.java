/*
 * Checks how SolvotiaJsonObjectRequest parses a reply body: an empty body is a success with a null
 * result, a JSON object body is parsed, and any other body is a ParseError.
 */
package com.solvotia.care;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SolvotiaJsonObjectRequestTest {
    /**
     * Only parsing is tested, so the method, header map, loopback URL and no-op listeners are
     * never used to send anything.
     */
    private final SolvotiaJsonObjectRequest request = new SolvotiaJsonObjectRequest(Request.Method.POST,
            Map.of("X-Solvotia-App-Platform", "android"), "http://127.0.0.1/", new JSONObject(), response -> { }, error -> { });

    private Response<JSONObject> parse(String body) {
        // The NetworkResponse holds just the body bytes, encoded as UTF-8.
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void anEmptyReplyIsASuccessAJsonOneIsParsedAndAnythingElseIsAParseError() throws Exception {
        assertTrue(parse("").isSuccess());
        assertNull(parse("").result);
        assertEquals(1, parse("{\"a\":1}").result.getInt("a"));
        assertTrue(parse("not json").error instanceof ParseError);
    }
}
