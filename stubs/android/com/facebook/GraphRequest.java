/* Stand-in for the Facebook SDK's GraphRequest (a plain stand-in; the service is not rebuilt):
 * the "me" request answers with the fields asked for from the profile JSON the token holds. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Facebook SDK, which queries the Graph API over the network and returns a
 * GraphRequestAsyncTask, this stub's executeAsync returns nothing and builds its answer locally.
 */
public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = token.profile;
        String fields = parameters.getString("fields");
        if (fields != null) {
            me = new JSONObject();
            try {
                for (String f : fields.split(",")) {
                    if (token.profile.has(f.trim())) me.put(f.trim(), token.profile.get(f.trim()));
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        final JSONObject answer = me;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }
}
