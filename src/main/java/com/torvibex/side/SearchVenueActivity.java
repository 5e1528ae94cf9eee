/*
 * Lets the user type a query, sends it as an asynchronous data request through the application
 * handler, and shows the returned venues in a list. Tapping a venue returns its title and id to
 * the calling activity as a result. init must run before findViews, because findViews binds the
 * adapter created there to venueList. getSearch posts the request carrying mHandler, and MyHandler
 * unpacks the reply and passes it to getSearchFinished, which refills that same list in place. The
 * handler also shows and hides the progress dialog when asked.
 */
package com.torvibex.side;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.constant.IntentForResultCode;
import com.torvibex.base.ui.MyListView;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.search.SearchActivity;
import com.torvibex.search.SearchResult;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class SearchVenueActivity extends FragmentActivity{

    private static final String TAG = "SearchVenueActivity";
    private ImageView ivBack;
    private EditText etSearchContent;
    private ImageView ivSearch;
    private MyListView mListView;
    /**
     * Shared with adapterVenue through setData, so results are shown by changing this list's
     * contents and notifying the adapter, not by replacing the reference.
     */
    private List<ArticleInfo> venueList;
    private MyListAdapter adapterVenue;

    private Tracker mTracker;
    private Context mContext;
    private Activity mActivity;
    private String key;
    private MyHandler mHandler;
    private ProgressDialog mProgressDialog;
    private int action = UpdateType.NORMAL;
    private String searchContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView and findViews because findViews needs the adapter it
        // builds to wire up the list.
        init();
        setContentView(R.layout.search_venue_activity);
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page timing opened here is closed by onPageEnd in onPause with the same string
        // resource, so the two calls must name the same page.
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_search_venue));
        MobclickAgent.onResume(this);
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_search_venue));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_search_venue));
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
        venueList = new ArrayList<>();
        // The hash-code string tags requests from this instance. With a hash code of 41, key is
        // "41" and the MapKey sent by getSearch is "41" followed by the value of DataType.SEARCH.
        key = hashCode() + "";
        mActivity = SearchVenueActivity.this;
        mContext = this;
        // Holds the activity only weakly; the adapter is given the same handler, so replies and
        // adapter messages both go through it.
        mHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        adapterVenue = new MyListAdapter(mActivity, HolderType.VENUE_ITEM, mHandler);
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etSearchContent = (EditText) findViewById(R.id.et_search);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        mListView = (MyListView)findViewById(R.id.lv_search);
        adapterVenue.setData(venueList);
        mListView.setAdapter(adapterVenue);
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchVenueActivity.this.finish();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchContent.clearFocus();
                // The input is trimmed before the check, so a query of only spaces counts as empty
                // and shows a toast instead of searching.
                searchContent = etSearchContent.getText().toString().trim();
                if(!Validator.isEffective(searchContent)) {
                    T.shortToast(mContext, "请输入搜索条件");
                } else {
                    action = UpdateType.REFRESH;
                    // Always requests the first page; getSearch reads the text field again on its
                    // own rather than using searchContent.
                    getSearch(1);
                    // The keyboard is closed only when a search is actually sent.
                    HardWare.closeKeyBoard(mContext, ivSearch);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(venueList != null) {
                    // Position indexes venueList directly, the same list the adapter displays.
                    ArticleInfo articleInfo = venueList.get(position);
                    if(articleInfo != null) {
                        String fullTitle = articleInfo.getFulltitle();
                        String artId = articleInfo.getId();

                        Intent intent = new Intent();
                        intent.putExtra("title", fullTitle);
                        intent.putExtra("id",artId);
                        // Hands the chosen title and id back to the caller with SEARCH_VENUE_RESULTCODE,
                        // then closes this screen.
                        setResult(IntentForResultCode.SEARCH_VENUE_RESULTCODE,intent);
                        finish();
                    }
                }

            }
        });
    }

    /**
     * The request is posted to the application handler, and the reply arrives later on mHandler.
     */
    private void getSearch(int page) {
        // Parameters go into an ArrayMap read by the application-side handler; CallBackHandler
        // tells it where to send the REQUIRE_DATA_FINISHED reply.
        String content = etSearchContent.getText().toString().trim();
        ArrayMap<String, Object> param = new ArrayMap<>();
        // DataType.SEARCH must match the arg1 check in MyHandler, or the reply is ignored.
        param.put("DataType", DataType.SEARCH);
        param.put("MapKey", key + DataType.SEARCH);
        param.put("category", SearchActivity.CategoryType.UPLOAD_EVENT);
        param.put("page", page);
        param.put("content", content);
        param.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }

    /**
     * A non-empty article list replaces the old rows and shows the list. An empty list only hides
     * the view and keeps the old rows in venueList. A null result hides it and shows a "No
     * result!" toast. Example: a result of 3 articles after an earlier one of 5 leaves venueList
     * at 3.
     */
    private void getSearchFinished(SearchResult searchResult) {
        MyLogger.i("RemoteServer", "getSearchFinished");
        if (searchResult != null) {
            List<ArticleInfo> list = searchResult.getArticleList();
            if(list != null && list.size() > 0) {
                venueList.clear();
                venueList.addAll(list);
                adapterVenue.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
        } else {
            mListView.setVisibility(View.GONE);
            T.shortToast(mContext, "No result!");
        }
    }

    /**
     * Modes for the action field; only NORMAL, as the start value, and REFRESH, on a search click,
     * are assigned in this class.
     */
    private interface UpdateType {
        int NORMAL = 0;

        int REFRESH = 1;

        int ONMORE = 2;
    }

    // 释放内存
    static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued; once
         * it is cleared, every message is dropped.
         */
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                SearchVenueActivity activity = (SearchVenueActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            // arg1 filters replies down to this request type; other data types
                            // arriving on this handler are ignored.
                            if (msg.arg1 == DataType.SEARCH) {
                                // Reply layout as read here: index 0 is an errno string and index
                                // 2 is the SearchResult. Only errno "1" reaches getSearchFinished,
                                // so any other code leaves the list untouched.
                                SparseArray<Object> homeResult = (SparseArray<Object>) msg.obj;
                                String errno = (String) homeResult.get(0);
                                if ("1".equals(errno)) {
                                    SearchResult searchResult = (SearchResult) homeResult.get(2);
                                    activity.getSearchFinished(searchResult);
                                }
                            }
                            break;
                        // SHOW_DIALOG and CLOSE_DIALOG let any holder of this handler drive the
                        // progress dialog.
                        case MessageType.SHOW_DIALOG:
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
                                activity.mProgressDialog.show();
                            }
                            break;
                        case MessageType.CLOSE_DIALOG:
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.dismiss();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a reply object of an unexpected type, is caught here and
                // only logged, so that message is lost.
                MyLogger.e(TAG, "handleMessage Exception!");
            }

        }
    }
}
