/* Stand-in for Branch's Branch (a plain stand-in; the service is not rebuilt):
 * a session answers with the link's query parameters. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    private Branch() {
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    /**
     * The session data is only the link's query parameters and the error is always null, whereas
     * the Branch SDK resolves the session through its service.
     */
    public void initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        if (data != null) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(params, null);
            }
        });
    }
}
