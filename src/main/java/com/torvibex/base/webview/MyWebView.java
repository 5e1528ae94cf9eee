/*
 * Hosts web pages inside the app. A WebView subclass sets up JavaScript, storage, caching, zoom
 * and the user agent when it is constructed. It hands downloads to an external app and sends every
 * clicked link through MyWebViewClient to the dialer, the search screen, a new web activity or the
 * system browser. Construction runs init and then setListeners; setActivity and setContext can
 * later replace the context used to launch intents and the activity finished after a download. A
 * static MyHandler lets other classes ask the most recently initialised view to reload, and the
 * static cache helpers delete the same webcache directory that init creates.
 */
package com.torvibex.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvibex.message.MessageType;
import com.torvibex.search.SearchActivity;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.T;
import com.torvibex.util.Validator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class MyWebView extends WebView {

    private static String TAG = "MyWebView";

    /**
     * Time of the last ACTION_DOWN in milliseconds; it starts at 0, so the first touch is never
     * treated as a repeat.
     */
    long last_time = 0;

    private Activity mActivity;

    private Context mContext;

    /**
     * Static and replaced on every init, so getMyHandler returns the handler of the last view
     * constructed, even while older views are still alive.
     */
    private static MyHandler myHandler;

    /**
     * Appended to the platform user agent in init, so this text ends the User-Agent header the
     * view sends.
     */
    private static final String userAgentSuffix = "ThatsAPP/1.0.3";

    public MyWebView(Context context) {
        super(context);
        init(context);
        setListeners();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setListeners();
    }

    /**
     * Relative to the app's private files directory; init and clearWebViewCache both build the
     * same absolute path from it.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context) {
        // Stored first because setListeners, startActivity and cbUrid read mContext; setContext
        // may replace it later.
        mContext = context;
        myHandler = new MyHandler(this);
        requestFocus();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setAllowFileAccess(true); // 允许访问文件
        // The cache mode is chosen once, at construction: online, normal HTTP cache rules apply;
        // offline, a cached copy is used even if it has expired, and the network is tried only
        // when no copy exists.
        if (HardWare.isNetworkAvailable(context)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The directory is created in advance so the app cache and database paths set below point
        // at a folder that exists.
        String path = context.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        MyLogger.i("cachePath", path);
        settings.setAppCachePath(path);
        settings.setDatabasePath(path);
        settings.setAppCacheEnabled(true);
        // 60 * 1024 * 1024 = 62914560 bytes, which is 60 MiB.
        settings.setAppCacheMaxSize(60 * 1024 * 1024);

        String oldUserAgentString = getSettings().getUserAgentString();
        MyLogger.i(TAG, "old User-Agent:" + oldUserAgentString);
        // The suffix is appended directly after the existing user agent string, with nothing
        // between them.
        getSettings().setUserAgentString(oldUserAgentString + userAgentSuffix);
        MyLogger.i(TAG, "new User-Agent:" + getSettings().getUserAgentString());
        // With MyWebViewClient installed, every link the user follows goes to its
        // shouldOverrideUrlLoading instead of loading in place.
        this.setWebViewClient(new MyWebViewClient(context));
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 禁用内置缩放装置
        settings.setGeolocationEnabled(true);// 开启地理位置支持
        settings.setGeolocationDatabasePath(context.getFilesDir().getPath()); //设置定位的数据库路径
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(true);// 滚动条
        this.setVerticalScrollBarEnabled(true);

        // 自适应大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The initial scale is 100 divided by the current scale: a getScale of 2.0 gives (int)(100
        // / 2.0) = 50, and 1.0 gives 100.
        float currentScale = this.getScale();
        // 根据当前的缩放，设置 WebView 默认的缩放的百分比，少于100将缩的比当前宽的比例还小，大于100比将扩大比例
        this.setInitialScale((int) (100 / currentScale));

        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // Only high, medium and low densities change the default zoom; any other density, such as
        // xhdpi, keeps the MEDIUM value set above.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        settings.setDefaultZoom(density);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long time = System.currentTimeMillis();
                // An ACTION_DOWN within 300 ms of the previous one is consumed and never reaches
                // WebView. The timestamp is updated either way, so in a run of taps 200 ms apart
                // every tap after the first is swallowed.
                if (time - last_time < 300) {
                    last_time = time;
                    return true;
                } else {
                    last_time = time;
                }
            // ACTION_DOWN falls through to here when it is not swallowed; every event not returned
            // early goes to WebView's own handling.
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A download request saves nothing inside the app. The URL is opened by whatever activity
     * handles ACTION_VIEW, the activity set through setActivity is finished, and then a toast says
     * a third-party browser will do the download.
     */
    private void setListeners() {
        this.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // An exception from any of the three steps is only logged, and the steps after the
                // failing one are skipped.
                try {
                    startBrowser(url);
                    finishActivity();
                    T.shortToast(mContext, "启动第三方浏览器进行下载，请稍等！");
                } catch (Exception e) {
                    MyLogger.e(TAG, "onDownloadStart--error!");
                }
            }
        });

    }

    /**
     * Does nothing for a URL that fails Validator.isEffective; if no activity can open the URL,
     * startActivity throws, and the exception is caught and logged.
     */
    private void startBrowser(String url) {
        if (Validator.isEffective(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                MyLogger.e(TAG, "startBrowser error!");
            }
        }
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Launches through mContext rather than the view's own context, so the last setContext decides
     * which context starts the browser; with a null context nothing happens.
     */
    private void startActivity(Intent intent) {
        if (mContext != null) {
            mContext.startActivity(intent);
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Posting to the view's queue runs the load on the UI thread after the current work finishes,
     * so callers may invoke this from any thread. Nothing is queued when url fails
     * Validator.isEffective.
     */
    public void startLoadUrl(final String url, final String postData) {
        MyLogger.i(TAG, "url-->" + url);
        if (Validator.isEffective(url)) {
            this.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A postData that passes Validator.isEffective makes the load an HTTP
                        // POST, with the string encoded in the platform default charset; otherwise
                        // a GET is made.
                        if (Validator.isEffective(postData)) {
                            postUrl(url, postData.getBytes()); // web页面加载
                        } else {
                            // A URL without a scheme separator gets the http scheme prepended, so
                            // a bare host and path loads over plain HTTP.
                            if (url.contains("://")) {
                                loadUrl(url); // web页面加载
                            } else {
                                loadUrl("http://" + url); // web页面加载
                            }
                        }
                    } catch (Exception e) {
                        MyLogger.e(TAG, "startLoadUrl -->error!");
                    }
                }
            });
        }
    }

    /**
     * 网页回调uid
     */
    public void cbUrid(String callBackName) {
        String uid = MyConfig.getUserId(mContext);
        // Calls the page function named callBackName with the user id as a single-quoted string
        // argument: for callBackName cb and user id 42, the loaded URL is javascript:cb('42').
        String loadUrl = "javascript:" + callBackName + "('" + uid + "')";
        loadUrl(loadUrl);

    }

    public static MyHandler getMyHandler() {
        return myHandler;
    }

    /**
     * Holds the view weakly, so a pending message cannot keep a destroyed view in memory, and
     * messages that arrive after the view is collected are dropped. It is bound to the looper of
     * the thread that runs init.
     */
    static class MyHandler extends Handler {
        WeakReference<MyWebView> mWebViewReference;

        MyHandler(MyWebView mWebView) {
            mWebViewReference = new WeakReference<>(mWebView);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final MyWebView mWebView = mWebViewReference.get();
                if (mWebView != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // 重新加载页面
                        case MessageType.PULL_REFRESH:
                            // PULL_REFRESH, sent by MyWebViewFragment's pull-to-refresh listener,
                            // reloads the current page.
                            mWebView.reload();
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }

    /**
     * Static, so it holds no reference to any MyWebView; it keeps the context passed from init and
     * starts every intent with it.
     */
    public static class MyWebViewClient extends WebViewClient {

        private Context context;

        public MyWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished-->" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted-->" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError-->" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            MyLogger.i(TAG, "shouldOverrideUrlLoading-->" + url);
            //拨打电话的逻辑
            if (url.substring(0, url.indexOf(":")).equals("tel")) {
                MyLogger.v(TAG, "拨打电话，电话号码为：" + Uri.parse(url.toLowerCase(Locale.ENGLISH)));
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.toLowerCase(Locale.ENGLISH)));
                context.startActivity(intent);

            } else {
                String host = Uri.parse(url).getHost();
                // Links on the two listed hosts stay in the app: a URL containing tag= opens the
                // search screen without passing the URL on, /gallery links are only logged, and
                // anything else opens in a new MyWebViewActivity.
                if ("www.metroguide.example".equals(host) || "api.metroguide.example".equals(host)) {
                    if (url.contains("tag=")) {
                        MyLogger.i(TAG, "含有tag，跳转搜索 url:" + url);
                        Intent intent = new Intent(context, SearchActivity.class);
                        context.startActivity(intent);

                    } else if (url.contains("/gallery")) {
                        MyLogger.i(TAG, "含有gallery，跳转相册 url:" + url);

                    } else {
                        MyWebViewActivity.startWebViewActivity(context, url);
                    }
                } else {
                    // Any other host, or a URL with no host, goes to whichever app handles
                    // ACTION_VIEW for it.
                    MyLogger.i(TAG, "不是自己的链接，url:" + url);
                    //使用手机自带浏览器
                    Uri dataUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, dataUri);
                    context.startActivity(intent);
                }
            }

            // Returning true for every URL means this view never navigates by itself after a
            // click; each link is taken by one of the branches above.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.v(TAG, "onLoadResource-->" + url);
            super.onLoadResource(view, url);
        }

    }

    /**
     * 清除WebView缓存
     */
    public static void clearWebViewCache(Context context) {

        //清理数据库
        try {
            // Deletes the app database named webview.db, then removes the webcache directory that
            // init creates, along with all of its contents.
            context.deleteDatabase("webview.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //清理缓存文件夹
        File appCacheDir = new File(context.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        MyLogger.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        if (appCacheDir.exists()) deleteFile(appCacheDir);
    }

    /**
     * 递归删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Deletion is depth first: a directory's children are removed recursively before
                // the directory itself, because a directory that still has entries cannot be
                // deleted.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            // A missing path is only logged; nothing is thrown.
            MyLogger.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

}
