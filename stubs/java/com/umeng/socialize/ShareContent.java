/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.ShareContent, which is not
 * served: content given to ShareAction.setShareContent; the app sets its image.
 */
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {

    public UMImage mMedia;
}
