/*
 * Shows the user's own comments in a list, filtered either by a horizontal strip of category tabs
 * or by a category popup. initData loads cached root categories into mDatas for GalleryAdapter. A
 * tab tap or popup pick sets catId or categoryTag plus dataType, then getComments posts a
 * REQUIRE_DATA message to the application handler with myHandler as the callback. MyHandler shows
 * or hides the progress dialog and, on REQUIRE_DATA_FINISHED, stores the ReviewHome and calls
 * getCommentsFinished, which replaces or appends commentsList depending on action. The static
 * fields mContext, mProgressDialog and selectedIndex are how the static nested adapter and handler
 * reach screen state.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.bean.CatInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCommentsActivity extends FragmentActivity {
    private static final String TAG = "MyCommentsActivity";

    /**
     * Records what the pending request is for: getCommentsFinished appends only for ONMORE, and
     * MyHandler closes the pull view and resets to NORMAL only after REFRESH or ONMORE.
     */
    private interface UpdateType {
        public static final int NORMAL = 0;
        public static final int REFRESH = 1;
        public static final int ONMORE = 2;
    }

    private Activity mActivity;

    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private List<CatInfo> mDatas;

    private PullToRefreshView pullToRefreshView;
    private ImageView ivBack;
    private RelativeLayout rlCategory;
    private TextView tvCategory;
    private MyListView lvComments;

    private MyListAdapter adapterComments;
    private List<CommentsAndReviewItem> commentsList;

    /**
     * Static so that the static MyHandler can show and dismiss it without an outer instance.
     */
    private static ProgressDialog mProgressDialog;
    private static Context mContext;
    /**
     * Index of the highlighted tab; read by the static GalleryAdapter in onBindViewHolder.
     */
    private static int selectedIndex = 0;

    /**
     * Last successful reply; onMore reads its getMoreData and getCurPage to decide whether and
     * which page to load next.
     */
    private ReviewHome home;

    private int action = UpdateType.NORMAL;

    private String categoryTag = "";//在弹出菜单中选择的类型
    /** MY_REVIEW_COMMENTS lists by the tab's type_id, MY_COMMENTS by the category picked in the popup. */
    private int dataType = DataType.MY_REVIEW_COMMENTS;
    /**
     * init appends hashCode() to this, and getComments appends dataType, so MapKey differs per
     * screen instance and per data type; for example a hashCode of 12345 gives "12345" followed by
     * the dataType value.
     */
    private String key = "";
    /**
     * Sent as type_id; taken from the first cached category in initData and replaced on each tab
     * tap.
     */
    private String catId;
    private MyHandler myHandler;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_comments_activity);
        init();
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_mycomments));
        MobclickAgent.onResume(this);

        // 获取默认的Tracker实例
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_mycomments));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_mycomments));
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

    /**
     * Order matters: key, myHandler and adapterComments must exist before getComments(1), because
     * the request carries the key and handler and its reply feeds the adapter.
     */
    private void init() {
        // The field is static, so without this reset a new screen would highlight the tab left
        // selected by an earlier instance.
        selectedIndex = 0;
        initData();
        key = key + hashCode();
        mActivity = this;
        // The popup's default selection; sent as category even while dataType is
        // MY_REVIEW_COMMENTS.
        categoryTag = getResources().getString(R.string.all);
        mContext = this;
        myHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
        adapterComments = new MyListAdapter(mContext, HolderType.COMMENTS_ITEM, myHandler);
        getComments(1);
    }

    private void initData() {
        mDatas = new ArrayList<CatInfo>();
        // Cached JSON array of root categories stored under "rootcatinfo"; any exception while
        // parsing it leaves jsonArr null, so mDatas stays empty and catId is not set here.
        String jsonStr = CacheSqliteHelper.getInstance(mContext).getCacheData("rootcatinfo");
        JSONArray jsonArr;
        try {
            jsonArr = new JSONArray(jsonStr);
        } catch (Exception e) {
            jsonArr = null;
        }
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject rootCatInfoJson = jsonArr.optJSONObject(i);
                CatInfo catInfo = new CatInfo();
                // Only entries that parseInfo accepts become tabs, and the one whose id is "4" is
                // left out of the strip.
                if (catInfo.parseInfo(rootCatInfoJson, catInfo)) {
                    if (!"4".equals(catInfo.getId())) {
                        mDatas.add(catInfo);
                    }
                }
                // catId comes from element 0 whether or not that element passed the checks above,
                // and the first request in init uses it.
                if (i == 0) {
                    catId = catInfo.getId();
                }
            }
        }
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new GalleryAdapter(this);
        // The adapter holds this same list instance, so the tab positions below index straight
        // into mDatas.
        mAdapter.setData(mDatas);//mDatas为类别数据
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                MyLogger.i(TAG, "点击 ：" + position);
                // Moving the highlight needs a full rebind, because each holder decides its
                // selected state only in onBindViewHolder.
                selectedIndex = position;
                mAdapter.notifyDataSetChanged();
                catId=mDatas.get(position).getId();
                // A tab tap always switches back to tab-based listing, even after a popup category
                // was chosen, and restarts at page 1.
                dataType = DataType.MY_REVIEW_COMMENTS;
                getComments(1);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        // Both pull-down refresh and load-more are enabled; they arrive through refreshListener.
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);

        ivBack = (ImageView) findViewById(R.id.iv_back);

        rlCategory = (RelativeLayout) findViewById(R.id.rl_category);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        lvComments = (MyListView) findViewById(R.id.lv_comments);
        lvComments.setInScrollView(false);
        lvComments.setAdapter(adapterComments);
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory();
            }
        });
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes commentsList directly; null entries or an entry without an
                // article are ignored, and the link opens only if Validator accepts it.
                if (commentsList != null && commentsList.get(position) != null && commentsList.get(position).getArc() != null) {
                    String url = commentsList.get(position).getArc().getLink();
                    if (Validator.isEffective(url)) {
                        MyWebViewActivity.startWebViewActivity(mActivity, url);
                    }
                }
            }
        });
    }

    /**
     * 获取Comments
     *
     * @param page 页码
     */
    private void getComments(int page) {
        // Keys read by the request side; page starts at 1 and type_id and category are both sent
        // every time, whichever dataType is active.
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        // Either DataType must match a case that MyHandler checks in msg.arg1, or the result
        // is never handled.
        param.put("DataType", dataType);
        param.put("MapKey", key + dataType);
        param.put("page", page);
        param.put("type_id", catId);
        param.put("category", categoryTag);
        param.put("CallBackHandler", myHandler);
        //查询comments lists
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    /**
     * 获取自己的评论结束
     *
     * @param home
     */
    private void getCommentsFinished(ReviewHome home) {
        MyLogger.i(TAG, "getCommentsFinished");
        if (home != null) {
            List<CommentsAndReviewItem> list = home.getCommentsAndReviewItemList();
            // Load-more appends the new page; for example 10 items plus a 10-item page 2 gives 20,
            // while a refresh or a new category replaces the list with the 10 from page 1.
            if (action == UpdateType.ONMORE) {
                if (commentsList == null) {
                    commentsList = new ArrayList<>();
                }
                if (list != null) {
                    commentsList.addAll(list);
                }
            } else {
                // When the reply has no list this sets commentsList to null, so the adapter update
                // below is skipped and the list keeps showing its old rows.
                commentsList = list;
            }
            if (commentsList != null) {
                adapterComments.setData(commentsList);
                adapterComments.notifyDataSetChanged();
            }
        }
    }

    /**
     * 类别筛选
     */
    private void showCategory() {
        // Marks the category label as open; both the touch interceptor and processSelectCategory
        // clear it.
        tvCategory.setSelected(true);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.favourites_category_popupwindow, null);
        int width = HardWare.getScreenWidth(mContext);
        int height = HardWare.getScreenHeight(mContext);
        // The popup is the screen width minus 30dp, converted with densityDpi/160; for example
        // 1080 px at 480 dpi gives 1080 - 90 = 990 px.
        int pWidth = (int) (width - HardWare.getDensityDpi(mContext) * 30 / 160.0);
        int dropHeight = height * 4 / 10;

        // Focusable, so touches outside close it; the interceptor below still runs first and
        // clears the label's selected state.
        final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvCategory.setSelected(false);
                // Returning false lets the popup handle the touch as usual, including dismissal
                // and the item clicks.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));
        popupWindow.showAsDropDown(rlCategory, 0, 0);

        TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tvNews = (TextView) contentView.findViewById(R.id.tv_news);
        TextView tvMagazine = (TextView) contentView.findViewById(R.id.tv_magazine);
        TextView tvGalleries = (TextView) contentView.findViewById(R.id.tv_galleries);
        // The galleries option is hidden, so it can never be chosen here.
        tvGalleries.setVisibility(View.GONE);
        TextView tvVideo = (TextView) contentView.findViewById(R.id.tv_video);
        TextView tvDirectory = (TextView) contentView.findViewById(R.id.tv_directory);
        TextView tvGuide = (TextView) contentView.findViewById(R.id.tv_guide);
        TextView tvEvent = (TextView) contentView.findViewById(R.id.tv_events);

        // Each option passes its localized label, which becomes both the category request value
        // and the label text.
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.all), popupWindow);
            }
        });
        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.news), popupWindow);
            }
        });
        tvMagazine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.magazine), popupWindow);
            }
        });
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.video), popupWindow);
            }
        });
        tvDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.directory), popupWindow);
            }
        });
        tvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.guide), popupWindow);
            }
        });
        tvEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelectCategory(getResources().getString(R.string.events), popupWindow);
            }
        });
    }

    /**
     * @param category
     * @param pop
     */
    private void processSelectCategory(String category, PopupWindow pop) {
        // Switching categories sets dataType to MY_COMMENTS and reloads page 1; action is left as
        // it is.
        categoryTag = category;
        dataType = DataType.MY_COMMENTS;
        getComments(1);
        pop.dismiss();
        tvCategory.setText(categoryTag);
        tvCategory.setSelected(false);
    }

    /**
     * Both callbacks set action before requesting, so MyHandler knows how to merge the reply and
     * finish the pull view.
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            action = UpdateType.REFRESH;
            getComments(1);
        }

        @Override
        public boolean onMore(int nextPageNum) {
            // Paging follows the server's reply, not nextPageNum: more is loaded only when the
            // last reply reported more data, using its current page plus one.
            if (home != null && home.getMoreData() > 0) {
                action = UpdateType.ONMORE;
                getComments(home.getCurPage() + 1);
            } else {
                // No reply yet or nothing more to load: the footer is closed here, because no
                // request will arrive at MyHandler.
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
                return false;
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

    /**
     * Static nested class, so selectedIndex and mContext below are the outer class's static
     * fields.
     */
    static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<CatInfo> mDatas;

        public interface OnItemClickLitener {
            void onItemClick(View view, int position);
        }

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(final List<CatInfo> datas) {
            this.mDatas = datas;
        }

        @Override
        public int getItemCount() {
            // With no data set the strip shows nothing rather than failing.
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = mInflater.inflate(R.layout.recyclerview_tv_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.rl = (RelativeLayout) view.findViewById(R.id.rl);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.viewLine = view.findViewById(R.id.view_line);
            viewHolder.viewLine.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) viewHolder.rl.getLayoutParams();
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.viewLine.getLayoutParams();
            // 每屏最多显示4个类别
            if (mDatas != null) {
                // Each tab gets the screen width divided by the category count, capped at 4 so at
                // most four fit on one screen; for example 1080 px with 3 categories gives 360 px,
                // and with 6 gives 270 px. It is computed only when the holder is created.
                int weight = mDatas.size();
                if (mDatas.size() > 4)
                    weight = 4;
                rlLp.width = (int) (HardWare.getScreenWidth(mContext) * 1. / weight);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // The underline's selected state marks the current tab; rebinding is what moves it.
            if (position == selectedIndex) {
                viewHolder.viewLine.setSelected(true);
            } else {
                viewHolder.viewLine.setSelected(false);
            }
            viewHolder.mTxt.setText(mDatas.get(position).getCatename());
            // 如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time; the tap handler calls
                        // notifyDataSetChanged, which rebinds every holder, so the captured
                        // positions stay current.
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                    }
                });
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTxt;
            RelativeLayout rl;
            View viewLine;

            public ViewHolder(View itemView) {
                super(itemView);

            }
        }

    }

    /**
     * Holds the activity weakly so queued replies do not keep a finished screen alive; once it is
     * gone, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final MyCommentsActivity activity = (MyCommentsActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // 数据请求完成
                        case MessageType.REQUIRE_DATA_FINISHED:
                            switch (msg.arg1) {
                                case DataType.MY_COMMENTS:
                                case DataType.MY_REVIEW_COMMENTS:
                                    MyLogger.i(TAG, "handleMessage REQUIRE_DATA_FINISHED DataType.MY_COMMENTS");
                                    // The reply is a SparseArray with the error code string at key
                                    // 0, where "1" means success, and the ReviewHome at key 2.
                                    SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                                    String errno = (String) homeResult.get(0);
                                    if ("1".equals(errno)) {
                                        activity.home = (ReviewHome)homeResult.get(2);
                                        if (activity.home != null) {
                                            activity.getCommentsFinished(activity.home);
                                        }
                                    } else {
                                        // The toast uses the static mContext, not the activity
                                        // looked up above.
                                        T.shortToast(mContext, activity.getResources().getString(R.string.server_is_busy));
                                    }
                                    // Only pull-triggered requests finish the pull view; initial,
                                    // tab and popup requests leave action as NORMAL.
                                    if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
                                        if (activity.action == UpdateType.REFRESH) {
                                            activity.pullToRefreshView.onHeaderRefreshComplete();
                                        }
                                        activity.pullToRefreshView.onComplete(false);
                                        activity.action = UpdateType.NORMAL;
                                    }
                                    break;
                            }
                            break;
                        // 请求开始，显示进度框
                        case MessageType.SHOW_DIALOG:
                            // The dialog is shown only for this screen's two data types; other
                            // types sharing the message pass through.
                            switch (msg.arg1) {
                                case DataType.MY_COMMENTS:
                                case DataType.MY_REVIEW_COMMENTS:
                                    if (mProgressDialog != null) {
                                        mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
                                        mProgressDialog.show();
                                    }
                                    break;
                            }
                            break;
                        // 关闭进度框
                        case MessageType.CLOSE_DIALOG:
                            // Closing does not check arg1, so any CLOSE_DIALOG hides the dialog.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure while handling, such as a cast of msg.obj, is logged and dropped so
                // the handler stays usable.
                e.printStackTrace();
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }
}
