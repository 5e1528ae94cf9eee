/*
 * Builds a share board with eight platforms and sends the user's choice either through the Umeng
 * ShareAction flow or, for Twitter only, through a direct twitter4j status update on a background
 * thread. Content (text, image URL, bitmap, file, target URL) lives in fields set by the
 * constructor or setters and is read when the user clicks a platform, not when open() is called.
 * Umeng outcomes are shown as toasts by umShareListener. Twitter outcomes go to the supplied
 * Handler as SHARE_RESULT, with 1 for success and 0 for failure. With no stored Twitter access
 * token, the browser is opened on the authentication page instead, and twitterCallback is used as
 * the OAuth callback.
 */
package com.torvibex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.torvibex.R;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class UMShareUtil {

    private ShareBoardlistener shareBoardlistener;

    private final String TAG = "UMShareUtil";

    /**
     * The order of this array sets the order of the buttons on the share board that open() shows.
     */
    private static final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.FACEBOOK,
            SHARE_MEDIA.TWITTER,
            SHARE_MEDIA.SMS,
            SHARE_MEDIA.WHATSAPP,
            SHARE_MEDIA.EMAIL,
            SHARE_MEDIA.SINA
    };

    private Activity activity;
    private Handler handler;
    private Twitter twitter;
    private String twitterCallback;
    private String text;
    private String imageUrl;
    private String targetUrl;
    private File file;
    private Bitmap bitmap;
    private UMImage umImage;

    public UMShareUtil(Activity activity,Handler handler,String twitterCallback) {
        this.activity = activity;
        this.twitterCallback = twitterCallback;
        this.handler = handler;
        // Every board click goes to share(), so a setter called after construction but before the
        // click still affects what is shared.
        shareBoardlistener=new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                share(share_media);
            }
        };
        // One Twitter instance per object holds the consumer credentials and, once gotoTwitter
        // sets it, the access token; getTwitter returns this same instance.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
    }

    /**
     * 构造时直接传入分享内容
     * @param activity
     * @param text
     * @param imageUrl
     * @param targetUrl
     * @param handler
     * @param file
     * @param twitterCallback
     */
    public UMShareUtil(Activity activity,String text , String imageUrl ,String targetUrl,Handler handler , File file , String twitterCallback) {
        this.twitterCallback = twitterCallback;
        this.handler = handler;
        this.activity = activity;
        this.text = text;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.file = file;
        shareBoardlistener=new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                share(share_media);
            }
        };
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imagePath) {
        this.imageUrl = imagePath;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Decodes immediately, so activity must already be non-null; the bitmap becomes the image only
     * when imageUrl is not effective.
     */
    public void setBitmapByResoures(int id) {
        bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
    }

    /**
     * Only shows the board; nothing is shared until the user picks a platform.
     */
    public void open(){
        new ShareAction(activity).setDisplayList(displaylist)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }


    private void share(SHARE_MEDIA platform){
        // Twitter skips the Umeng share action entirely, so umShareListener never fires for it.
        if (platform == SHARE_MEDIA.TWITTER){
            gotoTwitter();
        }else{
            ShareAction shareAction = new ShareAction(activity)
                    .setPlatform(platform)
                    .setCallback(umShareListener);

            // Empty text falls back to the fixed "That's" text, so non-Twitter shares always carry
            // some text.
            if(Validator.isEffective(text)){
                MyLogger.i(TAG, "text:" + text);
                shareAction.withText(text);
            }else{
                MyLogger.i(TAG, "text:" + "默认的");
                shareAction.withText("That's");
            }

            // Only one image is attached, chosen in the order imageUrl, then bitmap, then file;
            // for example, with both imageUrl and file set, only the URL image is sent.
            if(Validator.isEffective(imageUrl)){
                UMImage image = new UMImage(activity, imageUrl);
                shareAction.withMedia(image);
            }else if(bitmap != null){
                UMImage image = new UMImage(activity, bitmap);
                shareAction.withMedia(image);
            }else if(file != null){
                UMImage image = new UMImage(activity, file);
                shareAction.withMedia(image);
            }

            if (Validator.isEffective(targetUrl)){
                shareAction.withTargetUrl(targetUrl);
            }

            // The outcome arrives later through umShareListener, not as a return value.
            shareAction.share();
        }
    }

    /**
     * 跳转推特
     */
    private void gotoTwitter() {
        // A new thread is used because the image download and updateStatus are network calls,
        // which Android does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken = MySharedPreferences.getInstance().getAccessToken(activity);
                    // Without a stored token the else branch only starts authorization; nothing is
                    // posted, and a later share posts only once getAccessToken returns a token.
                    if (accessToken != null){
                        MyLogger.i(TAG, "accessToken != null");
                        twitter.setOAuthAccessToken(accessToken);
                        StatusUpdate statusUpdate = null;
                        if (Validator.isEffective(text) && Validator.isEffective(targetUrl)){
                            statusUpdate = new StatusUpdate(text + " " + targetUrl);
                        }else if (Validator.isEffective(text)){
                            statusUpdate = new StatusUpdate(text);
                        }else if (Validator.isEffective(targetUrl)){
                            statusUpdate = new StatusUpdate(targetUrl);
                        }else{
                            statusUpdate = new StatusUpdate(null);
                        }
                        if(file != null){
                            statusUpdate.setMedia(file);
                        }
                        // The URL image is opened with HttpURLConnection and its stream is handed
                        // over with text as the media name, so reading happens during
                        // updateStatus.
                        if (Validator.isEffective(imageUrl)){
                            URL url = new URL(imageUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            statusUpdate.setMedia(text, connection.getInputStream());
                        }else if (bitmap != null){
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The bitmap is compressed to JPEG at quality 100, fully into memory,
                            // and then wrapped as a stream for setMedia.
                            bitmap.compress(Bitmap.CompressFormat.JPEG , 100 , baos);
                            InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
                            statusUpdate.setMedia(text , sbs);
                        }
                        MyLogger.i(TAG , "statusUpdate : " + statusUpdate.toString());
                        // Blocking network call; any failure throws into the catch below and is
                        // reported as 0.
                        Status status = twitter.updateStatus(statusUpdate);
                        User user = status.getUser();
                        // MessageType.SHARE_RESULT: Twitter分享结果消息
                        if (user != null){
                            // A non-null user on the returned status counts as success (1); a null
                            // user sends 0.
                            MessageDispatcher.sendMessage(handler, MessageType.SHARE_RESULT, 1);
                        }else{
                            MessageDispatcher.sendMessage(handler, MessageType.SHARE_RESULT, 0);
                        }
                    }else{
                        MyLogger.i(TAG, "accessToken == null");
                        // The request token carries twitterCallback as its callback, and its
                        // authentication URL is opened in a browser through an ACTION_VIEW intent.
                        RequestToken requestToken = twitter.getOAuthRequestToken(twitterCallback);
                        MyLogger.i("request token:" + requestToken.getToken());
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(requestToken.getAuthenticationURL())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed request-token fetch or image download,
                    // reports 0 to the handler.
                    MessageDispatcher.sendMessage(handler, MessageType.SHARE_RESULT, 0);
                }
            }
        }).start();
    }

    /**
     * Handles Umeng outcomes for non-Twitter platforms by showing a toast only; the handler is
     * never told about them.
     */
    private UMShareListener umShareListener = new UMShareListener(){

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, activity.getResources().getString(R.string.share_success),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            t.printStackTrace();
            Toast.makeText(activity,activity.getResources().getString(R.string.share_fail),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity,activity.getResources().getString(R.string.share_cancel),Toast.LENGTH_SHORT).show();
        }
    };

    public Twitter getTwitter() {
        return twitter;
    }

}
