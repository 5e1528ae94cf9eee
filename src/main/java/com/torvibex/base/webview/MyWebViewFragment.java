/*
 * Shows one web page in a fragment. onCreate captures the host activity and reads the webview_url
 * argument, and finishes the activity when that argument is present but fails validation.
 * onCreateView inflates the layout, links the MyWebView to the activity and starts loading the
 * URL. A pull-to-refresh asks the web view to reload through MyWebView's static handler. The
 * fragment's own handler, exposed by getHandler, lets the host forward back-key messages, which
 * step back through page history or close the activity.
 */
package com.torvibex.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.torvibex.R;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.Validator;

import java.lang.ref.WeakReference;

public class MyWebViewFragment extends Fragment {

    private static final String TAG = "MyWebViewFragment";

    private MyWebView myWebView;

    private PullToRefreshView pullToRefreshView;

    private Activity mActivity;

    private Context mContext;

    /**
     * 进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 网页链接
     */
    private String url = "";

    /**
     * Created in onCreate, so getHandler returns null before then.
     */
    private MyHandler mHandler;
    private ScrollView sv;

    /**
     * onRefresh messages MyWebView's static handler, which belongs to the most recently
     * constructed MyWebView. It then marks the refresh complete at once, without waiting for the
     * page to reload.
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public boolean onMore(int mCurNum) {
            return false;
        }

        @Override
        public void onRefresh() {
            MessageDispatcher.sendMessage(MyWebView.getMyHandler(), MessageType.PULL_REFRESH);
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onComplete(false);
        }

        @Override
        public void onGetPageData() {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before getIntentParam, because a rejected URL makes getIntentParam finish
        // mActivity, which init assigns.
        init();
        getIntentParam();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container nothing is inflated, so findViews never runs, myWebView stays null
        // and no page is loaded.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        findViews(view);
        setListeners();
        // postData is null, so the page loads with a GET; url is whatever getIntentParam read in
        // onCreate.
        myWebView.startLoadUrl(url, null);

        return view;
    }

    private void init() {
        mActivity = getActivity();
        // The same activity serves as the Activity finished on exit and as the Context that
        // MyWebView uses to launch intents.
        mContext = getActivity();

        mHandler = new MyHandler(this);

    }

    /**
     * 获取传递的参数
     */
    public void getIntentParam() {
        Bundle bundle = getArguments();
        // With no arguments bundle, url keeps its initial value and the activity stays open.
        if (bundle != null) {
            url = bundle.getString("webview_url");
            if (!Validator.isEffective(url)) {
                finishActivity();
            } else {
                MyLogger.i(TAG, "old url->" + url);
                MyLogger.i(TAG, "new url->" + url);
            }
        }
    }

    /**
     * 初始化控件
     */
    @SuppressLint("JavascriptInterface")
    private void findViews(View view) {

        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_webview);
        mProgressBar.setProgress(0);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.refreshable_view);
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        sv = (ScrollView) view.findViewById(R.id.sv);

        myWebView = (MyWebView) view.findViewById(R.id.webview);
        // initWebView must come after the lookup, because it replaces the web view's context and
        // activity with the fragment's.
        initWebView();
    }

    /**
     * 返回带有页面的webview
     */
    public MyWebView getMyWebView() {
        return myWebView;
    }

    private void setListeners() {
    }

    /**
     * 后退
     */
    private void goBack() {
        // Steps back one page while the history allows it, otherwise closes the host activity.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finishActivity();
        }
    }

    private void initWebView() {
        myWebView.setActivity(mActivity);
        myWebView.setContext(mContext);
    }

    private void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch also covers a fragment whose view was never created, in which case myWebView
        // is null.
        try {
            myWebView.stopLoading();
        } catch (Exception e) {
            MyLogger.e(TAG, "onDestroy-->error!");
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The weak reference lets the fragment be collected while messages are pending; ON_KEY_DOWN
     * triggers goBack and other codes are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<Fragment> mFragmentReference;

        MyHandler(Fragment fragment) {
            mFragmentReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final MyWebViewFragment fragment = (MyWebViewFragment) mFragmentReference.get();
                if (fragment != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // 后退
                        case MessageType.ON_KEY_DOWN:
                            fragment.goBack();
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

}
