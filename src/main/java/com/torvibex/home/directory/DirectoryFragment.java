/*
 * Shows a paged, filterable list of directory stores, with category and region filters picked from
 * two drop-down popups under a tab bar. Every load goes through startGetData, which posts a
 * request carrying the current page and filters plus MyHandler as the reply target. MyHandler
 * turns replies into getDirectoryHomeFinished and updateStore, and turns popup selections into
 * processCategorySearch or processRegionSearch, which set a filter and reload page 1. The fields
 * action, directoryHome and the filter strings are shared between the pull-to-refresh listener and
 * the handler. The action field tells the handler which refresh indicator to close once a reply
 * arrives.
 */
package com.torvibex.home.directory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.adapter.TreeAdapter;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.bean.Node;
import com.torvibex.bean.StoreInfo;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends Fragment {

    private static final String TAG = "DirectoryFragment";

    private Context mContext;                                                                // context
    private Activity mActivity;                                                              // activity

    /**
     * Built from this instance's hashCode in init and combined with the data type into the MapKey
     * of every request.
     */
    private String key;                                                                     // 请求key

    /**
     * Receives both data replies from the application handler and selection messages posted by the
     * three adapters.
     */
    private MyHandler mHandler;                                                              // 消息处理

    private MyListAdapter mListAdapter;                                                      // adapter
    private TreeAdapter adapterRegion;                                                       // adapter
    private TreeAdapter adapterCategory;                                                     // adapter

    private PullToRefreshView pullToRefreshView;                                             // 下拉刷新
    private MyListView mListView;

    /**
     * The one list bound to mListAdapter in findViews; updateStore changes it in place, so it must
     * never be reassigned.
     */
    private List<StoreInfo> storeInfoList;                                                  // 目录商家列表
    private List<Node> categoryList;                                             // 目录类别列表
    private List<Node> regionList;                                               // 目录区域列表

    private LinearLayout llTabbar;                                                             // 分类、区域tab
    private TextView tvCategory;                                                              // 显示分类
    private TextView tvRegion;                                                                // 显示区域

    private ProgressDialog mProgressDialog;                                                  // 加载条

    private DirectoryHome directoryHome;
    /**
     * Holds the kind of load in flight (a UpdateType value). It is set before startGetData and
     * read by MyHandler to close the matching indicator, then reset to NORMAL.
     */
    private int action = UpdateType.NORMAL;

    // 筛选时使用
    private String nearby = "";
    /**
     * An empty string means no filter; nearby, categoryId and regionId are sent to the request
     * exactly as stored.
     */
    private String categoryId = "";
    private String regionId = "";

    // popwindow 用于父布局触发事件点击蒙版退出
    private MyListView lvCategory;
    private PopupWindow categoryPopupWindow;
    /**
     * Horizontal offset saved when the popup is built, so a reshown popup lands in the same
     * centred place.
     */
    private int categoryXPos;
    /**
     * While false, the next category tab tap rebuilds the popup from the current categoryList; it
     * is cleared by cityChange and by each page 1 reply.
     */
    private boolean isCategoryPopupInited = false;

    private PopupWindow regionPopupWindow;
    private int regionXPos;
    private boolean isRegionPopupInited = false;

    /**
     * Last tab tapped, holding a TabType value (2 or 3), or 0 before any tap.
     */
    private int tabAction = 0; // 0 未选择 2 选择分类 3 选择区域
    private Tracker mTracker;

    /**
     * init data
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Runs after init because the request needs key and mHandler. It fires before any view
        // exists, and a reply only touches storeInfoList and the adapter, both created in init.
        startGetData(1);
    }

    /**
     * init view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLogger.i(TAG, "onCreateView");
        // With no container the fragment supplies no view, so findViews and setListeners are
        // skipped and the view fields stay null.
        if (container == null) {
            return null;
        } else {
            View view = inflater.inflate(R.layout.directory_fragment, container, false);
            findViews(view);
            setListeners();
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_directory));
        // The tracker is fetched again on every resume and sent one screen view each time.
        mTracker = ((MyApplication) mActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_directory));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_directory));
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
        storeInfoList = new ArrayList<>();
        // Example: a hashCode of 12345 gives the key "12345", so the MapKey becomes "12345"
        // followed by the DIRECTORY_HOME value.
        key = hashCode() + "";
        // getActivity is read in onCreate, so both fields point to the host activity for the
        // fragment's whole life.
        mActivity = getActivity();
        mContext = getActivity();
        mHandler = new MyHandler(this);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        // The type DIRECTORY_REGION passed here comes back as arg1 on selection and routes to
        // processRegionSearch.
        adapterRegion = new TreeAdapter(mContext, HolderType.DIRECTORY_REGION, mHandler);
        // Binds store rows to mHandler too, though MyHandler does not react to any store-specific
        // message.
        mListAdapter = new MyListAdapter(mContext, HolderType.DIRECTORY_STORE, mHandler);
        // The type DIRECTORY_CATEGORY passed here comes back as arg1 on selection and routes to
        // processCategorySearch.
        adapterCategory = new TreeAdapter(mActivity, HolderType.DIRECTORY_CATEGORY, mHandler);
    }

    /**
     * @param page 请求页面数
     */
    private void startGetData(int page) {
        MyLogger.i(TAG, "startGetData");

        ArrayMap<String, Object> param = new ArrayMap<>();
        // The reply handler only accepts messages whose arg1 equals this same DataType.DIRECTORY_HOME.
        param.put("DataType", DataType.DIRECTORY_HOME);
        // The MapKey ties the request to this fragment instance and data type, so two instances do
        // not share a result slot.
        param.put("MapKey", key + DataType.DIRECTORY_HOME);
        param.put("page", page);
        param.put("nearby", nearby);
        param.put("category", categoryId);
        param.put("region", regionId);

        param.put("CallBackHandler", mHandler);
        // The request goes to the application's handler; the result comes back later on mHandler
        // as REQUIRE_DATA_FINISHED.
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    private void findViews(View view) {
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.refreshable_view);
        // Both pull-down refresh and load-more are on; onRefresh and onMore in refreshListener
        // handle them.
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);

        llTabbar = (LinearLayout) view.findViewById(R.id.ll_tabbar);
        tvCategory = (TextView) view.findViewById(R.id.tv_category);
        tvRegion = (TextView) view.findViewById(R.id.tv_region);

        mListView = (MyListView) view.findViewById(R.id.lv_home);
        mListView.setInScrollView(false);

        // The adapter keeps the same storeInfoList instance that updateStore later clears and
        // refills.
        mListAdapter.setData(storeInfoList);
        mListView.setAdapter(mListAdapter);
    }

    private void setListeners() {
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTabSelect(TabType.CATEGORY);
            }
        });

        tvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTabSelect(TabType.REGION);

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment becomes visible again with some filter set are the labels reset
        // and page 1 reloaded. action stays as it was, so a NORMAL action closes no refresh
        // indicator.
        if (!hidden) {
            if (Validator.isEffective(regionId) || Validator.isEffective(nearby) || Validator.isEffective(categoryId)) {
                tvCategory.setText("Category");
                tvRegion.setText("Region");

                regionId = "";
                nearby = "";
                categoryId = "";

                startGetData(1);
            }
        }
    }

    /**
     * Called from outside when the city changes. It clears any filter, reloads page 1 as a
     * refresh, and marks both popups for rebuilding because their region and category choices
     * depend on the city.
     */
    public void cityChange() {
        if (Validator.isEffective(categoryId)) {
            tvCategory.setText("Category");
            categoryId = "";
        }

        if (Validator.isEffective(nearby) || Validator.isEffective(regionId)) {
            tvRegion.setText("Region");
            regionId = "";
            nearby = "";
        }

        action = UpdateType.REFRESH;
        startGetData(1);

        // The page 1 reply clears these flags again; clearing them here also covers a tab tap made
        // before that reply arrives.
        isRegionPopupInited = false;
        isCategoryPopupInited = false;
    }

    /**
     * Marks the tapped tab as selected and the other as not, then opens the matching popup.
     */
    private void processTabSelect(int action) {
        MyLogger.i(TAG, "processTabSelect action:" + action);
        switch (action) {
            case TabType.CATEGORY:
                tvCategory.setSelected(true);
                tvRegion.setSelected(false);
                tabAction = TabType.CATEGORY;
                showCategorywithPopupWindow();
                break;
            case TabType.REGION:
                tvCategory.setSelected(false);
                tvRegion.setSelected(true);
                tabAction = TabType.REGION;
                showRegionByPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 根据categoryList数据   动态更新listview
     */
    private void showCategorywithPopupWindow() {
        // A built popup is only reshown; each page 1 reply clears the flag, so the next tap
        // rebuilds it from the new categoryList.
        if (isCategoryPopupInited) {
            // A popup that is already built keeps its adapter, so it is reshown at its stored
            // offset without rebuilding.
            categoryPopupWindow.showAsDropDown(llTabbar, categoryXPos, 0);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.directory_category_popupwindow, null);
            LinearLayout llPopup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
            llPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the layout around the list closes the popup, which works as a mask.
                    categoryPopupWindow.dismiss();
                }
            });
            lvCategory = (MyListView) contentView.findViewById(R.id.lv_category);
            lvCategory.setAdapter(adapterCategory);
            // The data is set after the adapter is attached, so notifyDataSetChanged is called to
            // redraw the list.
            adapterCategory.setData(categoryList);
            adapterCategory.notifyDataSetChanged();

            int width = HardWare.getScreenWidth(mContext);
            HardWare.getScreenHeight(mContext);
            // The width is 7/8 of the screen and the height is 300 dp turned into pixels. Example:
            // a 1080 px width and 480 dpi give 945 x 900 px, and a centring offset of (1080-945)/2
            // = 67.
            int pWidth = (int) (width * 7.0 / 8);
            int pHeight = (int) (HardWare.getDensityDpi(mContext) * 300 / 160.0);
            // The last argument makes the popup focusable.
            categoryPopupWindow = new PopupWindow(contentView, pWidth, pHeight, true);
            categoryPopupWindow.setTouchable(true);
            categoryPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch reach the popup's own views unchanged.
                    return false;
                }
            });
            categoryPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            categoryXPos = (width - pWidth) / 2;
            categoryPopupWindow.showAsDropDown(llTabbar, categoryXPos, 0);

            isCategoryPopupInited = true;
        }
    }

    /**
     * 显示区域选择浮动框
     */
    private void showRegionByPopupWindow() {
        if (isRegionPopupInited) {
            regionPopupWindow.showAsDropDown(llTabbar, regionXPos, 0);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.directory_region_popupwindow, null);
            LinearLayout llPopup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
            llPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    regionPopupWindow.dismiss();
                }
            });
            MyListView lvRegion = (MyListView) contentView.findViewById(R.id.lv_region);
            // Here the data is set before the adapter is attached, so no notify call is needed.
            adapterRegion.setData(regionList);
            lvRegion.setAdapter(adapterRegion);

            int width = HardWare.getScreenWidth(mContext);
            HardWare.getScreenHeight(mContext);
            int pWidth = (int) (width * 7.0 / 8);
            int pHeight = (int) (HardWare.getDensityDpi(mContext) * 300 / 160.0);
            regionPopupWindow = new PopupWindow(contentView, pWidth, pHeight, true);
            regionPopupWindow.setTouchable(true);
            regionPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            regionXPos = (width - pWidth) / 2;
            regionPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            regionPopupWindow.showAsDropDown(llTabbar, regionXPos, 0);

            isRegionPopupInited = true;
        }
    }

    /**
     * Only called for a non-null reply that reported success.
     */
    private void getDirectoryHomeFinished(DirectoryHome directoryHome) {
        MyLogger.i(TAG, "getDirectoryHomeFinished start");

        // Filter lists only change on page 1, so loading more pages keeps the choices in the
        // popups. The next tab tap rebuilds each popup from them, as after a city change, so a
        // popup built before the first reply does not stay empty.
        if (directoryHome.getCurPage() == 1) {
            // These may be null when the reply lacked those keys; the popups are then built with a
            // null list.
            categoryList = directoryHome.getTypeList();
            regionList = directoryHome.getRegionList();
            isCategoryPopupInited = false;
            isRegionPopupInited = false;
        }

        // This local hides the field of the same name; updateStore copies its items into the
        // field's list.
        List<StoreInfo> storeInfoList = directoryHome.getStoreList();
        updateStore(storeInfoList);


        MyLogger.i(TAG, "getDirectoryHomeFinished end");
    }


    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onGetPageData() {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        // Pull-down refresh always reloads page 1 with the current filters.
        @Override
        public void onRefresh() {
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        @Override
        public boolean onMore(int nextPageNum) {
            // directoryHome is the last successful reply. With no reply yet, or no more data
            // reported, no request is made and the footer is closed at once.
            if (directoryHome != null && directoryHome.getMoreData() > 0) {
                action = UpdateType.ONMORE;
                startGetData(directoryHome.getCurPage() + 1);
            } else {
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                // action returns to NORMAL first, because no reply will come to reset it.
                pullToRefreshView.onComplete(false);
            }

            return false;
        }
    };


    /**
     * A load-more appends to the list; every other action replaces its contents. Example: 10 rows
     * plus an ONMORE reply of 10 gives 20, while a REFRESH reply of 10 gives 10.
     */
    private void updateStore(List<StoreInfo> list) {
        if (action == UpdateType.ONMORE) {
            storeInfoList.addAll(list);
        } else {
            // clear and addAll keep the list instance the adapter holds.
            storeInfoList.clear();
            storeInfoList.addAll(list);
        }

        mListAdapter.notifyDataSetChanged();
    }


    /**
     * 处理按照类别搜索
     */
    private void processCategorySearch(Node node) {
        // A null node is ignored, and the popup stays open.
        if (node != null) {
            try {
                categoryId = node.getId();
                tvCategory.setText(node.getLabel());

                // "0000" is the id DirectoryHome gives its "All" node; it clears the filter and
                // restores the tab label.
                if (categoryId.equals("0000")) { // all  传空值
                    categoryId = "";
                    tvCategory.setText("Category");
                }

                if (categoryPopupWindow != null) {
                    categoryPopupWindow.dismiss();
                }

                // Any category change reloads from page 1 as a refresh, which also scrolls back to
                // the top.
                action = UpdateType.REFRESH;
                startGetData(1);
            } catch (Exception e) {
                MyLogger.e(TAG, "processCategorySearch Exception!");
            }
        }
    }

    /**
     * 处理按照商圈搜索
     *
     * @param node
     */
    private void processRegionSearch(Node node) {
        if (node != null) {
            try {
                String id = node.getId();
                // An empty id changes nothing: no filter is set, no reload happens and the popup
                // stays open.
                if (Validator.isEffective(id)) {
                    tvRegion.setText(node.getLabel());
                    // The distance ids built in DirectoryHome become nearby distances. Example:
                    // "-1" (Within 1Km) sends nearby "1000" and clears regionId. Nearby and a
                    // region are never set together.
                    if (id.equals("-500")) {
                        nearby = "500";
                        regionId = "";
                    } else if (id.equals("-1")) {
                        nearby = "1000";
                        regionId = "";
                    } else if (id.equals("-5")) {
                        nearby = "5000";
                        regionId = "";
                    } else if (id.equals("-10")) {
                        nearby = "10000";
                        regionId = "";
                    } else if (id.equals("0000")) { // all
                        nearby = "";
                        regionId = "";
                        tvRegion.setText("Region");
                    } else {
                        // Any other id is a real region, which also clears any distance filter.
                        nearby = "";
                        regionId = node.getId();
                    }
                    if (regionPopupWindow != null) {
                        regionPopupWindow.dismiss();
                    }

                    action = UpdateType.REFRESH;
                    startGetData(1);
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "processCategorySearch Exception!");
            }
        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. Messages that arrive
     * after it is collected are dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<Fragment> mFragmentReference;

        MyHandler(Fragment fragment) {
            mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The cast assumes the weak reference always holds a DirectoryFragment; a failed
                // cast ends in the catch below.
                DirectoryFragment mainFragment = (DirectoryFragment) mFragmentReference.get();
                if (mainFragment != null) {
                    super.handleMessage(msg);

                    SparseArray<Object> mapResult;
                    String errno;
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            // Replies for other data types are ignored here, so the indicators
                            // they might close stay untouched.
                            if (msg.arg1 == DataType.DIRECTORY_HOME) {
                                mapResult = (SparseArray<Object>) msg.obj;
                                // Slot 0 holds the status string, and "1" means success; slot 2
                                // holds the parsed DirectoryHome.
                                errno = (String) mapResult.get(0);
                                if ("1".equals(errno)) {
                                    // On failure directoryHome keeps the previous reply, so onMore
                                    // still pages from it.
                                    mainFragment.directoryHome = (DirectoryHome) mapResult.get(2);
                                    if (mainFragment.directoryHome != null) {
                                        mainFragment.getDirectoryHomeFinished(mainFragment.directoryHome);
                                    }
                                } else {
                                    T.shortToast(mainFragment.mContext, mainFragment.getResources().getString(R.string.server_is_busy));
                                }

                                // The indicators are closed whether the request succeeded or
                                // failed, so a failed refresh does not leave the spinner running.
                                if (mainFragment.action == UpdateType.REFRESH || mainFragment.action == UpdateType.ONMORE) {
                                    if (mainFragment.action == UpdateType.REFRESH) {
                                        mainFragment.pullToRefreshView.onHeaderRefreshComplete();
                                        // Only a refresh scrolls back to the top; a load-more
                                        // keeps the position.
                                        mainFragment.pullToRefreshView.scrollToPosition(0);
                                    }

                                    mainFragment.pullToRefreshView.onComplete(false);
                                    mainFragment.action = UpdateType.NORMAL;
                                }
                            }
                            break;
                        case MessageType.CATEGORY_SEARCH:
                            int[] info = (int[]) msg.obj;

                            break;
                        case MessageType.SELECT_CATEGORY:
                            // arg1 is the type given to the TreeAdapter that posted the selection:
                            // DIRECTORY_REGION for regions, DIRECTORY_CATEGORY for categories.
                            int type = msg.arg1;
                            Node node = (Node) msg.obj;
                            // arg1 holds the type given to the posting TreeAdapter, so the same
                            // message type serves both popups.
                            if (type == HolderType.DIRECTORY_REGION) {
                                mainFragment.processRegionSearch(node);
                            } else if (type == HolderType.DIRECTORY_CATEGORY) {
                                mainFragment.processCategorySearch(node);
                            }

                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception during handling, such as a bad cast of msg.obj, is logged and the
                // message is dropped.
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }

    /**
     * 更新的类型
     */
    private interface UpdateType {
        int NORMAL = 0;         // 正常
        int REFRESH = 1;        // 刷新
        int ONMORE = 2;         // 翻页
    }

    /**
     * tab 点击类型
     */
    private interface TabType {
        int CATEGORY = 2;       // 分类
        int REGION = 3;         // 商圈
    }
}
