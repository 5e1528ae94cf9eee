/*
 * Settings screen with a done button, cache clearing behind a confirmation dialog, app sharing
 * through MyShareActivity, a contact page and a version label. init creates the weak-reference
 * handler, the progress dialog and a logo image. It also sets the static context and dialog
 * fields, which onResume and onDestroy keep pointing at a live instance. Share results reach
 * MyHandler as SHARE_RESULT messages and become toasts, while onActivityResult forwards returned
 * results to UMShareAPI.
 */
package com.torvibex.side;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.message.MessageType;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MyShareActivity;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.UMShareUtil;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
public class SettingsActivity extends FragmentActivity {

    private final static String TAG = "SettingsActivity";
    /**
     * Being static, these are shared by every instance. Each init overwrites them, so they refer
     * to the most recently created activity, until its onDestroy clears them.
     */
    private static ProgressDialog mProgressDialog;
    private static Context mContext;
    private Activity mActivity;
    private String key = "";
    private MyHandler myHandler;
    private TextView tvDone;
    private TextView tvClear;
    private LinearLayout llContact;
    private LinearLayout llShare;
    private TextView tvVersion;
    private UMShareUtil umShareUtil;
    private UMImage umImage;
    private Tracker mTracker;
    /**
     * Sent as share_text, together with shareUrl as share_targeturl, when the share row is tapped.
     */
    private String shareTitle = "Explore China's Major Cities. Download the Metro Guide App Now!";
    private String shareUrl = "http://www.app-share.example/app/";
    private String twitterCallback = "thats://settingsactivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Here init runs after setContentView; it touches no views, so only findViews depends on
        // the layout being set.
        init();
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        // Opens page timing that onPageEnd in onPause closes with the same string resource.
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_setting));
        MobclickAgent.onResume(this);
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_setting));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_setting));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields must not keep this finished screen or its dialog.
        if (mContext == this) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
            mContext = null;
        }
    }

    private void init() {
        // key starts empty, so a hash code of 41 makes it "41".
        key += this.hashCode();
        mActivity = this;
        mContext = this;
        myHandler = new MyHandler(mActivity);
        // The dialog is built on the static context, which at this moment is this activity.
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
        umImage = new UMImage(mContext, R.drawable.logo);
    }

    private void findViews() {
        tvDone = (TextView) findViewById(R.id.tv_done);
        tvClear = (TextView) findViewById(R.id.tv_clear_cache);
        llShare = (LinearLayout) findViewById(R.id.ll_share);
        llContact = (LinearLayout) findViewById(R.id.ll_contact);
        tvVersion = (TextView) findViewById(R.id.tv_v);
        // When MyConstant.VERSION is not effective, the label keeps whatever text the layout gives
        // it; otherwise a version of 1.0 shows as "v 1.0".
        if (Validator.isEffective(MyConstant.VERSION)) {
            tvVersion.setText("v " + MyConstant.VERSION);
        }
    }

    private void setListeners() {
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the static mContext, which onResume resets to this, so the dialog
                // attaches to the visible screen.
                new AlertDialog.Builder(mContext)
                        .setTitle("Warm tips")
                        .setMessage("Are you sure you want to clear the cache？")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing receives the application object rather than this
                                // activity, and the dialog closes by itself after the button is
                                // pressed.
                                HardWare.clearCache(getApplication());
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyShareActivity.class);
                // The share screen receives the title, the link and a flag to use the logo as
                // extras under these keys.
                intent.putExtra("share_type", MyShareActivity.ShareType.TEXT_ICON_TARGET);
                intent.putExtra("share_text", shareTitle);
                intent.putExtra("share_targeturl", shareUrl);
                intent.putExtra("share_uselogo", true);
                startActivity(intent);
            }
        });
        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactUsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the sharing SDK can complete flows that come back through this activity's
        // result.
        UMShareAPI.get( mContext ).onActivityResult(requestCode, resultCode, data);
        MyLogger.i("onActivityResult");
    }

    // 释放内存，防止内存泄露
    static class MyHandler extends Handler {

        /**
         * Weak, so a queued SHARE_RESULT never keeps a finished screen alive; once the reference
         * is cleared, the message is ignored.
         */
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                SettingsActivity activity = (SettingsActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.SHARE_RESULT:
                            // obj must be an Integer; a null makes the comparison throw, and the
                            // catch below only logs it.
                            Integer code = (Integer) msg.obj;
                            // Code 1 always gives the success toast; otherwise the failure toast
                            // appears only when arg1 is 0. Example: obj 0 with arg1 0 shows the
                            // failure toast, while obj 0 with arg1 2 shows nothing.
                            if (code == 1) {
                                T.shortToast(activity, activity.getResources().getString(R.string.share_success));
                            } else if (msg.arg1 == 0) {
                                T.shortToast(activity, activity.getResources().getString(R.string.share_fail));
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }

    }
}
