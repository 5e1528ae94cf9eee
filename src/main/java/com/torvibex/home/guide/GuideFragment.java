/*
 * Loads the guides home page and shows it as a banner carousel above a list of guide categories.
 * onCreate builds the handler and adapter and sends the page-1 request to the application handler
 * before any view exists. The reply comes back on MyHandler, which stores the parsed GuideHome on
 * the fragment, refreshes the banner (page 1 only) and the list, and then closes whichever
 * pull-down or load-more indicator the action field records. Pull-down asks for page 1 again, and
 * load-more asks for the next page only if the last reply reported more data. Banner auto-play
 * follows onStart/onStop, and analytics page timing follows onResume/onPause.
 */
package com.torvibex.home.guide;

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
import com.torvibex.base.webview.WebViewType;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.CatInfo;
import com.torvibex.constant.DataType;
import com.torvibex.home.news.NewsActivity;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment {
    private static final String TAG = "GuideFragment";
    /**
     * Per-instance prefix built in init from hashCode; each request's MapKey is this prefix
     * followed by DataType.GUIDES_HOME.
     */
    private String key;
    private Context mContext;
    private Activity mActivity;
    private MyHandler mHandler;
    private PullToRefreshView pullToRefreshView;
    private ScrollView sv;
    private MyBanner mBanner;
    private MyListView mListView;
    private MyListAdapter mListAdapter;
    private GuideHome guideHome;
    private ProgressDialog mProgressDialog;
    private Tracker mTracker;
    /**
     * Records which gesture started the pending request so the reply handler knows what to close:
     * the header and the footer for REFRESH, the footer only for ONMORE. It goes back to NORMAL
     * once handled.
     */
    private int action = UpdateType.NORMAL;

    /**
     * Holds the int values that the action field takes.
     */
    private interface UpdateType {
        int NORMAL = 0;
        int REFRESH = 1;
        int ONMORE = 2;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public GuideFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run first because the request carries mHandler as its callback and uses key
        // to build MapKey.
        init();
        startGetData(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLogger.i(TAG, "onCreateView");
        // With no container, no views are found, so mBanner stays null; this is why onStart and
        // onStop check it.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View ve = inflater.inflate(R.layout.guide_fragment, container, false);
        findViews(ve);
        setListeners();

        return ve;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing under the same string resource that onPageEnd uses in onPause, so the
        // two calls pair up.
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_guides)); // 统计页面
        // The tracker is fetched from the application on each resume, then tagged with the guides
        // screen name and sent a screen view.
        mTracker = ((MyApplication) mActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_guides));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_guides));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-play only runs while the fragment is started; onStop turns it off again.
        if (mBanner != null) {
            mBanner.isAutoPlay(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.isAutoPlay(false);
        }
    }

    private void init() {
        // Example: a hashCode of 12345 gives key "12345", and MapKey becomes "12345" followed by
        // the GUIDES_HOME value.
        key = hashCode() + "";
        mActivity = getActivity();
        mContext = getActivity();
        mHandler = new MyHandler(this);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        // The adapter is created here, before any views exist, so findViews can attach it; it also
        // receives mHandler.
        mListAdapter = new MyListAdapter(mContext, HolderType.GUIDES_ITEM, mHandler);
    }

    /**
     * Page 1 is the first page. The application handler performs the request, so this method
     * returns at once without data.
     */
    private void startGetData(final int page) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("DataType", DataType.GUIDES_HOME);
        param.put("MapKey", key + DataType.GUIDES_HOME);
        param.put("page", page);
        param.put("CallBackHandler", mHandler);
        // The reply arrives on mHandler with what MessageType.REQUIRE_DATA_FINISHED and arg1 DataType.GUIDES_HOME, matching DataType.
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    private void findViews(View ve) {
        pullToRefreshView = (PullToRefreshView) ve.findViewById(R.id.refreshable_view);
        // Only pull-down refresh is enabled on the view here, and the footer is set to bar mode.
        pullToRefreshView.setNeedGetMoreData(false);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);
        sv = (ScrollView) ve.findViewById(R.id.sv);
        mBanner = (MyBanner) ve.findViewById(R.id.banner);
        mBanner.setBannerStyle(MyBanner.NUM_INDICATOR_TITLE);
        //设置轮播时间
        mBanner.setDelayTime(3000);
        mListView = (MyListView) ve.findViewById(R.id.lv_home);
        mListView.setAdapter(mListAdapter);
        sv.smoothScrollTo(0, 0);//滚动到顶部
        // Keeps the list from taking focus when it fills, which would otherwise scroll the outer
        // ScrollView away from the top just set.
        mListView.setFocusable(false);
    }

    /**
     * Reloads page 1 but leaves action unchanged, so no refresh indicator is closed for this
     * request unless one was already pending.
     */
    public void cityChange() {
        startGetData(1);
    }

    //////////////////////////set listeners///////////////
    private void setListeners() {
        mBanner.setOnBannerClickListener(new MyBanner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                MyLogger.i(TAG, "click banner position:" + position);
                // Banner positions are taken as 1-based: a click on position 1 reads carousel
                // entry 0 of the most recently received guideHome.
                String url = guideHome.getCarouselList().get(position - 1).getClickUrl();
                // The web view opens only when Validator accepts the URL; otherwise the click does
                // nothing.
                if (Validator.isEffective(url)) {
                        MyWebViewActivity.startWebViewActivity(mActivity, url, WebViewType.GUIDE_BANNER);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the rows the adapter shows, which an empty reply leaves as
                // they were.
                CatInfo guideItem = (CatInfo) mListAdapter.getItem(position);
                Intent newsIntent = new Intent(mContext, NewsActivity.class);
                // NewsActivity receives the category name as its title, the GUIDE type and the
                // category id.
                newsIntent.putExtra("title", guideItem.getCatename());
                newsIntent.putExtra("activity_type", NewsActivity.ActivityType.GUIDE);
                newsIntent.putExtra("cat_id", guideItem.getId());
                startActivity(newsIntent);
            }
        });
    }

    /**
     * This is a field initialised when the fragment is constructed, so it already exists when
     * findViews registers it.
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onGetPageData() {
        }

        @Override
        public void onRefresh() {
            // Marks the request as REFRESH so the reply closes both the header and the footer.
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        @Override
        public boolean onMore(int nextPageNum) {
            // When no reply has arrived yet, or the last reply reported no more data, a toast is
            // shown, the footer is closed and action is reset without any request.
            if (guideHome == null || guideHome.getMoreData() <= 0) {
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
                return false;
            }
            action = UpdateType.ONMORE;
            // Example: curPage 2 requests page 3, and the reply replaces guideHome with that page.
            startGetData(guideHome.getCurPage() + 1);
            return false;
        }
    };

    /**
     * Called only from the handler, which has already checked that guideHome is non-null, so the
     * logged check is always false here. The banner is rebuilt only for page 1, but the category
     * list goes to the adapter for every page.
     */
    private void getGuidesHomeFinished(GuideHome guideHome) {
        MyLogger.i(TAG, "getGuidesHomeFinished guideHome == null:" + (guideHome == null));

        if (guideHome.getCurPage() == 1) {
            List<CarouselInfo> carouselList = guideHome.getCarouselList();
            updateCarousel(carouselList);
        }
        List<CatInfo> guideItemList = guideHome.getRootCatInfo();
        updateGuideItem(guideItemList);
    }

    private void updateCarousel(List<CarouselInfo> carouselInfoList) {
        // A null or empty list leaves the banner as it was.
        if (carouselInfoList != null && carouselInfoList.size() > 0) {
            // Titles and image URLs are filled in the same loop, so index i in both refers to the
            // same slide.
            String[] titles = new String[carouselInfoList.size()];
            List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < carouselInfoList.size(); i++) {
                titles[i] = carouselInfoList.get(i).getSubject();

                imageUrls.add(carouselInfoList.get(i).getFileurl());
            }
            mBanner.setBannerTitle(titles);
            mBanner.setImages(imageUrls, new MyBanner.OnLoadImageListener() {
                @Override
                public void OnLoadImage(ImageView view, Object url) {
                    // Each slide image is loaded with Glide, shown without a fade and with
                    // bg_default as placeholder until it arrives.
                    Glide
                            .with(mContext)
                            .load(url)
                            .dontAnimate()
                            .placeholder(R.drawable.bg_default)
                            .into(view);
                }
            });
        }
    }

    private void updateGuideItem(List<CatInfo> guideItemList) {
        // A null or empty list leaves the adapter's current rows untouched.
        if (guideItemList != null && guideItemList.size() > 0) {
            mListAdapter.setData(guideItemList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    ////////////////////////////////HandlerMessageStart////////////////////////
    static class MyHandler extends Handler {
        WeakReference<Fragment> mFragmentReference;

        MyHandler(Fragment fragment) {
            mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The cast assumes the handler was built by GuideFragment.init.
                GuideFragment fragment = (GuideFragment) mFragmentReference.get();
                if (fragment != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            MyLogger.i(TAG, "REQUIRE_DATA_FINISHED");
                            // Replies for other data types are ignored.
                            if (msg.arg1 == DataType.GUIDES_HOME) {
                                // Result layout read here: index 0 is the status string, where "1"
                                // means success, and index 2 is the parsed GuideHome.
                                SparseArray<Object> guideHomeResult = (SparseArray<Object>) msg.obj;

                                String errno = (String) guideHomeResult.get(0);
                                if ("1".equals(errno)) {
                                    fragment.guideHome = (GuideHome) guideHomeResult.get(2);
                                    if (fragment.guideHome != null) {
                                        fragment.getGuidesHomeFinished(fragment.guideHome);
                                    }
                                } else {
                                    // On failure a "server is busy" toast is shown and the
                                    // previous guideHome is kept.
                                    T.shortToast(fragment.mContext, fragment.getResources().getString(R.string.server_is_busy));
                                }
                                // The indicators are closed whether the reply succeeded or not.
                                if (fragment.action == UpdateType.REFRESH || fragment.action == UpdateType.ONMORE) {
                                    if (fragment.action == UpdateType.REFRESH) {
                                        fragment.pullToRefreshView.onHeaderRefreshComplete();
                                    }
                                    fragment.pullToRefreshView.onComplete(false);
                                    fragment.action = UpdateType.NORMAL;
                                }
                            } //end-if-some-result >>>>>>>>>>>>
                            break; //end-case-REQUIRE_DATA_FINISHED ************
                    }
                }
            } catch (Exception e) {
                // Any exception while handling is logged and swallowed, so it does not escape
                // handleMessage.
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }
}
