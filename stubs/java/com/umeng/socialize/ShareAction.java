/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.ShareAction, which is not served.
 * open() shows a share board (a list dialog of the display list) and hands the pick to the
 * ShareBoardlistener. share() hands the text, link and image on the way an Android app does:
 * SMS as ACTION_SENDTO smsto: with sms_body, email as ACTION_SENDTO mailto: with subject and
 * text, the other platforms as ACTION_SEND addressed to that platform's app package; then it
 * reports onResult to the UMShareListener, or onError when no app takes the intent.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mMedia;
    private SHARE_MEDIA[] mDisplayList;
    private ShareBoardlistener mBoardListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    /** The content's image becomes the share's image. */
    public ShareAction setShareContent(ShareContent shareContent) {
        // Only the content's image is taken here; UMeng's setShareContent also takes the content's
        // text, title and link.
        mMedia = shareContent.mMedia;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    /** The share board: one row per platform of the display list. */
    public void open() {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = name(mDisplayList[i]);
        }
        new AlertDialog.Builder(mActivity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new, empty SnsPlatform is passed here, whereas UMeng's share board
                        // passes the listener the entry of the platform that was tapped.
                        mBoardListener.onclick(new SnsPlatform(), mDisplayList[which]);
                    }
                })
                .show();
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        String body = join(mText, mTargetUrl);
        Uri image = mMedia == null ? null : mMedia.toUri();
        // another app cannot read a web address as a stream: it goes on as a link
        if (image != null && ("http".equals(image.getScheme()) || "https".equals(image.getScheme()))) {
            body = join(body, image.toString());
            image = null;
        }

        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else if (platform == SHARE_MEDIA.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            intent.putExtra(Intent.EXTRA_TEXT, body);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(appPackage(platform));
            if (image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, image);
            } else {
                intent.setType("text/plain");
            }
            if (mTitle != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            }
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
        }

        Throwable error = null;
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            error = new ActivityNotFoundException("No app takes the share to " + platform);
        } else {
            try {
                mActivity.startActivity(intent);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        // This stub never calls onCancel, and it reports onResult as soon as another app has
        // accepted the intent; UMeng's ShareAction calls onCancel when the user cancels the share.
        final Throwable t = error;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (t == null) {
                    mListener.onResult(platform);
                } else {
                    mListener.onError(platform, t);
                }
            }
        });
    }

    private static String join(String first, String second) {
        if (first == null) {
            return second;
        }
        return second == null ? first : first + " " + second;
    }

    private static String appPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case FACEBOOK:
                return "com.facebook.katana";
            case TWITTER:
                return "com.twitter.android";
            case WHATSAPP:
                return "com.whatsapp";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    private static String name(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "WeChat";
            case WEIXIN_CIRCLE:
                return "WeChat Moments";
            case FACEBOOK:
                return "Facebook";
            case TWITTER:
                return "Twitter";
            case SMS:
                return "SMS";
            case WHATSAPP:
                return "WhatsApp";
            case EMAIL:
                return "Email";
            case SINA:
                return "Weibo";
            default:
                return platform.name();
        }
    }
}
