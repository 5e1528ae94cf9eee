/*
 * Shows a pull-to-refresh list of video articles whose pages are requested through the application
 * handler and come back as REQUIRE_DATA_FINISHED messages to a per-activity MyHandler. The action
 * field records why a request was made: the first load and a pull-down refresh replace the list,
 * while a pull-up "more" appends to it. The handler uses action to close the matching refresh
 * indicator, then resets it to NORMAL. articleInfoList is the same list object the adapter reads,
 * so updateVideo changes rows in place and then notifies the adapter. The latest successful
 * reply's ArticleHome is kept in home so onMore can pick the next page.
 */
package com.torvibex.home.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.bean.ArticleHome;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.search.SearchActivity;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists video articles fetched as DataType.VIDEO_HOME, with pull-down refresh replacing the list and
 * pull-up loading appending the next page.
 */
public class VideoActivity extends FragmentActivity {
    private static final String TAG = "VideoActivity";

    /* activity */
    private Activity mActivity;
    private Context mContext;
    /* Handler */
    private MyHandler mHandler;
    /* Progress Dialog */
    private ProgressDialog mProgressDialog;
    /* prefix of the request map key */
    private String key;
    /* message action */
    private int action = UpdateType.NORMAL;

    private TextView tvTitle;
    private MyListAdapter mListAdapter;
    private List<ArticleInfo> articleInfoList;// video info list
    /**
     * Replaced on every successful reply that carries a home object, and null until the first one;
     * onMore reads its getMoreData and getCurPage values.
     */
    private ArticleHome home;
    private MyListView mListView;

    private ImageView ivSearch;
    private PullToRefreshView pullToRefreshView;
    private ImageView ivBack;
    private Tracker mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the layout is set because it creates mHandler and the adapter, which
        // findViews then attaches to the list view; it also sends the page 1 request.
        init();
        setContentView(R.layout.video_activity);
        findViews();
        setListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_video)); // 统计页面
        MobclickAgent.onResume(this);
        // Each resume reports a screen view under the same analyze_video name that is passed to
        // the page start and end calls.
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_video));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_video)); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void init() {
        articleInfoList = new ArrayList<ArticleInfo>();
        getIntentData();
        // The instance hash code keeps this activity's map key apart from other instances;
        // startGetData appends the data type to it.
        key = hashCode() + "";
        mActivity = this;
        mContext = this;
        mHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        mListAdapter = new MyListAdapter(mContext, HolderType.VIDEO_ITEM, mHandler);
        // The first page is requested while action is still NORMAL, so its reply replaces the list
        // and leaves the refresh header and footer untouched.
        startGetData(1);
    }

    private void getIntentData() {
        getIntent();
    }

    /**
     * Pages start at 1. The reply comes back to mHandler, which acts only when arg1 equals the
     * same DataType.VIDEO_HOME.
     */
    private void startGetData(int page) {
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("DataType", DataType.VIDEO_HOME);
        param.put("MapKey", key + DataType.VIDEO_HOME);
        param.put("page", page);
        param.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }


    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mListView = (MyListView) findViewById(R.id.lv_home);
        mListView.setInScrollView(false);
        // The adapter is given the list object itself, so changes made by updateVideo show after
        // notifyDataSetChanged without handing over the data again.
        mListAdapter.setData(articleInfoList);
        mListView.setAdapter(mListAdapter);
        mListView.setFocusable(false);
    }


    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * take the article list from home and call updateVideo(list)
     */
    private void getHomeFinished() {
        // home is non-null here because the handler calls this only after checking it.
        List<ArticleInfo> articleList = home.getArticleList();
        // A reply without an article list keeps the rows shown.
        if (articleList != null)
            updateVideo(articleList);
    }


    /**
     * update the data in myListAdapter and notifyDataSetChanged()
     */
    private void updateVideo(List<ArticleInfo> list) {
        // ONMORE appends and any other action replaces: with 10 rows shown, a next page of 10
        // gives 20 rows, while a refresh reply of 10 leaves 10.
        if (action == UpdateType.ONMORE) {
            articleInfoList.addAll(list);
        } else {
            articleInfoList.clear();
            articleInfoList.addAll(list);
        }
        mListAdapter.notifyDataSetChanged();
    }


    private interface UpdateType {
        int NORMAL = 0;
        int REFRESH = 1;
        int ONMORE = 2;
    }


    /**
     * Static with a weak reference so pending replies do not keep a finished activity alive; once
     * the activity has been collected, incoming messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            this.mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                VideoActivity activity = (VideoActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            // Only VIDEO_HOME replies are handled; other data types finishing on
                            // this handler are ignored.
                            if (msg.arg1 == DataType.VIDEO_HOME) {
                                SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                                // The reply is a SparseArray holding the status string at index 0
                                // and the ArticleHome at index 2; status "1" uses the data, and
                                // any other status, including null, shows the server-busy toast.
                                String errno = (String) homeResult.get(0);
                                if ("1".equals(errno)) {
                                    activity.home = (ArticleHome) homeResult.get(2);
                                    if (activity.home != null) {
                                        activity.getHomeFinished();
                                    }
                                } else {
                                    T.shortToast(activity.mContext, activity.getResources().getString(R.string.server_is_busy));
                                }
                                // The indicator is closed and action reset whether or not the
                                // request succeeded; the first NORMAL load skips this, and only a
                                // refresh also closes the header.
                                if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
                                    if (activity.action == UpdateType.REFRESH) {
                                        activity.pullToRefreshView.onHeaderRefreshComplete();
                                    }
                                    activity.pullToRefreshView.onComplete(false);
                                    activity.action = UpdateType.NORMAL;
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }


    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onGetPageData() {
        }

        @Override
        public void onRefresh() {
            // A refresh always asks for page 1, and the REFRESH mark makes the reply replace the
            // list and close the header.
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        @Override
        public boolean onMore(int pageindex) {
            // The next page is requested only when the last reply reported more data, one past its
            // current page, so current page 2 asks for page 3; with no reply yet or nothing left,
            // a toast is shown and the footer is closed at once.
            if (home != null && home.getMoreData() > 0) {
                action = UpdateType.ONMORE;
                startGetData(home.getCurPage() + 1);
            } else {
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
            }
            return false;
        }
    };

}
