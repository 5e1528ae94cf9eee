/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.UMShareListener, which is not
 * served: the result of a ShareAction.share(), on the main thread.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
