/*
 * Exposes native actions to page JavaScript: each @JavascriptInterface method becomes callable
 * from a page once an instance is registered on a WebView. Android runs these calls on a WebView
 * background thread, not the UI thread. Calls that feed the screen's UI pack their string
 * arguments into a SparseArray and send it to callBackHandler under a MessageType code. Navigation
 * calls start activities or show the map dialog directly from mActivity, and the token and VPN
 * queries return their result to the page synchronously.
 */
package com.torvibex.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import com.torvibex.home.gallery.PhotoWallActivity;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.search.SearchActivity;
import com.torvibex.util.HardWare;
import com.torvibex.util.MapUtil;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.Validator;

public final class ThatsInterface {

    private static final String TAG = "ThatsInterface";

    private Activity mActivity;

    /**
     * Receives the SparseArray messages; its owner must read the values at the fixed indices used
     * below.
     */
    private Handler callBackHandler;

    public ThatsInterface(Activity activity, Handler handler) {
        mActivity = activity;
        callBackHandler = handler;
    }

    //********************************************js调用java interface方法  start*****************************************//

    /**
     * wap评论和收藏
     */
    @JavascriptInterface
    public void commentAndfavorite(final String commentNum, final String isCollection, final String channelId, final String id) {
        MyLogger.i(TAG, "commentAndfavorite commentNum:" + commentNum + ", isCollection:" + isCollection + ",channelId:" + channelId + ",id:" + id);
        // Index layout for JS_UPDATE_TITLEBAR: 0 is the comment count, 1 the collection flag, 2
        // the channel id and 3 the item id, all kept as the strings the page passed.
        SparseArray<String> data = new SparseArray<>();
        data.put(0, commentNum);
        data.put(1, isCollection);
        data.put(2, channelId);
        data.put(3, id);
        MessageDispatcher.sendMessage(callBackHandler, MessageType.JS_UPDATE_TITLEBAR, data);
    }

    /**
     * 第三方分享
     */
    @JavascriptInterface
    public void sharingData(final String shareTitle, final String shareUrl, final String shareImgUrl) {
        MyLogger.i(TAG, "sharingData shareTitle:" + shareTitle + ", shareUrl:" + shareUrl + ",shareImgUrl:" + shareImgUrl);
        // Index layout for JS_SHARING_INFO: 0 is the title, 1 the share URL and 2 the image URL.
        SparseArray<String> data = new SparseArray<>();
        data.put(0, shareTitle);
        data.put(1, shareUrl);
        data.put(2, shareImgUrl);
        MessageDispatcher.sendMessage(callBackHandler, MessageType.JS_SHARING_INFO, data);
    }

    /**
     * 返回客户端token
     */
    @JavascriptInterface
    public String getUserToken() {
        // The raw token is returned to the page, but the log records only whether it passes
        // Validator.isEffective, never its value.
        String token = MySharedPreferences.getInstance().getToken(mActivity);
        MyLogger.i(TAG, "getUserToken token effective:" + Validator.isEffective(token));
        return token;
    }

    /**
     * 跳转地图查看
     */
    @JavascriptInterface
    public void goToMap(String longitude, String latitude, String name) {
        MyLogger.i(TAG, "goToMap lng:" + longitude + ", lat:" + latitude + ",name:" + name);
        // The arguments are reordered: MapUtil receives latitude before longitude, the reverse of
        // the JavaScript signature.
        MapUtil.showMapSelectDialog(mActivity, latitude, longitude, name);
    }

    /**
     * 跳转搜索
     */
    @JavascriptInterface
    public void goSearch(String channelId, String searchKey) {
        MyLogger.i(TAG, "goSearch channelId:" + channelId + ",key:" + searchKey);
        // The channel and key arrive from the page and are passed on unchecked as the channel and
        // key extras.
        Intent intent = new Intent(mActivity, SearchActivity.class);
        intent.putExtra("channel", channelId);
        intent.putExtra("key", searchKey);
        mActivity.startActivity(intent);
    }

    /**
     * 跳转相册
     */
    @JavascriptInterface
    public void goGallery(String channelId, String id) {
        MyLogger.i(TAG, "channelId:" + channelId + ",targetId:" + id);
        // Both values must pass Validator.isEffective; otherwise the call does nothing.
        if (Validator.isEffective(channelId) && Validator.isEffective(id)) {
            Intent intent = new Intent(mActivity, PhotoWallActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("channel", channelId);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public boolean isVpnUsed() {
        return HardWare.isVpnUsed();
    }
    //********************************************js调用java interface方法  end*****************************************//

}
