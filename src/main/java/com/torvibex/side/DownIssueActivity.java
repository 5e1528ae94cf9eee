/*
 * Shows a pull-to-refresh list of downloadable issues, fetched page by page through
 * MessageDispatcher and delivered back to MyHandler. init requests page 1, pulling down requests
 * page 1 again, and pulling up requests the page after the current one, with the action field
 * recording which of these is awaiting a reply. When a REQUIRE_DATA_FINISHED message arrives, the
 * handler stores the DownIssueHome, replaces or extends the adapter's rows, and closes whichever
 * refresh indicator was open. A static progress dialog, shown and hidden by SHOW_DIALOG and
 * CLOSE_DIALOG messages, and a static context are shared by all instances and released in
 * onDestroy by the instance they point to.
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

public class DownIssueActivity extends FragmentActivity {
    private static final String TAG = DownIssueActivity.class.getSimpleName();
    /**
     * Read by the static MyHandler for its error toast; set in init and onResume, and cleared in
     * onDestroy only by the instance it currently points to.
     */
    private static Context mContext;
    private Activity mActivity;
    /**
     * Shared by every instance: each init replaces it with a dialog for that instance's context,
     * and MyHandler shows or dismisses whichever dialog is current.
     */
    private static ProgressDialog mProgressDialog;
    private PullToRefreshView pullToRefreshView;
    private ImageView ivBack;
    /**
     * issue
     */
    private MyListView lvIssue;
    /**
     * Rows handed to the adapter: replaced on a first load or refresh, extended on a load-more.
     */
    private List<IssueInfo> issueInfoList;
    /**
     * all datas
     */
    private DownIssueHome home;
    private MyListAdapter adapterIssue;
    private MyHandler myHandler;
    /**
     * Which kind of request is awaiting a reply; MyHandler uses it to choose append or replace and
     * which indicator to close, then sets it back to NORMAL.
     */
    private int action = UpdateType.NORMAL;
    /**
     * Gets this instance's hashCode appended in init, so each instance's requests carry a distinct
     * MapKey.
     */
    private String key = "";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_issue_activity);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates; init also sends the first page request while action is still NORMAL.
        init();
        findViews();
        setListeners();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        // 移植umeng
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_down_issue)); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        // [START screen_view_hit]
        MyApplication application = (MyApplication) this.getApplication();
        mTracker = application.getDefaultTracker();
        // Send a screen view.
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_down_issue));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // 移植umeng
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_down_issue));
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
        // With a hashCode of 12345, for example, key becomes "12345"; appending to the empty
        // initial value just turns the int into text.
        key += hashCode();
        mActivity = this;
        mContext = this;
        // Passed as CallBackHandler with each request, and holds this activity only weakly.
        myHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
        adapterIssue = new MyListAdapter(mContext, HolderType.ISSUE_ITEM, myHandler);
        getIntent();
        // Pages are numbered from 1; because action is NORMAL here, this first result replaces the
        // list rather than being appended.
        getDownIssueHome(1);
    }
    
    private void findViews() {
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        // Turns on both pull-down refresh and pull-up load-more for this view.
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        
        ivBack = (ImageView) findViewById(R.id.iv_back);
        lvIssue = (MyListView) findViewById(R.id.lv_review);
        lvIssue.setInScrollView(false);
        lvIssue.setAdapter(adapterIssue);
    }
    
    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Only onRefresh and onMore do anything; onScroll and onGetPageData are left empty.
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        
        @Override
        public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        }
        
        @Override
        public void onRefresh() {
            // Page 1 is fetched again and, since action is REFRESH, its rows replace the current
            // list.
            action = UpdateType.REFRESH;
            int position = 1;
            getDownIssueHome(position);
        }
        
        @Override
        public boolean onMore(int nextPageNum) {
            // A getMoreData above zero is taken to mean another page exists; with curPage 2, for
            // example, page 3 is requested, and the nextPageNum given by the view is not used.
            if (home != null && home.getMoreData() > 0) {
                action = UpdateType.ONMORE;
                int nextPage = home.getCurPage() + 1;
                getDownIssueHome(nextPage);
            } else {
                // With no page loaded yet or no further pages, no request is sent, so the footer
                // has to be closed here because no reply will arrive to close it.
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
            }
            return false;
        }
        
        @Override
        public void onGetPageData() {
        }
    };
    
    /******************************** 获取服务器端数据 *****************************/
    
    private void getDownIssueHome(int page) {
        // MyHandler expects the reply as a REQUIRE_DATA_FINISHED message whose arg1 is
        // DataType.DOWNISSUE_HOME and whose obj is a SparseArray.
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("DataType", DataType.DOWNISSUE_HOME);
        // MapKey joins the per-instance key and the data type, e.g. "12345" followed by the
        // decimal digits of DataType.DOWNISSUE_HOME.
        param.put("MapKey", key + DataType.DOWNISSUE_HOME);
        param.put("page", page);
        param.put("CallBackHandler", myHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }
    
    /**
     * On ONMORE the page's rows are appended, creating the list if needed, and a null page list
     * adds nothing; otherwise the list is replaced by the page's own list, which may be null; a
     * null home changes nothing.
     */
    private void getDownIssueHomeFinished(DownIssueHome home) {
        MyLogger.i(TAG, "getDownIssueHomeFinished");
        if (home != null) {
            List<IssueInfo> list = home.getIssueInfoList();
            if (action == UpdateType.ONMORE) {
                if (issueInfoList == null) {
                    issueInfoList = new ArrayList<IssueInfo>();
                }
                if (list != null) {
                    issueInfoList.addAll(list);
                }
            } else {
                issueInfoList = list;
            }
            adapterIssue.setData(issueInfoList);
            adapterIssue.notifyDataSetChanged();
        }
    }
    
    /*************************** 监听 ********************/
    
    /**
     * 界面上需要频繁更新的组件的handler
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference<Activity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception while handling, such as a failed cast of msg.obj, is logged and
            // swallowed inside this method.
            try {
                DownIssueActivity activity = (DownIssueActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case MessageType.REQUIRE_DATA_FINISHED:
                        if (msg.arg1 == DataType.DOWNISSUE_HOME) {
                            MyLogger.i(
                                    TAG,
                                    "handleMessage REQUIRE_DATA_FINISHED DataType.DOWNISSUE_HOME");
                            SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                            // Slot 0 holds a status string and slot 2 the parsed DownIssueHome;
                            // only a status equal to "1" stores and shows the page, any other
                            // status shows a busy toast.
                            String errno = (String) homeResult.get(0);
                            if ("1".equals(errno)) {
                                activity.home = (DownIssueHome) homeResult.get(2);
                                if (activity.home != null) {
                                    activity.getDownIssueHomeFinished(activity.home);
                                }
                            } else {
                                T.shortToast(mContext, activity.getResources().getString(R.string.server_is_busy));
                            }
                            // 下拉刷新数据完成后执行
                            if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
                                if (activity.action == UpdateType.REFRESH) {
                                    activity.pullToRefreshView.onHeaderRefreshComplete();
                                }
                                activity.pullToRefreshView.onComplete(false);
                                activity.action = UpdateType.NORMAL;
                            }
                        }
                        break;
                    case MessageType.SHOW_DIALOG:
                        // The dialog is static, so it belongs to the most recently created
                        // instance. It is shown only when arg1 is this request's DataType.DOWNISSUE_HOME.
                        if (msg.arg1 == DataType.DOWNISSUE_HOME && mProgressDialog != null) {
                            mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
                            mProgressDialog.show();
                        }
                        break;
                    
                    case MessageType.CLOSE_DIALOG:
                        // Closing does not check arg1, so any CLOSE_DIALOG message hides the
                        // shared dialog.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        break;
                    
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }
    
    /***************************** 类型 *****************************/
    
    private interface UpdateType {
        public static final int NORMAL = 0;
        public static final int REFRESH = 1;
        public static final int ONMORE = 2;
    }
}
