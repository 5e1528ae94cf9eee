/*
 * Shows a paged grid of photos for one gallery chosen by the "id" and "channel" intent extras, and
 * lets the user pull to refresh, load further pages, favourite the gallery and share it. Each
 * request is an ArrayMap of parameters sent as a REQUIRE_DATA message to the application handler,
 * and its reply arrives on MyHandler, which tells request kinds apart by arg1 and calls back into
 * the activity. The field action records whether the pending page request was a refresh or a
 * load-more, so the reply either replaces or extends photoInfoList and closes the matching refresh
 * indicator. The last parsed page is kept in the static field home, which paging and item clicks
 * read.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MyShareActivity;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.UMShareUtil;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoWallActivity extends FragmentActivity {
    private static final String TAG = "PhotoWallActivity";
    private Tracker mTracker;
    private GridView mPhotoWall;
    private MyHandler mHandler;
    private Activity mActivity;
    private Context mContext;
    /**
     * Set in init to this activity's hashCode as a string; each request's MapKey is this value
     * followed by its DataType, so the key differs per request kind and carries this instance's
     * hash.
     */
    private String key;
    /**
     * Static, so shared by every instance of this activity; holds the most recent page that
     * parsed, and its curPage and moreData decide the next load-more request.
     */
    public static PhotoWallInfo home;
    private MyPhotoWallAdapter adapter;
    private List<PhotoInfo> photoInfoList;
    private ProgressDialog mProgressDialog;
    private PullToRefreshView pullToRefreshView;
    private ImageView ivBack,ivCollection, ivShare;
    private ScrollView sv;
    /**
     * Set to REFRESH or ONMORE before a page request and put back to NORMAL once that reply is
     * handled; the first load from init runs as NORMAL, so its reply replaces the list.
     */
    private int action = UpdateType.NORMAL;
    private String id;
    private String channelId;
    private boolean isFromCollection;
    private ArticleInfo curArticle;
    private UMShareUtil umShareUtil;
    private String shareUrl;
    private String shareTitle;
    private String twitterCallback = "thats://photowallactivity";

    private interface UpdateType{
        int NORMAL = 0;
        int REFRESH = 1;
        int ONMORE = 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init reads channelId and isFromCollection from the intent, which findViews needs, so it
        // must run before findViews; it also sends the request for page 1.
        init();
        setContentView(R.layout.photowall_activity);
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page timing started here is ended under the same string resource in onPause.
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_photowall));
        MobclickAgent.onResume(this);

        // A screen view is sent on every resume, so returning from the details or share screen
        // counts again.
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_photowall));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_photowall));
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        photoInfoList = new ArrayList<>();
        getIntentData();
        key = hashCode() + "";
        mActivity = PhotoWallActivity.this;
        mContext = PhotoWallActivity.this;
        // The handler holds the activity only weakly, so a reply that arrives after the activity
        // is gone is dropped.
        mHandler = new MyHandler(mActivity);
        mProgressDialog =  ProgressDialogUtil.getProgressDialog(mActivity);
        // The adapter is given this same list object; getHomeFinished changes it in place and then
        // calls notifyDataSetChanged, so photoInfoList must not be reassigned.
        adapter = new MyPhotoWallAdapter(this);
        adapter.setData(photoInfoList);
        startGetData(1);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        this.id = intent.getStringExtra("id");
        this.channelId = intent.getStringExtra("channel");
        this.isFromCollection = intent.getBooleanExtra("isfrom_collection", false);
    }

    /**
     * Page numbers start at 1; the reply is matched in MyHandler by comparing arg1 with
     * DataType.PHOTO_WALL.
     */
    private void startGetData(int page) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("DataType", DataType.PHOTO_WALL);
        param.put("MapKey", key + DataType.PHOTO_WALL);
        param.put("giid", this.id);
        param.put("channel", this.channelId);
        param.put("page", page);
        param.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(),
                MessageType.REQUIRE_DATA, param);
    }

    private void findViews() {
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        // The favourite button is shown only for channel "4", the same type_id the favourite
        // requests send; when opened from the collection list it starts selected.
        if ("4".equals(channelId)) {
            if (isFromCollection) {
                ivCollection.setSelected(true);
            }
        } else {
            ivCollection.setVisibility(View.GONE);
        }
        ivShare = (ImageView) findViewById(R.id.iv_share);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        // Both pull-down refresh and footer load-more are enabled, handled by refreshListener.
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        sv = (ScrollView) findViewById(R.id.sv);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mPhotoWall = (GridView) findViewById(R.id.photo_wall);
        mPhotoWall.setAdapter(adapter);
        sv.smoothScrollTo(0, 0);
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhotoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                // The whole loaded list goes along with the clicked index i as image_position, so
                // the details screen receives every photo shown so far.
                if (home != null) {
                    intent.putExtra("photoinfo_list", (Serializable) photoInfoList);
                }
                ArticleInfo articleInfo = home.getArticleInfo();
                if (articleInfo != null) {
                    String photoDate = articleInfo.getPhotoDate();
                    intent.putExtra("photo_date", photoDate);
                }
                intent.putExtra("image_position", i);
                intent.putExtra("giid", id);
                startActivity(intent);
            }
        });
        ivCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state picks add or remove, and it changes only when
                // MyHandler gets a successful reply, so a failed request leaves it as it was.
                if (!MyConfig.isLogined(mContext)) {
                    HardWare.gotoLogin(mActivity);
                } else {
                    if (ivCollection.isSelected()) {
                        cancelCollectionGallery();
                    } else {
                        collectionGallery();
                    }
                }
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // curArticle is set only once a page with photos has arrived, so tapping share
                // before that does nothing.
                if (curArticle != null) {
                    Intent intent = new Intent(mActivity, MyShareActivity.class);
                    intent.putExtra("share_type", MyShareActivity.ShareType.TEXT_ICON_TARGET);
                    intent.putExtra("share_text", curArticle.getFulltitle());
                    intent.putExtra("share_targeturl", curArticle.getShareLink());
                    intent.putExtra("share_imageurl", curArticle.getCoverpic());
                    startActivity(intent);
                }
            }
        });
    }

    private void collectionGallery() {
        // Without an effective gallery id nothing is sent and the user gets no feedback; the same
        // holds in cancelCollectionGallery.
        if (Validator.isEffective(id)) {
            ArrayMap<String, Object> param = new ArrayMap<>();
            param.put("DataType", DataType.COLLECT);
            param.put("MapKey", key + DataType.COLLECT);
            param.put("target_id", id);
            param.put("type_id", "4");
            param.put("CallBackHandler", mHandler);
            MessageDispatcher.sendMessage(MyApplication.getHandler(),
                    MessageType.REQUIRE_DATA, param);
        }
    }

    private void cancelCollectionGallery() {
        if (Validator.isEffective(id)) {
            ArrayMap<String, Object> param = new ArrayMap<>();
            param.put("DataType", DataType.CANCEL_COLLECT);
            param.put("MapKey", key + DataType.CANCEL_COLLECT);
            param.put("target_id", id);
            param.put("type_id", "4");
            param.put("CallBackHandler", mHandler);
            MessageDispatcher.sendMessage(MyApplication.getHandler(),
                    MessageType.REQUIRE_DATA, param);
        }
    }

    /**
     *
     * 重写刷新接口
     *
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }

        @Override
        public void onRefresh() {
            // A refresh asks for page 1 again; because action is REFRESH, the reply clears and
            // replaces the list.
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        // The next page comes from home.getCurPage() + 1, not from nextPageNum; for example,
        // curPage 2 with moreData above 0 requests page 3. With no page yet or no more data it
        // shows a toast and closes the footer at once. It always returns false.
        public boolean onMore(int nextPageNum) {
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

        public void onGetPageData() {
        }
    };

    /**
     * fav status only ever selects the button; a reply without it leaves the current state, for
     * example one set by the collection intent extra.
     */
    private void getHomeFinished(PhotoWallInfo home) {
        if (home.isFavStatus()) {
            ivCollection.setSelected(true);
        }
        List<PhotoInfo> list = home.getPhotoInfoList();
        // A missing or empty list leaves the grid and curArticle as they were, for example when
        // the last page comes back empty.
        if (list != null && list.size() > 0) {
            // ONMORE appends, so 20 shown photos plus a page of 20 give 40; NORMAL and REFRESH
            // replace the contents.
            if (action == UpdateType.ONMORE) {
                photoInfoList.addAll(list);
            } else {
                photoInfoList.clear();
                photoInfoList.addAll(list);
            }
            adapter.notifyDataSetChanged();
            curArticle = home.getArticleInfo();
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception, such as a failed cast of msg.obj, is logged and the rest of the
            // message is skipped.
            try {
                final PhotoWallActivity activity = (PhotoWallActivity) mActivityReference
                        .get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            // arg1 is checked against the values passed as DataType in the
                            // requests: PHOTO_WALL for a page, COLLECT to add a favourite, CANCEL_COLLECT to remove it.
                            if (msg.arg1 == DataType.PHOTO_WALL) {
                                SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                                // The reply is a SparseArray with the error code string at index
                                // 0, where "1" means success, and the parsed PhotoWallInfo at
                                // index 2.
                                String errno = (String) homeResult.get(0);
                                if ("1".equals(errno)) {
                                    // A reply without parsed info keeps the page the grid
                                    // shows.
                                    PhotoWallInfo info = (PhotoWallInfo) homeResult.get(2);
                                    if (info != null) {
                                        home = info;
                                        activity.getHomeFinished(home);
                                    }
                                } else {//失败
                                    T.shortToast(activity.mContext, activity.getResources().getString(R.string.server_is_busy));
                                }

                                // On success or failure the header closes only for a refresh and
                                // the footer for both kinds, and action is reset so the next reply
                                // is treated as NORMAL.
                                if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
                                    if (activity.action == UpdateType.REFRESH) {
                                        activity.pullToRefreshView.onHeaderRefreshComplete();
                                    }
                                    activity.pullToRefreshView.onComplete(false);
                                    activity.action = UpdateType.NORMAL;
                                }
                            } else if (msg.arg1 == DataType.COLLECT) {
                                SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                                String errno = (String) homeResult.get(0);
                                if ("1".equals(errno)) {//成功
                                    T.shortToast(activity.mContext, "Collection success！");
                                    activity.ivCollection.setSelected(true);
                                } else {
                                    T.shortToast(activity.mContext, "Collection failure！");
                                }
                            } else if (msg.arg1 == DataType.CANCEL_COLLECT) {
                                SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                                String errno = (String) homeResult.get(0);
                                if ("1".equals(errno)) {//成功
                                    T.shortToast(activity.mContext, "Cancel collection success！");
                                    activity.ivCollection.setSelected(false);
                                } else {
                                    T.shortToast(activity.mContext, "Cancel collection failure！");
                                }
                            }
                            break;
                        case MessageType.SHARE_RESULT:
                            // msg.obj carries an Integer code where 1 means success; the failure
                            // toast is shown only when arg1 is 0, so other cases show nothing.
                            int code = (Integer) msg.obj;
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
