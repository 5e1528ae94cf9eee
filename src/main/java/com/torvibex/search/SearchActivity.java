/*
 * Runs a search screen: the user picks a category from a popup, types a term and taps the search
 * icon, and the results appear as either an article list or an event list inside a pull-to-refresh
 * scroll view. Before any search, the screen shows recent search terms and popular terms. Recent
 * terms are kept in the SQLite cache as one string joined by "@thats@", and popular terms come
 * from a cached JSON array. startSearch does not fetch data itself: it posts a parameter map to
 * the application's handler, and the reply arrives later on MyHandler, which calls
 * getSearchFinished and resets the pull view. The listeners, the request and the reply share the
 * fields action, categoryId, searchContent and searchResult, so action must be set before each
 * startSearch call.
 */
package com.torvibex.search;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.StoreInfo;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends FragmentActivity {

    // 日志标签
    private final static String TAG = "SearchActivity";

    // 搜索栏目
    private final static String SEARCH_CATEGORY_LISTINGS = "Listings";
    /**
     * These labels are shown in tvSearchCategory and saved as the search-category preference.
     * showCategoryDialog compares them with equals to mark the saved one as selected, so the
     * stored text must match these exact strings.
     */
    private final static String SEARCH_CATEGORY_ARTICLES = "Articles";
    private final static String SEARCH_CATEGORY_EVENTS = "Events";
    /**
     * Holds the label last picked in the category popup, as set by processClickCategory.
     */
    private String searchCategory = "";

    // 当前数据加载成功后执行的类型
    private interface UpdateType {
        /**
         * Tells the reply handler how to finish the pull view. NORMAL leaves it alone. REFRESH
         * closes the header and scrolls to the top. ONMORE makes getSearchFinished append the page
         * instead of replacing the list.
         */
        int NORMAL = 0; // 默认
        int REFRESH = 1; // 下拉刷新状态
        int ONMORE = 2; // 点击更多
    }

    /**
     * 分类
     */
    public interface CategoryType {
        /**
         * These values are sent as the "category" request parameter and choose the result branch
         * in getSearchFinished. Articles and Listings both fill the article list, and Events fills
         * the event list. UPLOAD_EVENT has no case in this class, so the label and the results
         * stay unchanged for it.
         */
        int Articles = 1; // 文章
        int Listings = 2; // 找地点
        int Events = 3; // 事件
        int UPLOAD_EVENT = 4; // 上传事件
    }

    // 当前activity的环境变量
    private Context mContext;
    private Activity mActivity;

    // 下拉刷新、加载更多(控件版)
    private PullToRefreshView pullToRefreshView;
    private ScrollView sv;
    private ImageView ivBack;
    private TextView tvSearchCategory;
    private EditText etSearchContent;
    private ImageView ivSearch;
    private LinearLayout llSearchHistory;
    private MyListView lvSearchHistory;
    private LinearLayout llPopularSearch;
    private MyListView lvPopularSearch;
    private MyListView lvArticles;
    private MyListView lvEvents;

    // 统一的消息处理器
    private MyHandler mHandler;

    // 进度加载对话框
    private ProgressDialog mProgressDialog;

    // 列表适配器
    private MyListAdapter adapterSearchHistory;
    private MyListAdapter adapterPopularSearch;
    private MyListAdapter adapterArticles;
    private MyListAdapter adapterEvents;

    // 根据分组不同的缓存
    private String key;

    // 当前请求的类型
    private int action = UpdateType.NORMAL;

    // 数据
    private int categoryId = CategoryType.Listings; // 栏目id
    private String searchContent = ""; // 搜索的内容
    /**
     * historyList is built with Arrays.asList, so it is fixed-size. Changes to the history are
     * written to the cache and read back, and never applied to this list.
     */
    private List<String> historyList;
    private List<String> popularList;
    private List<ArticleInfo> articleInfoList; // 文章资讯List
    private List<StoreInfo> storeInfoList; // 店铺List
    /**
     * This is the last SearchResult from a successful reply. While it is null, pull-to-refresh and
     * load-more only close their indicators.
     */
    private SearchResult searchResult;

    // 搜索记录拼接标志
    private String SPLIT_HISTORY_STR = "@thats@";

    // Google Analytics 统计
    private Tracker mTracker;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews because findViews reads categoryId, searchContent and
        // historyList and attaches the adapters that init creates.
        init();
        setContentView(R.layout.search_activity);
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same string resource names the page for MobclickAgent and for the Google Analytics
        // tracker, so both report this screen under one name.
        MobclickAgent.onPageStart(mActivity.getResources().getString(
                R.string.analyze_search)); // 统计一条访问记录(页面名称,非activity名称)
        MobclickAgent.onResume(this); // 统计时长
        // Google官方的日志统计对象
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(
                R.string.analyze_search));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(
                R.string.analyze_search)); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this); // 统计时长
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 统一初始化函数
     */
    private void init() {
        // 获取Intent传数
        getIntentData();
        // The key comes from this instance's hash code, so each open search screen gets its own
        // cache key in startSearch.
        key = "" + hashCode(); // 根据hashcode
        mActivity = this;
        // mContext must be set before initPopularData and initHistoryData, because both pass it to
        // CacheSqliteHelper.getInstance.
        mContext = this;
        initPopularData();
        initHistoryData();
        mHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        // Every adapter gets the same handler, so any messages they send reach MyHandler as well.
        adapterSearchHistory = new MyListAdapter(mContext, HolderType.SEARCH_SEARCHHISTORY_ITEM, mHandler);
        adapterSearchHistory.setData(historyList);
        adapterPopularSearch = new MyListAdapter(mContext, HolderType.SEARCH_POPULARSEARCH_ITEM, mHandler);
        adapterPopularSearch.setData(popularList);
        adapterArticles = new MyListAdapter(mContext, HolderType.SEARCH_ARTICLES_ITEM, mHandler);
        adapterEvents = new MyListAdapter(mContext, HolderType.SEARCH_EVENTS_ITEM, mHandler);
    }

    /**
     * 初始化搜索历史数据
     */
    private void initHistoryData() {
        // If the cached value is one that Validator.isEffective rejects, historyList keeps its
        // previous value; on first creation that value is null.
        String historyStr = CacheSqliteHelper.getInstance(mContext).getCacheData("searchhistory");
        MyLogger.i(TAG, "historyStr :" + historyStr);
        if (Validator.isEffective(historyStr)) {
            String[] historyArr = historyStr.split(SPLIT_HISTORY_STR);
            if (historyArr != null && historyArr.length > 0) {
                historyList = Arrays.asList(historyArr);
                MyLogger.i(TAG, "historyList size :" + historyList.size());
            }
        }
    }

    /**
     * 获取上个界面传过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        try {
            // If "channel" is missing or not a number, parseInt throws, the exception is caught,
            // and categoryId keeps its default of Listings. searchContent keeps whatever was
            // already read from "key", which may be null.
            searchContent = intent.getStringExtra("key");
            categoryId = Integer.parseInt(intent.getStringExtra("channel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化热门搜索数据
     */
    private void initPopularData() {
        String popularJsonArr = CacheSqliteHelper.getInstance(mContext).getCacheData("popular");
        JSONArray jsonArr;
        try {
            // If nothing is cached or the text is not a JSON array, the exception leaves jsonArr
            // null and popularList stays null.
            jsonArr = new JSONArray(popularJsonArr);
        } catch (Exception e) {
            jsonArr = null;
        }
        if (jsonArr != null) {
            popularList = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                // optString turns each element into text. The element is kept only if
                // Validator.isEffective accepts it, so popularList can be shorter than the array.
                String popular = jsonArr.optString(i);
                if (Validator.isEffective(popular)) {
                    popularList.add(popular);
                }
            }
        }
    }

    /**
     * 查找View
     */
    private void findViews() {
        // 获取上拉刷新控件
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
        // Pull-to-refresh and load-more stay off until the first tap on the search icon turns them
        // on. Until then, there is nothing to reload.
        pullToRefreshView.setNeedGetMoreData(false); // 关闭加载更多
        pullToRefreshView.setNeedGetNewData(false); // 关闭下拉刷新
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR); // bar模式
        pullToRefreshView.setOnRefreshListener(refreshListener); // 监听控件事件

        sv = (ScrollView) findViewById(R.id.sv);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSearchCategory = (TextView) findViewById(R.id.tv_search_category);
        // For a categoryId outside these three cases, the label keeps its layout text and the
        // preference is not written.
        switch (categoryId) {
            case CategoryType.Articles:
                tvSearchCategory.setText(SEARCH_CATEGORY_ARTICLES);
                MySharedPreferences.getInstance().setSearchCategory(mContext, SEARCH_CATEGORY_ARTICLES);
                break;
            case CategoryType.Listings:
                tvSearchCategory.setText(SEARCH_CATEGORY_LISTINGS);
                MySharedPreferences.getInstance().setSearchCategory(mContext, SEARCH_CATEGORY_LISTINGS);
                break;
            case CategoryType.Events:
                tvSearchCategory.setText(SEARCH_CATEGORY_EVENTS);
                MySharedPreferences.getInstance().setSearchCategory(mContext, SEARCH_CATEGORY_EVENTS);
                break;
        }
        etSearchContent = (EditText) findViewById(R.id.et_search_content);
        etSearchContent.requestFocus();
        if (Validator.isEffective(searchContent)) {
            etSearchContent.setText(searchContent);
        }
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSearch.setFocusable(true);
        llSearchHistory = (LinearLayout) findViewById(R.id.ll_search_history);
        // The history block starts hidden when there is no history. Focusing the search field may
        // show it later.
        if (historyList == null || historyList.size() == 0) {
            llSearchHistory.setVisibility(View.GONE);
        }
        llPopularSearch = (LinearLayout) findViewById(R.id.ll_popular_search);
        lvSearchHistory = (MyListView) findViewById(R.id.lv_search_history);
        lvSearchHistory.setAdapter(adapterSearchHistory);
        lvPopularSearch = (MyListView) findViewById(R.id.lv_popular_search);
        lvPopularSearch.setAdapter(adapterPopularSearch);
        lvArticles = (MyListView) findViewById(R.id.lv_articles);
        lvArticles.setAdapter(adapterArticles);
        lvEvents = (MyListView) findViewById(R.id.lv_events);
        lvEvents.setAdapter(adapterEvents);
        // Scrolling to the top puts the search box and the history in view as soon as the layout
        // is shown.
        sv.smoothScrollTo(0, 0); // 滚动到顶部
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        etSearchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MyLogger.i(TAG, "onFocusChange hasFocus:" + hasFocus);
                // Gaining focus takes the screen back to its pre-search state: paging is turned
                // off, both result lists are hidden, history is reloaded from the cache, and the
                // history and popular blocks are shown again.
                if (hasFocus) {
                    pullToRefreshView.setNeedGetMoreData(false);
                    pullToRefreshView.setNeedGetNewData(false);
                    lvArticles.setVisibility(View.GONE);
                    lvEvents.setVisibility(View.GONE);
                    initHistoryData();
                    // historyList is only replaced when the cache holds a value. If the cache is
                    // empty, the previous list stays in place and is shown again.
                    if (historyList != null) {
                        adapterSearchHistory.setData(historyList);
                        adapterSearchHistory.notifyDataSetChanged();
                        llSearchHistory.setVisibility(View.VISIBLE);
                    }
                    llPopularSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSearchCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Paging is turned on before the input check, so it stays on even when an empty
                // term only triggers the toast.
                pullToRefreshView.setNeedGetMoreData(true);
                pullToRefreshView.setNeedGetNewData(true);
                // Clearing focus matters because the focus listener hides the result lists. A
                // later tap back into the field then returns to the history view.
                etSearchContent.clearFocus();
                searchContent = etSearchContent.getText().toString().trim();
                if (!Validator.isEffective(searchContent)) {
                    T.shortToast(mContext, "请输入搜索条件");
                } else {
                    // 更新搜索历史，最多保留5条，最新的在前
                    String searchStr = CacheSqliteHelper.getInstance(mContext)
                            .getCacheData("searchhistory");
                    if (Validator.isEffective(searchStr)) {
                        if (searchStr.contains(SPLIT_HISTORY_STR)) {
                            String[] searchHistoryArr = searchStr.split(SPLIT_HISTORY_STR);
                            // A term equal to a whole entry has that entry taken out, and the text
                            // is then put at the front. Example: "a@thats@b@thats@c" searched with
                            // "b" becomes "a@thats@c" and is stored as "b@thats@a@thats@c".
                            if (Arrays.asList(searchHistoryArr).contains(searchContent)) {
                                List<String> entries = new ArrayList<String>(Arrays.asList(searchHistoryArr));
                                entries.remove(searchContent);
                                searchStr = TextUtils.join(SPLIT_HISTORY_STR, entries);
                                CacheSqliteHelper.getInstance(mContext)
                                        .putCacheData("searchhistory",
                                                searchContent + SPLIT_HISTORY_STR + searchStr);
                            } else {
                                // When history holds exactly 5 entries, the oldest one is cut off
                                // at the last separator. Example:
                                // "a@thats@b@thats@c@thats@d@thats@e" searched with "f" is cut to
                                // "a@thats@b@thats@c@thats@d" and stored as
                                // "f@thats@a@thats@b@thats@c@thats@d".
                                if (searchHistoryArr != null && searchHistoryArr.length == 5) {
                                    MyLogger.i(TAG, "有5条历史");
                                    int endIndex = searchStr.lastIndexOf(SPLIT_HISTORY_STR);
                                    MyLogger.i(TAG, "序号：" + endIndex);
                                    searchStr = searchStr.substring(0, endIndex);
                                    MyLogger.i(TAG, "新串：" + searchStr);
                                }
                                CacheSqliteHelper.getInstance(mContext)
                                        .putCacheData("searchhistory",
                                                searchContent + SPLIT_HISTORY_STR + searchStr);
                            }
                        } else if (!searchStr.equals(searchContent)) {
                            CacheSqliteHelper.getInstance(mContext)
                                    .putCacheData("searchhistory",
                                            searchContent + SPLIT_HISTORY_STR + searchStr);
                        }
                    } else {
                        // With no stored history, the term becomes the whole stored string.
                        CacheSqliteHelper.getInstance(mContext)
                                .putCacheData("searchhistory", searchContent);
                    }
                    // REFRESH makes the reply replace the lists, close the header and scroll to
                    // the top. The search always starts at page 1.
                    action = UpdateType.REFRESH;
                    startSearch(1);
                    HardWare.closeKeyBoard(mContext, ivSearch);
                }
            }
        });
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes historyList directly. That list was last loaded in init or on
                // focus, so it matches the adapter's data.
                String searchStr = historyList.get(position);
                if (Validator.isEffective(searchStr)) {
                    // Choosing a recent term only fills the field and puts the cursor at its end.
                    // The search runs only when the search icon is tapped.
                    etSearchContent.setText(searchStr);
                    etSearchContent.setSelection(searchStr.length());
                }
            }
        });
        lvPopularSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String searchStr = popularList.get(position);
                if (Validator.isEffective(searchStr)) {
                    // A popular term likewise fills the field without starting a search.
                    etSearchContent.setText(searchStr);
                    etSearchContent.setSelection(searchStr.length());
                }
            }
        });
        lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both result lists open the item's link in the in-app web view. Items whose link
                // Validator.isEffective rejects are ignored.
                String url = articleInfoList.get(position).getLink();
                if (Validator.isEffective(url)) {
                    MyWebViewActivity.startWebViewActivity(mActivity, url);
                }
            }
        });
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = storeInfoList.get(position).getLink();
                if (Validator.isEffective(url)) {
                    MyWebViewActivity.startWebViewActivity(mActivity, url);
                }
            }
        });
    }

    /**
     * 下拉刷新控件的监听
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull-down before any successful search only closes the header, so no request is
            // sent with empty search state.
            if (searchResult != null) {
                action = UpdateType.REFRESH;
                startSearch(1);
            } else {
                pullToRefreshView.onHeaderRefreshComplete();
                pullToRefreshView.onComplete(false);
            }
        }

        @Override
        public boolean onMore(int nextPageNum) {
            if (searchResult != null) {
                // getMoreData at zero or below means the server has no further pages. The user
                // gets a toast and the footer closes without a request.
                if (searchResult.getMoreData() <= 0) {
                    T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                    action = UpdateType.NORMAL;
                    pullToRefreshView.onComplete(false);
                } else {
                    action = UpdateType.ONMORE;
                    // The next page is derived from the last reply. Example: if getCurPage is 2,
                    // page 3 is requested, and the ONMORE action makes getSearchFinished append
                    // it.
                    startSearch(searchResult.getCurPage() + 1);
                }
            } else {
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
            }
            // The return value is false on every path. Requests finish through the handler calling
            // onComplete.
            return false;
        }

        @Override
        public void onGetPageData() {
            // 这里无用
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * 显示选择分类Dialog
     */
    private void showCategoryDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.search_category_popupwindow,
                null);
        TextView tvListing = (TextView) contentView.findViewById(R.id.tv_listings);
        TextView tvArticle = (TextView) contentView.findViewById(R.id.tv_article);
        TextView tvEvent = (TextView) contentView.findViewById(R.id.tv_event);
        // The saved preference, not categoryId, decides which entry is marked as selected in the
        // popup.
        String defaultCategory = MySharedPreferences.getInstance().getSearchCategory(mContext);
        if (Validator.isEffective(defaultCategory)) {
            if (SEARCH_CATEGORY_LISTINGS.equals(defaultCategory)) {
                tvListing.setSelected(true);
            } else if (SEARCH_CATEGORY_ARTICLES.equals(defaultCategory)) {
                tvArticle.setSelected(true);
            } else if (SEARCH_CATEGORY_EVENTS.equals(defaultCategory)) {
                tvEvent.setSelected(true);
            }
        }
        int width = HardWare.getScreenWidth(mContext);
        HardWare.getScreenHeight(mContext);
        // The popup is a quarter of the screen width. Example: a 1080-pixel-wide screen gives 270
        // pixels. The integer division drops any remainder.
        int pWidth = width * 1 / 4;
        final PopupWindow popupWindow = new PopupWindow(contentView, pWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_untransparent_popupwindow));// 此处设置属性不为空后点击popupwindow外面才会消失的
        // The popup opens below the category label, offset 25 pixels down.
        popupWindow.showAsDropDown(tvSearchCategory, 0, 25);
        tvListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Picking a category only changes categoryId and the label. The current results
                // stay until the next search, which sends the new category.
                categoryId = CategoryType.Listings;
                processClickCategory(SEARCH_CATEGORY_LISTINGS);
            }
        });
        tvArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                categoryId = CategoryType.Articles;
                processClickCategory(SEARCH_CATEGORY_ARTICLES);
            }
        });
        tvEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                categoryId = CategoryType.Events;
                processClickCategory(SEARCH_CATEGORY_EVENTS);
            }
        });
    }

    /**
     * Records the chosen label in the field, on screen and in shared preferences, so the next
     * showCategoryDialog marks it as selected.
     */
    private void processClickCategory(String searchCategory) {
        this.searchCategory = searchCategory;
        tvSearchCategory.setText(searchCategory);
        MySharedPreferences.getInstance().setSearchCategory(mContext, searchCategory);
    }

    /**
     * 开始请求数据
     *
     * @param page 页数
     */
    private void startSearch(int page) {
        // Each call reads categoryId and searchContent at the moment it runs, so a category picked
        // after typing applies to the next request.
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        // DataType.SEARCH comes back as msg.arg1 in MyHandler, and only such replies are handled
        // there.
        param.put("DataType", DataType.SEARCH); // 数据类型
        // Combining the per-instance key with the data type keeps this screen's cached search data
        // apart from other screens and other data types.
        param.put("MapKey", key + DataType.SEARCH); // 缓存数据的主键
        param.put("category", categoryId);
        param.put("content", searchContent);
        param.put("page", page);
        param.put("CallBackHandler", mHandler); // 回调消息的统一处理
        // The request is only queued here. The progress dialog and the result both arrive later as
        // messages on mHandler.
        MessageDispatcher.sendMessage(MyApplication.getHandler(),
                MessageType.REQUIRE_DATA, param); // 发送请求
    }

    /**
     * 请求搜索回来，更新UI
     */
    private void getSearchFinished(SearchResult searchResult) {
        // categoryId is read when the reply arrives. If the category changed after the request was
        // sent, the reply is put into the list for the new category.
        switch (categoryId) {
            case CategoryType.Articles:
            case CategoryType.Listings:
                List<ArticleInfo> list = searchResult.getArticleList();
                // Load-more appends to the current list, and any other action replaces it. A null
                // page, or no list yet (the category was picked after the last search), is treated
                // as empty when appending.
                if (action == UpdateType.ONMORE) {
                    if (list == null) {
                        list = new ArrayList<ArticleInfo>();
                    }
                    if (articleInfoList == null) {
                        articleInfoList = new ArrayList<ArticleInfo>();
                    }
                    articleInfoList.addAll(list);
                } else {
                    articleInfoList = list;
                }
                // An empty or null result hides both result lists as well as the history and
                // popular blocks, so the area below the search bar stays blank.
                if (articleInfoList != null && articleInfoList.size() > 0) {
                    adapterArticles.setData(articleInfoList);
                    adapterArticles.notifyDataSetChanged();
                    lvArticles.setVisibility(View.VISIBLE);
                    lvEvents.setVisibility(View.GONE);
                    llSearchHistory.setVisibility(View.GONE);
                    llPopularSearch.setVisibility(View.GONE);
                } else {
                    lvArticles.setVisibility(View.GONE);
                    lvEvents.setVisibility(View.GONE);
                    llSearchHistory.setVisibility(View.GONE);
                    llPopularSearch.setVisibility(View.GONE);
                }
                break;
            case CategoryType.Events:
                // The Events branch follows the same append-or-replace rule for the store list,
                // using the events list view.
                List<StoreInfo> elist = searchResult.getStoreList();
                if (action == UpdateType.ONMORE) {
                    if (elist == null) {
                        elist = new ArrayList<StoreInfo>();
                    }
                    if (storeInfoList == null) {
                        storeInfoList = new ArrayList<StoreInfo>();
                    }
                    storeInfoList.addAll(elist);
                } else {
                    storeInfoList = elist;
                }
                if (storeInfoList != null && storeInfoList.size() > 0) {
                    adapterEvents.setData(storeInfoList);
                    adapterEvents.notifyDataSetChanged();
                    lvArticles.setVisibility(View.GONE);
                    lvEvents.setVisibility(View.VISIBLE);
                    llSearchHistory.setVisibility(View.GONE);
                    llPopularSearch.setVisibility(View.GONE);
                } else {
                    lvArticles.setVisibility(View.GONE);
                    lvEvents.setVisibility(View.GONE);
                    llSearchHistory.setVisibility(View.GONE);
                    llPopularSearch.setVisibility(View.GONE);
                }
                break;
        }


    }

    /**
     * 统一的消息处理
     */
    static class MyHandler extends Handler {
        // 使用弱引用避免Handler泄漏.
        WeakReference<Activity> mActivityReference;

        /**
         * Holding the activity through a WeakReference means a message that arrives after the
         * activity is collected finds null and is dropped.
         */
        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Any exception here, including a failed cast of the reply object, is caught and
                // logged, so a malformed reply never reaches the caller.
                SearchActivity activity = (SearchActivity) mActivityReference
                        .get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // 进度条处理事件
                        case MessageType.SHOW_DIALOG:
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.setMessage(activity.getResources()
                                        .getString(R.string.getting_data));
                                activity.mProgressDialog.show();
                            }
                            break;
                        case MessageType.CLOSE_DIALOG:
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.dismiss();
                            }
                            break;
                        case MessageType.REQUIRE_DATA_FINISHED:
                            // Only replies tagged with DataType.SEARCH are handled. A finished
                            // message for any other data type is ignored.
                            if (msg.arg1 == DataType.SEARCH) {
                                SparseArray<Object> result = (SparseArray<Object>) msg.obj;
                                // In the reply, index 0 holds the status text and index 2 holds
                                // the SearchResult. Only the status "1" counts as success.
                                String errno = (String) result.get(0);
                                if ("1".equals(errno)) {
                                    activity.searchResult = (SearchResult) result.get(2);
                                    // On success with a null result, the previous searchResult is
                                    // overwritten with null. Refresh and load-more then behave as
                                    // before the first search.
                                    if (activity.searchResult != null) {
                                        activity.getSearchFinished(activity.searchResult);
                                    }
                                } else {
                                    T.shortToast(activity.mContext,
                                            activity.getString(R.string.server_is_busy));
                                }
                                // The pull view is reset for both success and failure, so the
                                // indicators never stay open after a reply. action goes back to
                                // NORMAL for the next request.
                                if (activity.action == UpdateType.REFRESH
                                        || activity.action == UpdateType.ONMORE) {
                                    if (activity.action == UpdateType.REFRESH) {
                                        activity.pullToRefreshView.onHeaderRefreshComplete();
                                        activity.sv.smoothScrollTo(0, 0); // 滚动到顶部
                                    }
                                    activity.pullToRefreshView.onComplete(false); // 归位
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

    /**
     * Implements TextWatcher with three empty callbacks, so an instance of it reacts to no text
     * change.
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
