/* Stand-in for Branch's ShareSheetStyle (a plain stand-in; the service is not rebuilt). */
package io.branch.referral.util;

import android.content.Context;

public class ShareSheetStyle {
    private final String messageTitle;
    private final String messageBody;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
