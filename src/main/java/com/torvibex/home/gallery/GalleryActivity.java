/*
 * Shows a pull-to-refresh list of gallery articles and keeps it in step with paged data requests.
 * init runs before the layout is set: it makes the shared articleList, the handler and the
 * adapter, then asks the application handler for page 1 through MessageDispatcher, with mHandler
 * as the callback. Replies arrive as REQUIRE_DATA_FINISHED messages on MyHandler, which passes
 * them to initGetDataMessageHandler. That method stores articleHome and either replaces or extends
 * the list. The action field carries the kind of pending load from the refresh listener to that
 * reply handler, which sets it back to NORMAL after a refresh or next-page reply.
 */
package com.torvibex.home.gallery;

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

public class GalleryActivity extends FragmentActivity {

    private static final String TAG = "GalleryActivity";
    private MyHandler mHandler;
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private Tracker mTracker;

    private TextView tvTitle;
    private ImageView ivBack;
    private MyListView mListView;
    private ImageView ivSearch;
    private PullToRefreshView pullToRefreshView;
    /**
     * Kind of load in flight. The refresh listener sets it, and the reply handler reads it to
     * choose between replacing and appending rows. It starts at NORMAL, so the first load replaces
     * the list.
     */
    private int action = UpdateType.NORMAL;
    private MyListAdapter mListAdapter;
    /**
     * Last reply page object. Its current page and more-data count decide whether onMore asks for
     * another page.
     */
    private ArticleHome articleHome;
    /**
     * Per-instance prefix built from hashCode in init and joined with the data type to form the
     * request's map key.
     */
    private String key;
    /**
     * The single list the adapter shows. It is edited in place, never reassigned, so the adapter
     * keeps seeing the current rows.
     */
    private List<ArticleInfo> articleList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init has to come before findViews, because it creates the adapter that findViews
        // attaches and the list that adapter is given.
        init();
        setContentView(R.layout.gallery_activity);
        findViews();
        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        /**友盟统计**/
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_galleries));
        MobclickAgent.onResume(this);

        /**谷歌统计**/
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_galleries));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause() {
        super.onPause();
        //onPageEnd 在onPause 之前调用
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_galleries));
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
        articleList=new ArrayList<ArticleInfo>();
        getIntentData();
        // String concatenation turns the hash into text. For example, a hash of 1234 and a data
        // type value of 5 would give the map key "12345" in startGetData.
        key = "" + this.hashCode();
        this.mActivity = this;
        this.mContext = this;
        // Created here on the main thread, so the handler's messages are handled on the main
        // looper.
        mHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        mListAdapter = new MyListAdapter(mContext, HolderType.GALLERY_ITEM, mHandler);
        // The first request runs with action still NORMAL, so its reply replaces the empty list.
        startGetData(1);
    }

    private void getIntentData() {
        getIntent();
    }

    /**
     * Packs the request into a map posted as REQUIRE_DATA to the application handler. mHandler is
     * passed as CallBackHandler so the reply can reach this activity.
     */
    private void startGetData(int page) {
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("DataType", DataType.GALLERY_HOME);
        param.put("MapKey", key + DataType.GALLERY_HOME);
        param.put("page", page);
        param.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    private void findViews() {

        tvTitle= (TextView)findViewById(R.id.tv_title);
        ivSearch=(ImageView)findViewById(R.id.iv_search);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        mListView = (MyListView) findViewById(R.id.lv_home);
        mListView.setInScrollView(false);
        // The adapter is given the same list object that updateGalleryItem later clears and
        // refills, so notifyDataSetChanged is enough to redraw it.
        mListAdapter.setData(articleList);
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
                Intent intent=new Intent(mActivity,SearchActivity.class);
                startActivity(intent);
            }
        });


    }

    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onRefresh() {
            // Pull-down reloads page 1. Marking it REFRESH makes the reply replace the list and
            // close the header.
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        @Override
        public boolean onMore(int mode) {
            // Asks for the next page only if a reply has arrived and reports more data; for
            // example, with current page 2 it requests page 3. Otherwise it shows a toast, resets
            // action and ends the footer straight away, since no reply will come to do it.
            if (articleHome != null && articleHome.getMoreData() > 0) {
                action = UpdateType.ONMORE;
                startGetData(articleHome.getCurPage() + 1);

            } else {
                T.shortToast(mContext,getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
            }
            return false;
        }

        @Override
        public void onGetPageData() {

        }
    };

    private void getHomeFinished(ArticleHome articleHome) {
        // This local list holds only the reply's items, and updateGalleryItem merges them into the
        // field of the same name.
        List<ArticleInfo> articleList = articleHome.getArticleList();
        updateGalleryItem(articleList);

    }

    private void updateGalleryItem(List<ArticleInfo> list) {
        // ONMORE appends after the existing rows, while NORMAL and REFRESH clear first. For
        // example, 20 rows plus a 10-item reply give 30 rows on ONMORE but 10 rows on REFRESH.
        if (action == UpdateType.ONMORE) {
            articleList.addAll(list);
        } else {
            articleList.clear();
            articleList.addAll(list);
        }
        mListAdapter.notifyDataSetChanged();
    }

    //静态内部类+弱引用
    static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so queued replies do not keep a finished activity alive.
         * handleMessage drops a message once the activity has been collected.
         */
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception while handling, such as a failed cast of the reply, is only logged, so
            // it does not leave handleMessage.
            try {
                GalleryActivity activity = (GalleryActivity) mActivityReference.get();
                if (activity == null) {
                    return;
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    case MessageType.REQUIRE_DATA_FINISHED:
                        initGetDataMessageHandler(activity, msg);
                        break;
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }

    private static void initGetDataMessageHandler(final GalleryActivity activity, Message msg) {
        // arg1 names the data type of the reply, and only GALLERY_HOME is acted on.
        switch (msg.arg1) {
            case DataType.GALLERY_HOME: {
                // The reply is a SparseArray with an error-code string at index 0, where "1" means
                // success, and the ArticleHome at index 2.
                SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                String errno = (String) homeResult.get(0);
                if ("1".equals(errno)) {
                    // articleHome is overwritten even with null. The list itself is only updated
                    // when the reply holds a page.
                    activity.articleHome = (ArticleHome)homeResult.get(2);
                    if (activity.articleHome != null) {
                        activity.getHomeFinished(activity.articleHome);
                    }
                } else {
                    T.shortToast(activity.mContext,activity.getResources().getString(R.string.server_is_busy));
                }
                // The pull state is closed whether or not the request succeeded. A REFRESH also
                // closes the header, and action returns to NORMAL so a later reply replaces the
                // list.
                if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
                    if (activity.action == UpdateType.REFRESH) {
                        activity.pullToRefreshView.onHeaderRefreshComplete();
                    }
                    activity.pullToRefreshView.onComplete(false);
                    activity.action = UpdateType.NORMAL;
                }
                break;

            }

        }
    }

    /**
     * Load kinds stored in action: NORMAL for the first load, REFRESH for a pull-down, and ONMORE
     * for the next page.
     */
    private interface UpdateType {
        int NORMAL = 0;
        int REFRESH = 1;
        int ONMORE = 2;
    }
}
