/*
 * Shows the home screen: a banner carousel as the single list header above a list of category
 * items, filled by one home-data request. init, run from onCreate, sends a REQUIRE_DATA message to
 * the application handler with mHandler as the callback. MyHandler receives REQUIRE_DATA_FINISHED,
 * unpacks the HomeInfo and calls getDataFinished, which stores it in home and refreshes the
 * banner, the list and, through mainHandler, the cities. Pull-down refresh and cityChange send the
 * same request again. The action field records which pull gesture is waiting, so the handler can
 * close it once the reply arrives.
 */
package com.torvibex.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.MyBanner;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.CityInfo;
import com.torvibex.bean.VersionUpgrade;
import com.torvibex.constant.DataType;
import com.torvibex.home.gallery.GalleryActivity;
import com.torvibex.home.news.NewsActivity;
import com.torvibex.home.video.VideoActivity;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.UpdateSoftManager;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private Activity mActivity;
    private MyHandler mHandler;
    private Context mContext;
    private ProgressDialog mProgressDialog;

    private MyListView mListView;
    private MyListAdapter mListAdapter;
    /**
     * Number of list headers. Only the banner is added, so ListView position 1 is item 0 of the
     * data list.
     */
    private static final int headerCount = 1;

    private MyBanner mBanner;
    private ScrollView sv;
    private Tracker mTracker;

    /**
     * Category prefixes, matched exactly against HomeItem.getPrefix() in the item click listener
     * to choose the screen to open.
     */
    private String news = "news";
    private String magazines = "articles";
    private String galleries = "galleries";
    private String videos = "videos";
    private String key;

    /**
     * Which pull gesture, if any, is waiting for a reply. The handler uses it to close the refresh
     * header or footer, then resets it to NORMAL.
     */
    private interface UpdateType {
        public static final int NORMAL = 0;// normal
        public static final int REFRESH = 1;// refresh
        public static final int ONMORE = 2;// more-screen
    }
    private PullToRefreshView pullToRefreshView;
    /**
     * Written by refreshListener, then read and reset by MyHandler once the reply arrives.
     */
    private int action = UpdateType.NORMAL;

    /**
     * Set by setMainHandler. While it is null, city lists from the server are not forwarded.
     */
    private Handler mainHandler;
    /**
     * Latest HomeInfo from a successful reply. It is null until the first one arrives and is read
     * by both click listeners.
     */
    private HomeInfo home;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is requested here, before onCreateView builds any view.
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLogger.i(TAG, "onCreateView");
        View view = null;
        // With no container the fragment has no view, so findViews and setListeners are skipped
        // and mBanner stays null.
        if (container == null) {
            return view;
        }
        view = inflater.inflate(R.layout.home_fragment, container, false);
        findViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reported to two analytics services: a Umeng page start here, paired with the
        // page end in onPause, and a Google Analytics screen view sent on each resume.
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_home));
        mTracker = ((MyApplication) mActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName(mActivity.getResources().getString(R.string.analyze_home));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_home));
    }

    private void init() {
        // Tags each request's MapKey with this instance's hash code as text. getActivity() is read
        // here, which works because onCreate runs after the fragment is attached.
        key = hashCode() + "";
        mActivity = getActivity();
        mContext = getActivity();
        mHandler = new MyHandler(this);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        // Created empty here and filled later by updateHomeItem.
        mListAdapter = new MyListAdapter(mContext, HolderType.HOME_ITEM, mHandler);
        startGetData(1);
    }

    private void findViews(View view) {
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.refreshable_view);
        // Pull-down refresh is on and fetching more is off. The bar foot mode is passed through as it
        // stands.
        pullToRefreshView.setNeedGetMoreData(false);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);

        sv = (ScrollView) view.findViewById(R.id.sv);
        mListView = (MyListView) view.findViewById(R.id.lv_home);
        // The banner is inflated with mListView as parent for its layout params but not attached,
        // then added as the single header before setAdapter.
        View bannerView = LayoutInflater.from(mContext).inflate(R.layout.mybanner, mListView, false);
        mBanner = (MyBanner) bannerView.findViewById(R.id.banner);
        mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
        mBanner.setDelayTime(3000);
        mListView.addHeaderView(bannerView);
        mListView.setAdapter(mListAdapter);
        // Starts the outer ScrollView at its top.
        sv.smoothScrollTo(0, 0);
        mListView.setFocusable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto play runs only between onStart and onStop. The null check covers the case where
        // onCreateView built no view.
        if (null != mBanner)
            mBanner.isAutoPlay(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mBanner)
            mBanner.isAutoPlay(false);
    }

    private void setListeners() {
        mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                // The position is shifted down by headerCount, so a reported position of 1 reads
                // carousel entry 0. The URL opens in the in-app web view only if
                // Validator.isEffective accepts it.
                String url = home.getCarouselList().get(position - headerCount).getClickUrl();
                if (Validator.isEffective(url))
                    MyWebViewActivity.startWebViewActivity(mActivity, url);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing happens before the first successful reply, since home is still null.
                if (home != null) {
                    List<HomeItem> homeItemList = home.getHomeItemList();
                    if (homeItemList != null) {
                        // ListView positions count the banner header, so tapping position 1 opens
                        // homeItemList entry 0.
                        HomeItem homeItem = homeItemList.get(position - headerCount);
                        if (homeItem != null) {
                            String prefix = homeItem.getPrefix();
                            if (Validator.isEffective(prefix)) {
                                // Prefixes are matched exactly. news and articles both open
                                // NewsActivity, with activity_type NEWS or MAGAZIES and the prefix as
                                // cat_id. Any other prefix does nothing.
                                if (news.equals(prefix)) {
                                    Intent newsIntent = new Intent(mContext, NewsActivity.class);
                                    newsIntent.putExtra("activity_type", NewsActivity.ActivityType.NEWS);
                                    newsIntent.putExtra("cat_id", prefix);
                                    startActivity(newsIntent);// news category
                                } else if (magazines.equals(prefix)) {
                                    Intent magazinesIntent = new Intent(mContext, NewsActivity.class);
                                    magazinesIntent.putExtra("activity_type", NewsActivity.ActivityType.MAGAZIES);
                                    magazinesIntent.putExtra("cat_id", prefix);
                                    startActivity(magazinesIntent);// magazine category
                                } else if (galleries.equals(prefix)) {
                                    Intent galleryIntent = new Intent(mContext, GalleryActivity.class);
                                    startActivity(galleryIntent);// gallery category
                                } else if (videos.equals(prefix)) {
                                    Intent videoIntent = new Intent(mContext, VideoActivity.class);
                                    startActivity(videoIntent);// video category
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the application handler to load home data. The map carries the data type, a MapKey
     * built from key plus the type, and mHandler as the reply target. mHandler later gets
     * REQUIRE_DATA_FINISHED with arg1 equal to DataType.HOME_HOME.
     */
    private void startGetData(int page) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("DataType", DataType.HOME_HOME);
        param.put("MapKey", key + DataType.HOME_HOME);
        param.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onRefresh() {
            // Marks the pending gesture so the reply closes the header, then reloads from page 1.
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        @Override
        public boolean onMore(int nextPageNum) {
            // When getMoreData() is 0 or less, the footer is closed at once with a toast and no
            // request is sent. Otherwise the page after getCurPage() is requested.
            if(home.getMoreData() <= 0){
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
            } else {
                action = UpdateType.ONMORE;
                startGetData(home.getCurPage() + 1);
            }
            return false;
        }

        @Override
        public void onGetPageData() {

        }
    };

    /**
     * Holds the fragment weakly, so a pending message does not keep a destroyed fragment in
     * memory. Messages that arrive after it has been collected are ignored.
     */
    static class MyHandler extends Handler {

        WeakReference<Fragment> mFragmentReference;

        MyHandler(Fragment fragment) {
            mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                HomeFragment fragment = (HomeFragment) mFragmentReference.get();
                if (fragment != null) {
                    super.handleMessage(msg);
                    SparseArray<Object> mapObj;
                    String errno;
                    String errmsg;
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            if (msg.arg1 == DataType.HOME_HOME) {
                                mapObj = (SparseArray<Object>) msg.obj;
                                // In the reply, index 0 holds the error code as a string, with "1"
                                // meaning success, and index 2 holds the parsed HomeInfo. A null
                                // HomeInfo on success changes nothing on screen.
                                errno = (String) mapObj.get(0);
                                if ("1".equals(errno)) {
                                    HomeInfo home = (HomeInfo) mapObj.get(2);
                                    if (home != null) {
                                        fragment.getDataFinished(home);
                                    }
                                } else {
                                    errmsg = fragment.getResources().getString(R.string.server_is_busy);
                                    T.shortToast(fragment.mContext, errmsg);
                                }
                                // Runs after both success and failure, so a pending pull gesture
                                // is closed either way. REFRESH closes the header and then calls
                                // onComplete(false), ONMORE only calls onComplete(false), and
                                // action goes back to NORMAL.
                                if (fragment.action == UpdateType.REFRESH || fragment.action == UpdateType.ONMORE) {
                                    if (fragment.action == UpdateType.REFRESH)
                                        fragment.pullToRefreshView.onHeaderRefreshComplete();
                                    fragment.pullToRefreshView.onComplete(false);
                                    fragment.action = UpdateType.NORMAL;
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed cast of msg.obj, is logged and the message is
                // dropped.
                e.printStackTrace();
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }

    /**
     * The handler given here receives UPDATE_CITYINFO messages carrying the city list. Until it is
     * set, city updates are skipped.
     */
    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    private void getDataFinished(HomeInfo home) {
        // Before the data is shown, a stored version upgrade is offered in a dialog when the
        // update flag in shared preferences is set.
        if (MySharedPreferences.getInstance().getUpdateApk(mContext)) {
            VersionUpgrade versionUpgrade = MySharedPreferences.getInstance().getVersion(mContext);
            if (versionUpgrade != null) {
                UpdateSoftManager.showUpdateDialog(mContext, versionUpgrade);
            }
        }
        // home is replaced before the views update, so clicks read the same lists that the banner
        // and list show.
        this.home = home;
        //carousel : banner
        List<CarouselInfo> carouselInfoList = home.getCarouselList();
        updateCarousel(carouselInfoList);
        //change city
        List<CityInfo> cityInfos = home.getCities();
        // Cities are forwarded only when a main handler is set and the list has at least one
        // entry.
        if (mainHandler != null && cityInfos != null && cityInfos.size() > 0) {
            MessageDispatcher.sendMessage(mainHandler, MessageType.UPDATE_CITYINFO, cityInfos);
        }
        //listview
        List<HomeItem> homeItemList = home.getHomeItemList();
        updateHomeItem(homeItemList);
    }

    /**
     * Reloads home data from page 1. The reply takes the same handler path as the first load.
     */
    public void cityChange() {
        startGetData(1);
    }

    private void updateCarousel(List<CarouselInfo> carouselInfoList) {
        // A null or empty carousel list leaves the banner showing its previous slides.
        if (carouselInfoList != null && carouselInfoList.size() > 0) {
            String[] titles = new String[carouselInfoList.size()];
            List<String> imageUrls = new ArrayList<>();
            // titles and imageUrls are filled in the same order, so slide i pairs subject i with
            // image i.
            for (int i = 0; i < carouselInfoList.size(); i++) {
                titles[i] = carouselInfoList.get(i).getSubject();
                imageUrls.add(carouselInfoList.get(i).getFileurl());
            }
            mBanner.setBannerTitle(titles);
            mBanner.setImages(imageUrls, new MyBanner.OnLoadImageListener() {
                @Override
                public void OnLoadImage(ImageView view, Object url) {
                    // Images load through Glide without animation, showing bg_default until each
                    // one arrives.
                    Glide.with(mContext).load(url).dontAnimate().placeholder(R.drawable.bg_default).into(view);
                }
            });
        }
    }

    private void updateHomeItem(List<HomeItem> homeItemList) {
        // A null or empty list keeps the old rows rather than clearing the list.
        if (homeItemList != null && homeItemList.size() > 0) {
            mListAdapter.setData(homeItemList);
            mListAdapter.notifyDataSetChanged();
        }
    }
}
