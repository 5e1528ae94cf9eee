/*
 * Lists review items fetched a page at a time through the app-wide message dispatcher;
 * pull-to-refresh reloads page 1 and load-more asks for the page after the current one. onCreate
 * runs init, which builds the handler and the adapter and requests page 1, then findViews binds
 * the refresh view and the list. Replies reach the static MyHandler, which stores the payload in
 * home and calls getReviewFinished. The action field, set before each request and reset after each
 * reply, decides whether items are appended or replaced and which refresh indicator is closed.
 */
package com.torvibex.side;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的点评
 */
public class MyReviewActivity extends FragmentActivity {
    /**
     * The static mContext and mProgressDialog are reassigned by every new instance in init, so the
     * static handler always reaches those of the most recently created screen, until its onDestroy
     * clears them.
     */
    private static final String TAG = "MyReviewActivity";
    /**
     * Set in init; used by onResume and onPause for the analytics page name.
     */
    private Activity mActivity;
    private static Context mContext;

    private MyHandler myHandler;

    private MyListView lvReview;
    private MyListAdapter adapterReview;

    private PullToRefreshView pullToRefreshView;
    /**
     * REFRESH or ONMORE is set by the refresh listener before a request, and the handler sets it
     * back to NORMAL after the reply; with NORMAL or REFRESH the reply replaces the list.
     */
    private int action = UpdateType.NORMAL;

    private ImageView ivBack;

    // 我的点评数据
    private ReviewHome home;
    /**
     * The items the adapter shows, grown by load-more replies.
     */
    private List<CommentsAndReviewItem> reviewItemList;
    private static ProgressDialog mProgressDialog;

    /**
     * Starts empty and gets this instance's hashCode appended in init; getReview appends the
     * DataType to it to form MapKey.
     */
    private String key = "";

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_review_activity);
        init();
        // init runs first because findViews sets the adapter that init creates on the list view.
        findViews();
        setListeners();
    }

    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_myreview));
        MobclickAgent.onResume(this);
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_myreview));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_myreview));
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
        // For example a hashCode of 12345 gives "12345".
        key = key + hashCode();
        mActivity = this;
        mContext = this;
        myHandler = new MyHandler(mActivity);
        // Reassigns the shared static dialog to one built for this screen.
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
        adapterReview = new MyListAdapter(mContext, HolderType.REVIEW_ITEM, myHandler);
        // action is still NORMAL here, so the reply for page 1 replaces the list.
        getReview(1);
    }

    /**
     * 获取界面组件
     */
    private void findViews() {
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        // 设置能获取第下页数据
        pullToRefreshView.setNeedGetMoreData(true);
        // 设置能获取新的数据
        pullToRefreshView.setNeedGetNewData(true);
        // 设置底部加载样式
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        lvReview = (MyListView) findViewById(R.id.lv_review);
        // The list view is not inside a scroll view here.
        lvReview.setInScrollView(false);

        lvReview.setAdapter(adapterReview);
    }

    /**
     * 设置事件处理的监听器
     */
    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取我的点评数据
     * @param page
     */
    private void getReview(int page) {
        ArrayMap <String, Object> params = new ArrayMap<>();
        params.put("DataType", DataType.MY_REVIEW_COMMENTS);
        params.put("MapKey", key + DataType.MY_REVIEW_COMMENTS);

        params.put("page", page);
        params.put("type_id", "2");
        params.put("CallBackHandler", myHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, params);
    }

    /**
     * 获取我的点评数据完成
     * @param home1
     */
    private void getReviewFinished(ReviewHome home1) {
        MyLogger.i(TAG, "getReviewFinished");
        // A null reply is ignored and the adapter keeps its data.
        if (home1 != null) {
            List<CommentsAndReviewItem> list = home1.getCommentsAndReviewItemList();
            // For example 10 items on page 1 followed by 10 on page 2 leave 20 items in
            // reviewItemList.
            if (action == UpdateType.ONMORE) {
                if (null == reviewItemList) {
                    reviewItemList = new ArrayList();
                }
                if (null != list) {
                    reviewItemList.addAll(list);
                }
            } else {
                // On a replace, a null list sets reviewItemList to null and skips the adapter
                // update, so the old items stay on screen.
                reviewItemList = list;
            }
            if (null != reviewItemList) {
                adapterReview.setData(reviewItemList);
                adapterReview.notifyDataSetChanged();
            }
        }
    }

    // 下拉刷新需要使用的接口
    private interface UpdateType {
        /**
         * Constants for action, which tells a reply apart as initial, refreshed or load-more.
         */
        int NORMAL = 0;
        int REFRESH = 1;
        int ONMORE = 2;
    }
    // 刷新的监听事件
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Always reloads from page 1.
            action = UpdateType.REFRESH;
            getReview(1);
        }

        @Override
        public boolean onMore(int pageNum) {
            // Loads more only when the last reply reported further data; for example a current
            // page of 2 requests page 3.
            if (home != null && home.getMoreData() > 0) {
                action = UpdateType.ONMORE;
                getReview(home.getCurPage() + 1);
            } else {
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                // No request is sent, so the footer indicator is closed here instead of in the
                // handler.
                pullToRefreshView.onComplete(false);
            }
            return false;
        }

        @Override
        public void onGetPageData() {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;
        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference<>(mActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                // If the screen has been collected, the message is dropped.
                final MyReviewActivity activity = (MyReviewActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            if (msg.arg1 == DataType.MY_REVIEW_COMMENTS) {
                                MyLogger.i(TAG, "handleMessage REQUIRE_DATA_FINISHED DataType.MY_REVIEW");
                                SparseArray<Object> array = (SparseArray<Object>) msg.obj;
                                String result = (String) array.get(0);
                                if ("1".equals(result)) {//正确返回值
                                    // home is stored before the list update so that onMore reads
                                    // the page counter of this reply.
                                    activity.home = (ReviewHome) array.get(2);
                                    if (null != activity.home) {
                                        activity.getReviewFinished(activity.home);
                                    }
                                } else {
                                    // A non-"1" result only shows a toast; home and the list stay
                                    // unchanged.
                                    T.shortToast(mContext, activity.getResources().getString(R.string.server_is_busy));
                                }

                                // Runs after both success and failure, so the refresh indicators
                                // always close.
                                if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
                                    if (activity.action == UpdateType.REFRESH) {
                                        //下拉刷新在头部，有更多是在底部
                                        activity.pullToRefreshView.onHeaderRefreshComplete();
                                    }
                                    // Closes the footer in both REFRESH and ONMORE cases.
                                    activity.pullToRefreshView.onComplete(false);
                                    // Reset so the next page-1 reply replaces the list.
                                    activity.action = UpdateType.NORMAL;
                                }
                            }
                            break;
                        case MessageType.SHOW_DIALOG: {
                            // The dialog is shown only when arg1 is this request's DataType.MY_REVIEW_COMMENTS, but every
                            // MessageType.CLOSE_DIALOG message dismisses it.
                            if (msg.arg1 == DataType.MY_REVIEW_COMMENTS
                                    && mProgressDialog != null) {
                                mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
                                mProgressDialog.show();
                            }
                        }
                        break;

                        case MessageType.CLOSE_DIALOG: {
                            if (mProgressDialog != null
                                    ) {
                                mProgressDialog.dismiss();
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and logged, then swallowed.
                e.printStackTrace();
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }
}
