/* Stand-in for the Facebook SDK's GraphRequest: logs each request; there is no Graph service
   here, so every request is answered (on the main thread) with a FacebookRequestError. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "FacebookSdk";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The access token is only logged and not kept, unlike the SDK's GraphRequest, which keeps it
     * (getAccessToken) to sign the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod method, Callback callback) {
        this.graphPath = graphPath;
        this.method = method != null ? method : HttpMethod.GET;
        this.callback = callback;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        Log.i(TAG, "GraphRequest(" + (accessToken != null ? "token of " + accessToken : "no token")
                + ", " + graphPath + ", " + this.parameters + ", " + this.method + ")");
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                callback == null ? null : r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, callback == null ? null
                : r -> callback.onCompleted(r.getJSONObject() != null ? r.getJSONObject().optJSONArray("data") : null, r));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
        Log.i(TAG, "setParameters(" + graphPath + ", " + this.parameters + ")");
    }

    /**
     * Returns nothing here, whereas the SDK's executeAsync returns the GraphRequestAsyncTask that
     * runs the request.
     */
    public void executeAsync() {
        Log.i(TAG, "executeAsync(" + method + " " + graphPath + ", " + parameters + ")");
        final GraphResponse response = new GraphResponse(null, null, new FacebookRequestError(
                "no Graph service here: " + method + " " + graphPath + " was not sent"));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }
}
