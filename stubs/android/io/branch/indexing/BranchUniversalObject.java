/* Stand-in for Branch's BranchUniversalObject (a plain stand-in; the service is not rebuilt):
 * the share sheet is the platform chooser with a link made from the metadata (no real host). */
package io.branch.indexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Branch also calls onShareLinkDialogDismissed and onChannelSelected, but this stub never does
     * and ignores linkProperties.
     */
    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener listener) {
        Uri.Builder link = new Uri.Builder().scheme("annlite").authority("referral");
        for (Map.Entry<String, String> e : metadata.entrySet()) {
            link.appendQueryParameter(e.getKey(), e.getValue());
        }
        String url = link.build().toString();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle())
                .putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + url);
        activity.startActivity(Intent.createChooser(send, style.getMessageTitle()));
        listener.onShareLinkDialogLaunched();
        // The platform chooser does not tell which app was picked, so the channel stays unknown.
        listener.onLinkShareResponse(url, null, null);
    }
}
