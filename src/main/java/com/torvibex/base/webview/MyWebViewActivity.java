/*
 * Hosts an in-app WebView for the app's own pages, and sends any other URL to an external viewer
 * through the static start methods, which decide by isOwnUrl or by a caller flag. onCreate reads
 * the intent, binds the views, installs the chrome client and starts loading. Own pages also get a
 * script bridge named "thats", which is given mHandler. Page scripts, the collect requests and the
 * Twitter sharing thread all report back as messages to MyHandler, which updates the badge, the
 * collect state and the share fields on the main thread. The chrome client swaps the WebView for a
 * landscape full-screen video container, and the back key leaves that first, then walks page
 * history, then closes.
 */
package com.torvibex.base.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MyShareActivity;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.T;
import com.torvibex.util.UMShareUtil;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * webview
 */
public class MyWebViewActivity extends FragmentActivity {

    /**
     * Log tag shared by every MyLogger call here, including the static starters and MyHandler.
     */
    private final static String TAG = "MyWebViewActivity";
    /**
     * Both fields point at this activity, so anonymous listeners and inner classes can reach it
     * without a qualified this.
     */
    private Activity mActivity = this;
    private Context mContext = this;
    private MyWebViewFragment myWebViewFragment;
    /**
     * getIntentData replaces this with the "webview_url" extra, which is null when the extra is
     * missing; isOwnUrl returns false for null, so such a page loads without the "thats" bridge.
     */
    private String curUrl = "";
    /**
     * Chooses the title layout in findViews; 0 when the caller passes no "webview_type", which
     * falls to the default branch.
     */
    private int webviewType;

    private ImageView ivBack;
    private ImageView ivComment;
    private ImageView ivCollection;
    private ImageView ivTextSize;
    private ImageView ivShare;
    private TextView tvCommentNum;
    private TextView tvTitle;
    /**
     * Holds the full-screen video view only while xCustomView is set; it is GONE again after
     * onHideCustomView.
     */
    private FrameLayout video_fullView;// 全屏时视频加载view
    private LinearLayout llControl;
    private LinearLayout llTitle;
    private ImageView ivTextSizeUp;
    private ImageView ivTextSizeDown;
    private ImageView ivTextDistanceUp;
    private ImageView ivTextDistanceDown;
    private MyWebView mWebview;
    private ProgressBar mProgressBar;
    /**
     * Non-null exactly while a full-screen custom view is shown; inCustomView, and through it the
     * back key, depend on this.
     */
    private View xCustomView;

    private Tracker mTracker;

    private int commentNum;
    /**
     * Filled by JS_SHARING_INFO. Until that message arrives shareTitle and shareUrl are null,
     * while shareImageUrl keeps the intent's "share_imageurl" value.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareImageUrl;
    /**
     * channelId and id are set only by updateTitleBar; the comment and collect actions send
     * nothing while either fails Validator.isEffective.
     */
    private String channelId;
    private String id;
    private boolean isCollected;

    private MyHandler mHandler;
    /**
     * Per-instance prefix set in init; each collect request appends its DataType to form the
     * MapKey it sends.
     */
    private String key = "";

    /**
     * Prefix that onNewIntent matches against the incoming intent data to recognise the Twitter
     * OAuth return.
     */
    private String twitterCallback = "thats://mywebviewactivity";
    /**
     * Supplies the Twitter client used in onNewIntent.
     */
    private UMShareUtil umShareUtil;
    /**
     * Callback from the active onShowCustomView; onHideCustomView calls it so WebView knows the
     * full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Created in init and set on the WebView in onCreate; hideCustomView calls into the same
     * instance.
     */
    private MyWebChromeClient mWebChromeClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framelayout_single);
        // Order matters: findViews reads webviewType, which init and getIntentData set;
        // setListener needs the bound views; the chrome client is set before loading so the first
        // progress reports reach the bar.
        init();
        getIntentData();
        findViews();
        setListener();
        mWebview.setWebChromeClient(mWebChromeClient);
        mWebview.startLoadUrl(curUrl, null);
        // Only URLs that pass isOwnUrl get the "thats" bridge, whose ThatsInterface gets mHandler
        // and so can post the JS_ messages handled in MyHandler.
        if (isOwnUrl(curUrl)) {
            mWebview.addJavascriptInterface(new ThatsInterface(mActivity, mHandler), "thats");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and resumeTimers undo onPause; pauseTimers and resumeTimers affect every
        // WebView in the process, so the two calls must stay paired.
        mWebview.onResume();
        mWebview.resumeTimers();
        // 友盟统计
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_webview)); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        // google analyze
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_webview));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebview.onPause();
        mWebview.pauseTimers();
        // onPageEnd must get the same string as onPageStart in onResume so that the page interval
        // is closed.
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_webview));
        MobclickAgent.onPause(this);
    }

    private void init() {
        // With a hashCode of 12345, key is "12345", and the collect MapKey becomes "12345"
        // followed by the DataType value, so requests from separate instances normally get
        // separate keys.
        key = hashCode() + "";
        // The Handler is built here, on the main thread during onCreate, so its messages run on
        // the main thread even when the sharing thread sends them.
        mHandler = new MyHandler(mActivity);
        Intent intent = getIntent();
        // The same extra with the same default is read again in getIntentData.
        webviewType = intent.getIntExtra("webview_type", 0);
        // This is the starting share image; a later JS_SHARING_INFO message overwrites it, even
        // with null.
        shareImageUrl = intent.getStringExtra("share_imageurl");
        mWebChromeClient = new MyWebChromeClient();
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        // The three listed types show a fixed tvTitle text and hide llTitle; every other type,
        // including 0, keeps the visibility set by the layout.
        switch (webviewType) {
            case WebViewType.CONTACTS_US:
                tvTitle.setText("Contace us");
                tvTitle.setVisibility(View.VISIBLE);
                llTitle.setVisibility(View.GONE);
                break;
            case WebViewType.COMMENTS:
                tvTitle.setText("Comments");
                tvTitle.setVisibility(View.VISIBLE);
                llTitle.setVisibility(View.GONE);
                break;
            case WebViewType.ISSUE:
                tvTitle.setText("Issue");
                tvTitle.setVisibility(View.VISIBLE);
                llTitle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_webview);
        // The bar starts at 0 until onProgressChanged reports.
        mProgressBar.setProgress(0);
        mWebview = (MyWebView) findViewById(R.id.webview);
        // The custom WebView gets both references before any listener or load can use it.
        mWebview.setActivity(mActivity);
        mWebview.setContext(mContext);

        ivComment = (ImageView) findViewById(R.id.iv_comment);
        tvCommentNum = (TextView) findViewById(R.id.tv_commentnum);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);

        ivTextSize = (ImageView) findViewById(R.id.iv_textsize);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        llControl = (LinearLayout) findViewById(R.id.ll_control);
        ivTextSizeUp = (ImageView) findViewById(R.id.iv_text_up);
        ivTextSizeDown = (ImageView) findViewById(R.id.iv_text_down);
        ivTextDistanceUp = (ImageView) findViewById(R.id.iv_distance_up);
        ivTextDistanceDown = (ImageView) findViewById(R.id.iv_distance_down);
    }

    private void setListener() {
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon closes the activity at once, unlike the back key, which first
                // walks WebView history.
                finish();

            }
        });
        ivComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users are sent to HardWare.gotoLogin; the comment list opens only
                // once they are logged in.
                if (!MyConfig.isLogined(mContext)) {
                    HardWare.gotoLogin(mActivity);
                }else{
                    MyLogger.i(TAG,"channelId: "+channelId+", id:"+id);
                    // Both values come only from updateTitleBar, so a tap before the page reports
                    // them does nothing. The list URL passes channelId as type_id and id as
                    // target_id, and it opens as COMMENTS, which goes through isOwnUrl.
                    if (Validator.isEffective(channelId) && Validator.isEffective(id)) {
                        // 跳到评论列表页
                        String url = "http://api.metroguide.example/plugin/comments/list?type_id=" + channelId
                                + "&target_id=" + id + "&version=1.0.3";
                        startWebViewActivity(mActivity, url, WebViewType.COMMENTS);
                    }
                }
            }
        });

        ivCollection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!MyConfig.isLogined(mContext)) {
                    HardWare.gotoLogin(mActivity);
                } else {
                    // The selected state of ivCollection mirrors whether the item is collected:
                    // updateTitleBar and successful replies in MyHandler set it, so each tap sends
                    // the opposite request.
                    if (ivCollection.isSelected()) {
                        // 取消收藏
                        cancelCollectionArticle();
                    } else {
                        // 收藏
                        collectionArticle();
                    }
                }

            }
        });

        ivTextSize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only GONE counts as hidden here, so a panel in any other state becomes GONE on
                // the next tap.
                if (llControl.getVisibility() == View.GONE) {
                    llControl.setVisibility(View.VISIBLE);
                } else {
                    llControl.setVisibility(View.GONE);
                }

            }
        });

        ivShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyShareActivity.class);
                intent.putExtra("share_type", MyShareActivity.ShareType.TEXT_ICON_TARGET);
                intent.putExtra("share_text", shareTitle);
                // Without a usable image URL, the share screen is told to use the logo instead.
                if (Validator.isEffective(shareImageUrl)) {
                    intent.putExtra("share_imageurl", shareImageUrl);
                } else {
                    intent.putExtra("share_uselogo", true);
                }
                intent.putExtra("share_targeturl", shareUrl);
                startActivity(intent);

            }
        });

        ivTextSizeUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The javascript: URL calls a function that the loaded page must define; the other
                // three text controls work the same way.
                mWebview.loadUrl("javascript:maginifyFontSize()");
            }
        });

        ivTextSizeDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This control posts the call to the WebView's queue and swallows exceptions,
                // while the other three call loadUrl directly from the click.
                if (mWebview != null) {
                    mWebview.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                mWebview.loadUrl("javascript:minifyFontSize()");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

        ivTextDistanceUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebview.loadUrl("javascript:widenLine()");
            }
        });

        ivTextDistanceDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebview.loadUrl("javascript:narrowLine()");
            }
        });
    }

    private void collectionArticle() {
        // Sends nothing unless both ids are set. The parameter map goes to the application handler
        // as REQUIRE_DATA with CallBackHandler set to mHandler; MyHandler expects the reply as
        // REQUIRE_DATA_FINISHED with arg1 equal to the DataType.
        if (Validator.isEffective(id) && Validator.isEffective(channelId)) {
            ArrayMap<String, Object> param = new ArrayMap<String, Object>();
            param.put("DataType", DataType.COLLECT);
            param.put("MapKey", key + DataType.COLLECT);
            param.put("target_id", id);
            param.put("type_id", channelId);
            param.put("CallBackHandler", mHandler);
            MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
        }
    }

    private void cancelCollectionArticle() {
        // Mirrors collectionArticle with CANCEL_COLLECT; the different MapKey suffix keeps the two
        // kinds of request apart.
        if (Validator.isEffective(id) && Validator.isEffective(channelId)) {
            ArrayMap<String, Object> param = new ArrayMap<String, Object>();
            param.put("DataType", DataType.CANCEL_COLLECT);
            param.put("MapKey", key + DataType.CANCEL_COLLECT);
            param.put("target_id", id);
            param.put("type_id", channelId);
            param.put("CallBackHandler", mHandler);
            MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // This overwrites the empty default, leaving curUrl null when the extra is absent.
            curUrl = intent.getStringExtra("webview_url");
            webviewType = intent.getIntExtra("webview_type", 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MyLogger.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Only data URIs that start with twitterCallback are handled. Any other new intent,
        // including one with a new "webview_url", is ignored, so the running instance keeps its
        // page.
        if (uri != null && uri.toString().startsWith(twitterCallback)) {
            String verifier = uri.getQueryParameter("oauth_verifier");// 获取oauth_verifier值
            try {
                // If no Twitter client is returned, nothing happens and no result message is sent.
                final Twitter twitter = umShareUtil.getTwitter();
                if (twitter != null) {
                    // The network calls run on a new thread because Android forbids network access
                    // on the main thread; every outcome returns through mHandler.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The verifier is exchanged for an access token, which is saved
                                // through MySharedPreferences before the tweet is sent.
                                AccessToken token = twitter.getOAuthAccessToken(verifier);
                                MySharedPreferences.getInstance().saveAccessToken(mContext, token);
                                StatusUpdate statusUpdate = null;
                                // The tweet text is the current page URL.
                                if (Validator.isEffective(curUrl)) {
                                    statusUpdate = new StatusUpdate(curUrl);
                                }
                                // The launcher icon is encoded in memory as a quality-100 JPEG and
                                // attached as media named by shareTitle.
                                Bitmap resBmp = BitmapFactory.decodeResource(mActivity.getResources(),
                                        R.mipmap.ic_launcher);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                resBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                                statusUpdate.setMedia(shareTitle, isBm);
                                Status resultStatus = twitter.updateStatus(statusUpdate);
                                User user = resultStatus.getUser();
                                // A returned user sends 1 and its absence sends 0; any exception
                                // also sends 0, and MyHandler reads this value from msg.obj.
                                if (user != null) {
                                    MessageDispatcher.sendMessage(mHandler, MessageType.SHARE_RESULT, 1);
                                } else {
                                    MessageDispatcher.sendMessage(mHandler, MessageType.SHARE_RESULT, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MessageDispatcher.sendMessage(mHandler, MessageType.SHARE_RESULT, 0);
                            }
                        }
                    }).start();

                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageDispatcher.sendMessage(mHandler, MessageType.SHARE_RESULT, 0);
            }
        }
    }

    private void addWebViewFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            myWebViewFragment = new MyWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("webview_url", curUrl);
            myWebViewFragment.setArguments(bundle);
            // commitAllowingStateLoss does not throw after the state has been saved, but such a
            // transaction can be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            MyLogger.e(TAG, "addWebViewFragment-->error!");
        }
    }

    /**
     * @param webviewType
     *            webview类型
     */
    public static void startWebViewActivity(Context activity, String url, int webviewType) {
        // Own URLs start this activity with the url and type. Any other URL goes to ACTION_VIEW,
        // so the system picks a viewer and webviewType is dropped.
        if (isOwnUrl(url)) {
            MyLogger.i(TAG, "自己的网页，启动webview");
            Intent intent = new Intent(activity, MyWebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_type", webviewType);
            activity.startActivity(intent);
        } else {
            MyLogger.i(TAG, "第三方网页，开启浏览器");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }

    }

    public static void startWebViewActivity(Context activity, String url) {
        // Type 0 falls to the default branch in findViews and keeps the layout's title bar.
        startWebViewActivity(activity, url, 0);
    }

    private static boolean isOwnUrl(String url) {
        if (url == null) {
            return false;
        }
        // The scheme must be http or https, in any case, and the host must equal one of the two
        // names below exactly, so subdomains don't match. For example, an https URL on the api
        // host returns true; the same host over ftp, or a relative path with no host, returns
        // false.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        return "www.metroguide.example".equalsIgnoreCase(host) || "api.metroguide.example".equalsIgnoreCase(host);
    }

    public static void startWebViewActivityForResult(Activity activity, String url, int requestCode) {
        // Four int-style arguments resolve to the webviewType/requestCode overload with type 0,
        // not to the boolean one.
        startWebViewActivityForResult(activity, url, 0, requestCode);
    }

    public static void startWebViewActivityForResult(Activity activity, String url, int requestCode, boolean isExtLink) {
        // This overload trusts the caller's isExtLink instead of isOwnUrl and puts no
        // webview_type. External links use startActivity, so no result ever comes back for
        // requestCode.
        MyLogger.i(TAG, "startWebViewActivityForResult isExtLink:" + isExtLink);
        if (!isExtLink) {
            MyLogger.i(TAG, "自己的网页，启动webview");
            Intent intent = new Intent(activity, MyWebViewActivity.class);
            intent.putExtra("webview_url", url);
            activity.startActivityForResult(intent, requestCode);
        } else {
            MyLogger.i(TAG, "第三方网页，开启浏览器");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    public static void startWebViewActivityForResult(Activity activity, String url, int webviewType, int requestCode) {
        // Same split as startWebViewActivity, but own pages start for a result; external ones use
        // plain startActivity, so the caller gets no result.
        if (isOwnUrl(url)) {
            MyLogger.i(TAG, "自己的网页，启动webview");
            Intent intent = new Intent(activity, MyWebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_type", webviewType);
            activity.startActivityForResult(intent, requestCode);
        } else {
            MyLogger.i(TAG, "第三方网页，开启浏览器");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    public static void startWebViewActivity(Context activity, String url, String shareImageUrl) {
        // The share_imageurl extra becomes the starting share image in init; no type is put, so
        // findViews uses type 0.
        if (isOwnUrl(url)) {
            MyLogger.i(TAG, "自己的网页，启动webview");
            Intent intent = new Intent(activity, MyWebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("share_imageurl", shareImageUrl);
            activity.startActivity(intent);
        } else {
            MyLogger.i(TAG, "第三方网页，开启浏览器");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true, so the framework never closes the activity on
        // its own. The order is: leave full-screen video, then step back in history, then finish.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (inCustomView()) {
                    hideCustomView();
                } else {
                    goBack();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void goBack() {
        // With two pages in history, one back press returns to the first page; on the first page,
        // the press finishes the activity.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finish();
        }
    }

    /**
     * Static, with a weak reference, so pending messages don't keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The cast assumes the handler was built with a MyWebViewActivity; this exception
                // and any from a wrong msg.obj type are caught and only logged.
                final MyWebViewActivity activity = (MyWebViewActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED: {// 收藏/取消收藏结果
                            // arg1 tells collect replies from cancel replies. Index 0 of the
                            // results holds the status, and only "1" counts as success; any other
                            // value, null included, shows the failure toast.
                            if (msg.arg1 == DataType.COLLECT) {
                                SparseArray<String> results = (SparseArray<String>) msg.obj;
                                String errno = results.get(0);
                                if ("1".equals(errno)) {
                                    T.shortToast(activity.mContext, "Collect success！");
                                    // 已收藏
                                    activity.ivCollection.setSelected(true);
                                } else {
                                    T.shortToast(activity.mContext, "Collect failure！");
                                }
                            } else if (msg.arg1 == DataType.CANCEL_COLLECT) {
                                SparseArray<String> results = (SparseArray<String>) msg.obj;
                                String errno = results.get(0);
                                if ("1".equals(errno)) {
                                    T.shortToast(activity.mContext, "Cancel collection success！");
                                    // 未收藏
                                    activity.ivCollection.setSelected(false);
                                } else {
                                    T.shortToast(activity.mContext, "Cancel collection failure！");
                                }
                            }
                            break;
                        }
                        case MessageType.SHARE_RESULT: {
                            // obj must be an Integer, and 1 means success. Other values show the
                            // failure toast only when arg1 is 0, so a sender with a nonzero arg1
                            // gets no toast.
                            int result = (Integer) msg.obj;
                            if (result == 1) {
                                T.shortToast(activity, activity.getResources().getString(R.string.share_success));
                            } else {
                                if (msg.arg1 == 0) {
                                    T.shortToast(activity, activity.getResources().getString(R.string.share_fail));
                                }
                            }
                            break;
                        }
                        case MessageType.JS_UPDATE_TITLEBAR: {
                            // Positions 0 to 3 hold the count, the collected flag, the channel id
                            // and the item id, in the order updateTitleBar takes them.
                            SparseArray<String> commentNumResult = (SparseArray<String>) msg.obj;
                            String commentNumStr = commentNumResult.get(0);
                            String isCollection = commentNumResult.get(1);
                            String channelId = commentNumResult.get(2);
                            String id = commentNumResult.get(3);
                            activity.updateTitleBar(commentNumStr, isCollection, channelId, id);
                            break;
                        }
                        case MessageType.JS_SHARING_INFO: {
                            // Positions 0 to 2 hold the title, URL and image URL; they replace the
                            // earlier values even when null.
                            SparseArray<String> shareParams = (SparseArray<String>) msg.obj;
                            activity.shareTitle = shareParams.get(0);
                            activity.shareUrl = shareParams.get(1);
                            activity.shareImageUrl = shareParams.get(2);
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "handleMessage Exception!");
            }

        }
    }

    private void updateTitleBar(String commentNum, String isCollection, String channelId, String id) {
        MyLogger.i(TAG,"commentNum:"+commentNum+",isCollection:"+isCollection+",channelId:"+channelId+",id:"+id);
        // The ids are stored before any parsing, so they are kept even when a later number is
        // malformed.
        try {
            this.channelId = channelId;
            this.id = id;
            // "150" shows "99+" and "7" shows "7". "0" leaves the badge as it was. "abc" throws
            // NumberFormatException, which is caught, so the collected flag below is skipped too.
            if (Validator.isEffective(commentNum)) {
                this.commentNum = Integer.parseInt(commentNum);
                if(this.commentNum > 0){
                    if (this.commentNum>99) {
                        tvCommentNum.setText("99+");
                    }else{
                        tvCommentNum.setText(this.commentNum + "");
                    }
                    tvCommentNum.setVisibility(View.VISIBLE);
                }
            }
            // "1" selects ivCollection, but other values never deselect it here.
            if (Validator.isEffective(isCollection)) {
                isCollected = Integer.parseInt(isCollection) == 1;
                if(isCollected){
                    ivCollection.setSelected(true);
                }
            }
        } catch (Exception e) {
            // malformed numbers are ignored
        }
    }

    /**
     * An inner class, so it can reach the activity's views and the custom-view fields.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            MyLogger.i(TAG, "onShowCustomView");
            // if a view already exists then immediately terminate the new one
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mWebview.setVisibility(View.INVISIBLE);
            // A second show request while one is active is refused: the new callback is told at
            // once that its view is hidden, and the first view stays.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and its callback are kept for onHideCustomView, which needs both to undo
            // this.
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            MyLogger.i(TAG, "onHideCustomView");
            // Returns early when nothing is full screen, so a second call after the view is gone
            // does nothing.
            if (xCustomView == null)// 不是全屏播放状态
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            // The callback is invoked only after the view is removed, which lets the WebView
            // continue playback inline.
            xCustomViewCallback.onCustomViewHidden();
            mWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                // Returning true means this client owns the alert, so the JsResult must be
                // confirmed or cancelled to release the page's script; a finishing activity cannot
                // show a dialog, so it cancels.
                if (mActivity.isFinishing()) {
                    result.cancel();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示对话框");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    // Not cancelable, so OK is the only way out and always confirms.
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.cancel();
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("网站 '" + origin + "' 请求获取您的位置信息");
                DialogInterface.OnClickListener dialogButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int clickedButton) {
                        // invoke takes origin, allow and retain. The positive button, labelled
                        // refuse, denies without remembering; the negative one, labelled agree,
                        // allows and remembers for that origin. The dialog is not cancelable, so
                        // one of the two always answers.
                        if (DialogInterface.BUTTON_POSITIVE == clickedButton) {
                            callback.invoke(origin, false, false);
                        } else if (DialogInterface.BUTTON_NEGATIVE == clickedButton) {
                            callback.invoke(origin, true, true);
                        }
                    }
                };
                builder.setPositiveButton("拒绝", dialogButtonOnClickListener);
                builder.setNegativeButton("同意", dialogButtonOnClickListener);
                builder.setCancelable(false);
                builder.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                MyLogger.e(TAG, "onGeolocationPermissionsShowPrompt:" + origin);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                // At 40 the bar is visible and shows 40; at 100 it is hidden until a later page
                // reports progress below 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);// 加载完成的时候隐藏进度条
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);// 开启进度条
                    mProgressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    public boolean inCustomView() {
        // True only between a successful onShowCustomView and the next onHideCustomView.
        return (xCustomView != null);
    }

    public void hideCustomView() {
        // Leaves full-screen through the chrome client's own path, so the saved callback is
        // invoked, then asks for portrait again.
        mWebChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
