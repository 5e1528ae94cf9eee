/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.utils.ShareBoardlistener, which
 * is not served: called by the share board that ShareAction.open() shows, with the platform the
 * user picked.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
