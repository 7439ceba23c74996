/* Stand-in for the Facebook SDK's GraphResponse: what a Graph request answered. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(String rawResponse, JSONObject jsonObject, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        // The response code always reads none here, where the SDK prints the connection's HTTP
        // status.
        return "{Response: responseCode: none, graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
