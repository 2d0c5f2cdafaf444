/*
 * Volley JSON request that sends the header map given at construction and treats an empty or
 * missing response body as success with a null JSONObject instead of a parse error.
 */
package com.solvotia.care;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SolvotiaJsonObjectRequest extends JsonObjectRequest {

    /**
     * getHeaders returns this same map for every send, as the caller built it.
     */
    private final Map<String, String> headers;

    public SolvotiaJsonObjectRequest(int method, Map<String, String> headers, String endpoint, JSONObject data,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        super(method, endpoint, data, listener, errorListener);
        this.headers = headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = null;
            // With no body, jsonObject stays null and success is returned, so an empty reply
            // reaches the listener rather than the error path.
            if (response.data != null && response.data.length > 0) {
                // The charset comes from Content-Type, falling back to PROTOCOL_CHARSET; invalid
                // JSON becomes a ParseError.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                jsonObject = new JSONObject(jsonString);
            }

            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
