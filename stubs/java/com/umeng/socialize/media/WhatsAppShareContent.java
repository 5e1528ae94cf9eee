/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.media.WhatsAppShareContent, which
 * is not served: WhatsApp's view of a ShareContent. The app builds one and drops it; the
 * stand-in ShareAction hands WhatsApp the content itself.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.ShareContent;

public class WhatsAppShareContent {

    private ShareContent mShareContent;

    public WhatsAppShareContent(ShareContent shareContent) {
        mShareContent = shareContent;
    }
}
