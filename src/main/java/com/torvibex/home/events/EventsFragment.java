/*
 * Shows a pull-to-refresh list of event stores, filtered by three tabs: category, region and date.
 * Each tab opens a popup that is built on first use and reused after. Every request goes through
 * startGetData, which reads the filter fields nearby, categoryId, regionId and dateTag. The reply
 * arrives on MyHandler, which stores the EventsHome and passes it to getEventsHomeFinished and
 * then updateStore. The action field is set before a request and read when its reply lands, and it
 * decides whether rows are appended or replaced and which refresh indicators close. Showing the
 * fragment again, or changing city, clears the filters and reloads page 1.
 */
package com.torvibex.home.events;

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
import android.widget.AdapterView;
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
import com.torvibex.base.calendar.CalendarAdapter;
import com.torvibex.base.calendar.Day;
import com.torvibex.base.calendar.MyCalendarView;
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

public class EventsFragment extends Fragment
{
    private static final String TAG = "EventsFragment";//日志
    private PullToRefreshView pullToRefreshView;
    private LinearLayout llTabbar;
    private TextView tvCategory;
    private TextView tvRegion;
    private TextView tvDate;
    private MyListView mListView;
    private List<StoreInfo> storeInfoList;
    private MyListAdapter mListAdapter;
    private int tabAction = 0;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Set in init from this instance's hashCode and joined with the data type to form the
     * request's MapKey, so each fragment instance sends its own key.
     */
    private String key;
    private MyHandler mHandler;
    private EventsHome eventsHome;
    private TreeAdapter adapterCategory;
    private MyListView lvCategory;
    private PopupWindow categoryPopupWindow;
    private PopupWindow regionPopupWindow;
    private PopupWindow datePopupWindow;
    private TreeAdapter adapterRegion;
    /**
     * UpdateType of the request in flight. REFRESH and ONMORE are set just before startGetData,
     * and MyHandler puts the field back to NORMAL once their reply is handled. Replies under
     * NORMAL (first load, reload on show) replace rows but leave the pull-to-refresh indicators
     * alone.
     */
    private int action = UpdateType.NORMAL;
    /**
     * Distance filter in metres as a string ("500", "1000", "5000" or "10000").
     * processRegionSearch keeps it and regionId mutually exclusive. An empty string means no
     * filter, as for the three fields below.
     */
    private String nearby = "";
    private String categoryId = "";
    private String regionId = "";
    private String dateTag = "";
    /**
     * Category tree from the last page-1 reply. It is null until then, which keeps the category
     * popup from opening.
     */
    private List<Node>  categoryList;
    private List<Node> regionList;
    private boolean isCategoryPopupInited = false;//类别选择是否初始化
    private boolean isRegionPopupInited = false;//区域选择是否初始化
    private boolean isDatePopupInited = false;//日期选择是否初始化
    private Activity mActivity;
    /**
     * Left offset in pixels that centres each popup under the tab bar. It is computed when the
     * popup is built and reused on later shows.
     */
    private int categoryXPos;//类别选择x坐标
    private int regionXPos;//区域选择x坐标
    private int datePosx;//日期选择x坐标
    private MyCalendarView cvDate;
    private Tracker mTracker;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init must run before startGetData, which needs key and mHandler.
        init();
        // The first load of page 1 with no filters runs under action NORMAL before any view
        // exists. Its reply only fills storeInfoList and notifies the adapter, which findViews
        // attaches later.
        startGetData(1);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        MyLogger.i(TAG,"onCreateView");
        View v = null;

        //如果容器为空，直接返回，因为下面的操作依赖于容器
        if(container == null){
            return v;
        }

        // Inflated without attaching; the framework adds the returned view to container.
        v = inflater.inflate(R.layout.events_fragment, container, false);
        findViews(v);
        setListeners();
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Marks the analytics page start, paired with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_event)); //统计页面
        // A screen view hit is sent each time the fragment resumes, using the application's
        // default tracker.
        mTracker = ((MyApplication) mActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_event));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_event));
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible and at least one filter is set. With no
        // filters, the shown list is kept as is.
        if(!hidden)
        {
            if(Validator.isEffective(regionId)||Validator.isEffective(nearby)||Validator.isEffective(categoryId)
                    ||Validator.isEffective(dateTag))
            {
                tvCategory.setText("Category");
                tvRegion.setText("Region");
                tvDate.setText("Date");
                // The calendar's selected day is a static field, so it is cleared here along with
                // dateTag.
                CalendarAdapter.selectDay=null;
                regionId= "";
                nearby= "";
                categoryId="";
                dateTag="";
                // action is left as it is, normally NORMAL, so this reply replaces the rows
                // without closing or scrolling the pull-to-refresh header.
                startGetData(1);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    private void init()
    {
        storeInfoList = new ArrayList<>();
        key = hashCode() + "";
        // getActivity is non-null here because onCreate runs after the fragment is attached; the
        // Activity and Context fields hold the same object.
        mActivity = getActivity();
        mContext = getActivity();
        mHandler = new MyHandler(this);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        //适配器
        mListAdapter = new MyListAdapter(mContext, HolderType.EVENTS_STORE, mHandler);
        // Both tree adapters are given mHandler. Category and region picks come back on it as
        // SELECT_CATEGORY with arg1 set to their holder type, which is what MyHandler switches on.
        adapterCategory = new TreeAdapter(mActivity,HolderType.DIRECTORY_CATEGORY,mHandler);
        adapterRegion = new TreeAdapter(mActivity,HolderType.DIRECTORY_REGION,mHandler);
    }

    /**
     * Always sends every filter, including empty ones. The reply comes back to mHandler, passed as
     * CallBackHandler, and is matched there by arg1 EVENTS_HOME.
     */
    private void startGetData(int pageIndex){
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("DataType", DataType.EVENTS_HOME);
        param.put("MapKey", key + DataType.EVENTS_HOME);
        param.put("page", pageIndex);
        param.put("nearby",nearby);
        param.put("category",categoryId);
        param.put("region",regionId);
        param.put("date",dateTag);
        param.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    private void findViews(View v){
        pullToRefreshView = (PullToRefreshView) v.findViewById(R.id.refreshable_view);
        // Both pull-down refresh and load-more are enabled; they call onRefresh and onMore of
        // refreshListener below.
        pullToRefreshView.setNeedGetMoreData(true);
        pullToRefreshView.setNeedGetNewData(true);
        pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
        pullToRefreshView.setOnRefreshListener(refreshListener);

        llTabbar = (LinearLayout) v.findViewById(R.id.ll_tabbar);
        tvCategory = (TextView) v.findViewById(R.id.tv_category);
        tvRegion = (TextView) v.findViewById(R.id.tv_region);
        tvDate = (TextView) v.findViewById(R.id.tv_date);
        mListView = (MyListView) v.findViewById(R.id.lv_home);
        mListView.setInScrollView(false);//嵌套时要设置
        // The adapter is handed the field list itself, and updateStore edits that list in place.
        // If storeInfoList were replaced with a new object, the adapter would stop seeing changes.
        mListAdapter.setData(storeInfoList);
        mListView.setAdapter(mListAdapter);
        mListView.setFocusable(false);
    }

    private void setListeners(){
        // Each tab routes to processTabSelect, which marks it selected and opens its popup.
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
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTabSelect(TabType.DATE);
            }
        });
    }

    public void cityChange(){
        // Each filter is cleared, and its label reset, only if it is set.
        if(Validator.isEffective(categoryId)){
            tvCategory.setText("Category");
            categoryId = "";
        }
        if(Validator.isEffective(nearby)||Validator.isEffective(regionId)){
            tvRegion.setText("Region");

            regionId= "";
            nearby= "";
        }
        if(Validator.isEffective(dateTag)){
            tvDate.setText("Date");
            CalendarAdapter.selectDay=null;
            dateTag = "";
        }
        // REFRESH means the reply closes the header refresh and scrolls to the top.
        action = UpdateType.REFRESH;
        startGetData(1);

        // The category and region popups are rebuilt on the next tap from the trees in the new
        // reply; the date popup is kept.
        isRegionPopupInited = false;
        isCategoryPopupInited = false;
    }

    /**
     * The parameter is a TabType value and shadows the action field, which this method does not
     * touch.
     */
    private void processTabSelect(int action){
        MyLogger.i(TAG,"processTabSelect action:"+action);
        // Exactly one tab is marked selected; any other value matches no case and changes nothing.
        switch (action){
            case TabType.CATEGORY:
                tvCategory.setSelected(true);
                tvRegion.setSelected(false);
                tvDate.setSelected(false);
                tabAction = TabType.CATEGORY;
                showCategorywithPopupWindow();
                break;
            case TabType.REGION:
                tvCategory.setSelected(false);
                tvRegion.setSelected(true);
                tvDate.setSelected(false);
                tabAction = TabType.REGION;
                showRegionByPopupWindow();
                break;
            case TabType.DATE:
                tvCategory.setSelected(false);
                tvRegion.setSelected(false);
                tvDate.setSelected(true);
                tabAction = TabType.DATE;
                showDatewithPopupWindow();
                break;
        }
    }

    private void showCategorywithPopupWindow(){
        // Does nothing until a page-1 reply has set categoryList.
        if(categoryList != null){
            // Once built, the same window is shown again at the stored offset, and its adapter
            // keeps the list bound at build time.
            if(isCategoryPopupInited){
                categoryPopupWindow.showAsDropDown(llTabbar, categoryXPos, 0);
            }else{
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.directory_category_popupwindow, null);
                LinearLayout llPopup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
                // Tapping the popup's outer layout dismisses it.
                llPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        categoryPopupWindow.dismiss();
                    }
                });

                lvCategory = (MyListView) contentView.findViewById(R.id.lv_category);
                lvCategory.setAdapter(adapterCategory);
                adapterCategory.setData(categoryList);
                adapterCategory.notifyDataSetChanged();

                //让popupwindow占屏幕的 7/8
                int width = HardWare.getScreenWidth(mContext);
                // Example: a 1080 px wide screen gives pWidth 945.
                int pWidth = (int)(width * 7.0/8);
                int pDpi = HardWare.getDensityDpi(mContext);
                // A fixed 300 dp converted to pixels: at 480 dpi, 480 * 300 / 160 = 900 px.
                int pHeight = (int) (pDpi * 300 / 160.0);

                // The last argument makes the window focusable.
                categoryPopupWindow = new PopupWindow(contentView, pWidth, pHeight, true);
                categoryPopupWindow.setTouchable(true);
                // Returning false lets every touch reach the window's normal handling.
                categoryPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                categoryPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
                // Centres the popup: (1080 - 945) / 2 = 67 px from the tab bar's left edge.
                categoryXPos = (width- pWidth)/2;
                categoryPopupWindow.showAsDropDown(llTabbar, categoryXPos, 0);
                // Set only after the first show; cityChange resets it.
                isCategoryPopupInited = true;
            }
        }
    }
    private void showRegionByPopupWindow(){
        // Unlike the category popup, this one does not wait for regionList. It is reused only
        // while the flag set at the end of the build holds.
        if(isRegionPopupInited){
            regionPopupWindow.showAsDropDown(llTabbar, regionXPos, 0);
        }else{
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.directory_region_popupwindow, null);
            LinearLayout llPopup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
            llPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    regionPopupWindow.dismiss();
                }
            });
            MyListView lvRegion = (MyListView) contentView.findViewById(R.id.lv_region);
            adapterRegion.setData(regionList);
            lvRegion.setAdapter(adapterRegion);

            //让popupwindow占屏幕的 7/8
            int width = HardWare.getScreenWidth(mContext);
            HardWare.getScreenHeight(mContext);
            // Same sizing as the category popup: 7/8 of the screen width, 300 dp tall, centred.
            int pWidth = (int)(width * 7.0/8);
            int pDpi = HardWare.getDensityDpi(mContext);
            int pHeight = (int) (pDpi * 300 / 160.0);

            regionPopupWindow = new PopupWindow(contentView, pWidth, pHeight, true);
            regionPopupWindow.setTouchable(true);
            regionPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            regionPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            regionXPos = (width- pWidth)/2;
            regionPopupWindow.showAsDropDown(llTabbar, regionXPos, 0);
            isRegionPopupInited = true;
        }
    }

    private void showDatewithPopupWindow(){
        // The calendar popup is built once, and nothing in this class clears its flag.
        if(isDatePopupInited){
            datePopupWindow.showAsDropDown(llTabbar, datePosx, 0);
        }else{
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.date_popupwindow, null);

            cvDate = (MyCalendarView)contentView.findViewById(R.id.cv_events);
            // A day tap sets the date filter, shows it on the tab, closes the popup and reloads
            // page 1 as a refresh.
            cvDate.setOnDayClickListener(new MyCalendarView.OnDayClickListener() {
                @Override
                public void onDayClicked(AdapterView<?> adapterView, View view, int position, long id, Day day) {
                    MyLogger.i(TAG,"onDayClicked position:" + position + ",id:" + id +", time:" +
                            day.getYear() + "-" + (day.getMonth()+1) + "-" + day.getDay());
                    // The month gets +1, so a Day month of 0 is sent as 1; no part of the tag is
                    // zero-padded.
                    dateTag = day.getYear() + "-" + (day.getMonth()+1) + "-" + day.getDay();
                    tvDate.setText(dateTag);
                    if(datePopupWindow != null)
                    {
                        datePopupWindow.dismiss();
                    }
                    action = UpdateType.REFRESH;
                    startGetData(1);

                }

            });

            //让popupwindow占屏幕的 9/10
            int width = HardWare.getScreenWidth(mContext);
            // 9/10 of the screen width in integer pixels; 1080 gives 972.
            int pwidth = HardWare.getScreenWidth(mContext)*9/10;
            // Multiplying by 8.0 / 8.0 leaves the height equal to the width, so the popup is
            // square.
            int pHeight = (int) (pwidth * 8.0 / 8.0);
            // Centring offset: (1080 - 972) / 2.0 = 54 px.
            datePosx = (int)((width- pwidth)/2.0);
            datePopupWindow = new PopupWindow(contentView, pwidth, pHeight, true);
            datePopupWindow.setTouchable(true);
            datePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            datePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow));
            datePopupWindow.showAsDropDown(llTabbar,datePosx,0);
            isDatePopupInited = true;
        }
    }

    private void getEventsHomeFinished(EventsHome eventsHome){
        // Only page-1 replies replace the category and region trees. Later pages keep the earlier
        // ones. The region popup may be built before the first reply, so the next tap rebuilds it
        // from the new tree.
        if(eventsHome.getCurPage() == 1){
            categoryList = eventsHome.getCategoryList();
            regionList = eventsHome.getRegionList();
            isRegionPopupInited = false;
        }

        // This local shadows the field; updateStore copies its items into the field list that the
        // adapter holds.
        List<StoreInfo> storeInfoList = eventsHome.getStoreList();
        updateStore(storeInfoList);
    }

    private void updateStore(List<StoreInfo> list){
        // Load-more appends the next page below the shown rows. Refresh and normal loads clear the
        // list first and replace the rows.
        if(action == UpdateType.ONMORE){
            storeInfoList.addAll(list);
        }else{
            storeInfoList.clear();
            storeInfoList.addAll(list);
        }
        // The adapter shares this list, so it must be notified after each in-place change.
        mListAdapter.notifyDataSetChanged();
    }

    private void processCategorySearch(Node node){
        if(node != null){
            try{
                categoryId = node.getId();
                tvCategory.setText(node.getLabel());
                // "0000" is the id EventsHome gives the synthetic All root. Picking it drops the
                // category filter and restores the tab label.
                if(categoryId.equals("0000")){
                    categoryId = "";
                    tvCategory.setText("Category");
                }
                if(categoryPopupWindow != null){
                    categoryPopupWindow.dismiss();
                }
                // Any category change reloads page 1 as a refresh, which closes the header and
                // scrolls to the top.
                action = UpdateType.REFRESH;
                startGetData(1);
            }catch (Exception e){
                MyLogger.e(TAG,"processCategorySearch Exception!");
            }
        }
    }

    private void processRegionSearch(Node node){
        if(node != null){
            try{
                // Ids come from the region tree built in EventsHome: negative ones are the Nearby
                // children, "0000" is the All root, and the rest are regions from the server.
                String id = node.getId();
                tvRegion.setText(node.getLabel());
                // With no effective id, only the label changes: no filter is set and no request is
                // sent.
                if(Validator.isEffective(id)){
                    // Nearby ids map to metres: "-500" to "500", "-1" to "1000", "-5" to "5000",
                    // "-10" to "10000". Each clears regionId, so only one kind of region filter is
                    // sent.
                    if(id.equals("-500")){
                        nearby = "500";
                        regionId = "";
                    }else if(id.equals("-1")){
                        nearby = "1000";
                        regionId = "";
                    }else if(id.equals("-5")){
                        nearby = "5000";
                        regionId = "";
                    }else if(id.equals("-10")){
                        nearby = "10000";
                        regionId = "";
                    }else if(id.equals("0000")){
                        nearby = "";
                        regionId = "";
                        tvRegion.setText("Region");
                    }else{
                        nearby = "";
                        regionId = node.getId();
                    }
                    if(regionPopupWindow != null){
                        regionPopupWindow.dismiss();
                    }
                    action = UpdateType.REFRESH;
                    startGetData(1);
                }
            }catch (Exception e){
                MyLogger.e(TAG,"processCategorySearch Exception!");
            }
        }
    }

    /**
     * Pulling down reloads page 1; reaching the foot asks for the next page.
     */
    PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener()
    {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onRefresh()
        {
            action = UpdateType.REFRESH;
            startGetData(1);
        }

        @Override
        public void onGetPageData() {}

        @Override
        public boolean onMore(int nextPageNum)
        {
            // eventsHome is the last successful reply, and its more-data count and current page
            // decide whether another page exists. Example: curPage 2 with moreData above 0
            // requests page 3.
            if(eventsHome != null && eventsHome.getMoreData()>0){
                action = UpdateType.ONMORE;
                startGetData(eventsHome.getCurPage()+1);
            }else{
                // With no more data, the foot bar is closed at once, since no reply will arrive to
                // close it.
                T.shortToast(mContext, getResources().getString(R.string.no_more_info));
                action = UpdateType.NORMAL;
                pullToRefreshView.onComplete(false);
            }
            return false;
        }
    };

    /**
     * Values stored in action; MyHandler shows how each one is finished.
     */
    private interface UpdateType{
        int NORMAL = 0;
        int REFRESH = 1;
        int ONMORE = 2;
    }

    /**
     * Values passed to processTabSelect and stored in tabAction.
     */
    private interface TabType{
        int CATEGORY = 2;
        int REGION = 3;
        int DATE = 4;
    }

    /**
     * Holds the fragment through a WeakReference so queued replies do not keep a destroyed
     * fragment in memory. Messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler
    {
        WeakReference<Fragment> mFragmentReference;

        MyHandler(Fragment fragment)
        {
            mFragmentReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Cast to EventsFragment because the handler is created in init with this
                // fragment.
                EventsFragment fragment = (EventsFragment)mFragmentReference.get();
                if(fragment != null)
                {
                    super.handleMessage(msg);//默认不处理
                    switch (msg.what)
                    {
                        case MessageType.REQUIRE_DATA_FINISHED:

                            // arg1 carries the data type of the finished request; within this case
                            // only EVENTS_HOME replies are handled.
                            if (msg.arg1 == DataType.EVENTS_HOME)
                            {
                                //更新UI
                                SparseArray<Object> homeResult = (SparseArray)msg.obj;
                                // Reply layout: index 0 holds the status string, where "1" means
                                // success, and index 2 holds the parsed EventsHome.
                                String errno = (String)homeResult.get(0);
                                if("1".equals(errno))
                                {
                                    // Stored on the fragment before use so onMore can later read
                                    // its page and more-data count.
                                    fragment.eventsHome = (EventsHome)homeResult.get(2);
                                    if(fragment.eventsHome != null){
                                        fragment.getEventsHomeFinished(fragment.eventsHome);
                                    }
                                }else{
                                    // Any status other than "1" shows a busy toast and leaves the
                                    // list unchanged.
                                    T.shortToast(fragment.mContext, fragment.getResources().getString(R.string.server_is_busy));
                                }
                                // Runs on success and failure alike, so a refresh or load-more
                                // indicator closes even when the request failed. NORMAL loads skip
                                // this step.
                                if(fragment.action == UpdateType.REFRESH || fragment.action == UpdateType.ONMORE){
                                    if(fragment.action == UpdateType.REFRESH){
                                        fragment.pullToRefreshView.onHeaderRefreshComplete();
                                        fragment.pullToRefreshView.scrollToPosition(0);
                                    }
                                    // action then returns to NORMAL for the next request.
                                    fragment.pullToRefreshView.onComplete(false);
                                    fragment.action = UpdateType.NORMAL;
                                }
                            }
                            break;
                        case MessageType.SELECT_CATEGORY:
                            // arg1 is the holder type of the adapter that sent the pick, and obj
                            // is the chosen Node.
                            int type = msg.arg1;
                            Node node = (Node)msg.obj;
                            if(type == HolderType.DIRECTORY_REGION){
                                fragment.processRegionSearch(node);
                            }else if(type == HolderType.DIRECTORY_CATEGORY){
                                fragment.processCategorySearch(node);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }catch (Exception e){
                MyLogger.e(TAG,"handleMessage Exception!");
            }
        }
    }
}
