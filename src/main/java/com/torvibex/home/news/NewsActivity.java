/*
 * Shows a paged list of articles, above which sits a horizontal bar of categories; tapping a
 * category or pulling down reloads page 1, and pulling up loads the next page. Each load is a
 * REQUIRE_DATA message sent through MessageDispatcher to the application handler, and its reply
 * comes back to MyHandler. On success, MyHandler stores the ArticleHome in newsHome and calls
 * getNewsHomeFinished, which fills the category bar once and then replaces or extends the shown
 * list. The action field records which user gesture started the request, so the handler knows
 * which refresh indicator to close before resetting action to NORMAL. init must run before
 * findViews, because findViews binds the adapter and list that init creates.
 */
package com.torvibex.home.news;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.DividerItemDecoration;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.ui.PullToRefreshView;
import com.torvibex.bean.ArticleHome;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.CatInfo;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.search.SearchActivity;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends FragmentActivity {

	private static final String TAG = "NewsActivity";
	private int activityType = 0;   // 区分进入activity 的入口 see ActivityType
	private String type;  //  文章类型
	private String catId;   // 分类ID
	private String title;   // 文章标题
	/*******UI相关控件*******/ 
	private ImageView ivBack;
	private PullToRefreshView pullToRefreshView;
	private MyListView mListView;
	private TextView tvTitle;
	private ImageView ivSearch;
	private MyListAdapter mListAdapter;
	private ProgressDialog mProgressDialog;
	private RecyclerView mRecyclerView;
	
	/*******数据及其它参数*******/
	private MyHandler mHandler;
	private String key;
	private ArticleHome newsHome;
	private List<ArticleInfo> articleInfoList;
	private List<CatInfo> mDatas;
	/**
	 * Kind of request now in flight: REFRESH and ONMORE make the handler close the pull
	 * indicators, and ONMORE makes updateArticle append instead of replace.
	 */
	private int action = UpdateType.NORMAL;
	private static Context mContext;
	/**
	 * Static so the static GalleryAdapter can compare it with each position; init resets it to 0,
	 * so a new screen starts with the first category marked.
	 */
	private static int selectedIndex = 0;
	private Tracker mTracker;
	private Activity mActivity;
	private GalleryAdapter mAdapter;
	
	/**
	 * The user action
	 * 
	 * @see #action
	 */
	private interface UpdateType {
		/**
		 * Normal
		 */
		int NORMAL = 0;

		/**
		 * On refresh
		 */
		int REFRESH = 1;
		
		/**
		 * On more
		 */
		int ONMORE = 2;
	}
	
	public interface ActivityType {
		int NEWS = 1;
		int MAGAZIES = 2;
		int GUIDE = 3;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.news_activity);
		findViews();
		setListeners();
		
	}
	
	
	/**
	 * Re-fetches the tracker here, and onPause uses it, so onPause depends on onResume having run
	 * first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
		switch(activityType){
		case ActivityType.NEWS:
			MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_news));
			break;
		case ActivityType.MAGAZIES:
			MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_articles));
			break;
		case ActivityType.GUIDE:
			MobclickAgent.onPageStart(mContext.getResources().getString(R.string.analyze_guide_detail));
			break;
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// An activityType other than the three known values starts and ends no Umeng page and sets
		// no screen name, yet a screen-view hit is still sent below.
		switch(activityType){
		case ActivityType.NEWS:
			MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_news));
			mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_news));
			break;
		case ActivityType.MAGAZIES:
			MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_articles));
			mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_articles));
			break;
		case ActivityType.GUIDE:
			MobclickAgent.onPageEnd(mContext.getResources().getString(R.string.analyze_guide_detail));
			mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_guide_detail));
			break;
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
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
		articleInfoList = new ArrayList<ArticleInfo>();
		selectedIndex = 0;
		getIntentData();
		// Per-instance request key, sent as key + DataType.NEWS_HOME. A hashCode of 12345 gives "1234527".
		key = hashCode() + "";
		mActivity = this;
		// Static so GalleryAdapter and MyHandler, both static classes, can reach it. It holds the
		// newest instance, and onResume points it back at the screen shown again, so a finished
		// later one is let go.
		mContext = this;
		mHandler = new MyHandler(mActivity);
		mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
		mListAdapter = new MyListAdapter(mContext, HolderType.NEWS_ITEM, mHandler);
		startGetData(1);
	}

	/**
	 * 获取intent 数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// Defaults to NEWS when the caller passes no type; title and cat_id may be null, and a
		// null cat_id is sent as is in the request.
		activityType = intent.getIntExtra("activity_type", ActivityType.NEWS);
		title = intent.getStringExtra("title");
		catId = intent.getStringExtra("cat_id");
	}
	
	/**
	 * 启动线程加载数据
	 */
	private void startGetData(int page) {
		ArrayMap<String, Object> param = new ArrayMap<String, Object>();
		param.put("DataType", DataType.NEWS_HOME);
		// Unique to this instance, so replies for this screen are kept apart from other screens'
		// requests of the same DataType.
		param.put("MapKey", key + DataType.NEWS_HOME);
		param.put("page", page);
		param.put("cat_id", catId);
		// The reply comes back through mHandler and is matched there by arg1 == DataType.NEWS_HOME.
		param.put("CallBackHandler", mHandler);
		MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
	}
	
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity,LinearLayoutManager.HORIZONTAL));
		mAdapter = new GalleryAdapter(this);
		mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				MyLogger.i(TAG, "点击 ："+position);
				// Marking the index and then notifying every item lets onBindViewHolder clear the
				// old highlight and set the new one.
				selectedIndex = position;
				mAdapter.notifyDataSetChanged();
				if(mDatas != null){
					catId = mDatas.get(position).getId();
				}
				// REFRESH makes the reply replace the list rather than append to it, close the
				// header and scroll back to the top.
				action = UpdateType.REFRESH;
				startGetData(1);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		
		switch(activityType){
		case ActivityType.NEWS:
			tvTitle.setText("News");
			break;
		case ActivityType.MAGAZIES:
			tvTitle.setText("Articles");
			break;
		case ActivityType.GUIDE:
			// When no usable title is passed for a guide, the title text from the layout is left
			// unchanged.
			if(Validator.isEffective(title)){
				tvTitle.setText(title);
			}
			break;
		}
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
		pullToRefreshView.setNeedGetMoreData(true);
		pullToRefreshView.setNeedGetNewData(true);
		pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
		pullToRefreshView.setOnRefreshListener(refreshListener);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		mListView = (MyListView) findViewById(R.id.lv_home);
		mListView.setInScrollView(false);
		mListAdapter.setData(articleInfoList);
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
				Intent intent = new Intent(mActivity, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 *  下拉刷新listener
	 */
	PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onRefresh() {
			action = UpdateType.REFRESH;
			startGetData(1);
		}

		@Override
		public boolean onMore(int nextPageNum) {
			// getMoreData and getCurPage come from the last reply; with curPage 2, page 3 is
			// requested. Before any reply arrives newsHome is null, so the user sees the no-more
			// toast.
			if (newsHome != null && newsHome.getMoreData() > 0) { // 有数据则加载更多
				action = UpdateType.ONMORE;
				startGetData(newsHome.getCurPage() + 1);
			} else { // 已经无更多
				T.shortToast(mContext,getResources().getString(R.string.no_more_info));
				action = UpdateType.NORMAL;
				// No request is sent here, so the footer must be closed now or it would stay in
				// its loading state.
				pullToRefreshView.onComplete(false); // 无数据时，完成
			}
			return false;
		}

		@Override
		public void onGetPageData() {
		}
	};
	
	/**
	 * 获取文章列表返回
	 */
	private void getNewsHomeFinished() {
		// Categories are read only from the first page-1 reply. Later refreshes and category taps
		// keep the existing bar; if that reply had no categories, mDatas stays null and the next
		// page-1 reply tries again.
		if (newsHome.getCurPage() == 1 && mDatas == null) { // 只获取一次
			mDatas = newsHome.getRootCatInfo();  
			// A guide screen always hides the bar, whatever categories the reply holds.
			if(activityType == ActivityType.GUIDE || (mDatas == null || mDatas.size() ==0)){ // 如果是Guide 或者GuideCatList 为空，则隐藏显示类别的recycleview
				mRecyclerView.setVisibility(View.GONE);
			}else{
				mRecyclerView.setVisibility(View.VISIBLE);
				mAdapter.setData(mDatas);
				mAdapter.notifyDataSetChanged();
			}
		}
		// This local list shadows the field; updateArticle copies its items into the field list
		// that the adapter is bound to.
		List<ArticleInfo> articleInfoList = newsHome.getArticleList();
		updateArticle(articleInfoList);
	}
	
	
	private void updateArticle(List<ArticleInfo> list) {
		// Any action other than ONMORE, including NORMAL for the first load, discards the old
		// items, so a category switch never mixes two categories.
		if (action == UpdateType.ONMORE) { // 加载更多
			articleInfoList.addAll(list);
		} else {
			articleInfoList.clear();
			articleInfoList.addAll(list);
		}
		// The adapter holds the same list object set in findViews, so editing it in place and
		// notifying is enough; the list is never swapped out.
		mListAdapter.notifyDataSetChanged();

	}
	
	/**
	 * news 分类adpater
	 *
	 */
	static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

		private LayoutInflater mInflater;
		private List<CatInfo> mDatas;
		static class ViewHolder extends RecyclerView.ViewHolder{

			public ViewHolder(View itemView) {
				super(itemView);
			}
			RelativeLayout rl;
			TextView mTxt;
		}

		public GalleryAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		
		public void setData(List<CatInfo> data){
			mDatas = data;
		}
		@Override
		public int getItemCount() {
			return mDatas!=null ?mDatas.size():0;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = mInflater.inflate(R.layout.recyclerview_tv_item, parent,false);
			ViewHolder viewHolder = new ViewHolder(view);
			viewHolder.rl = (RelativeLayout) view.findViewById(R.id.rl);
			viewHolder.mTxt=(TextView)view.findViewById(R.id.tv_title);
			RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams)viewHolder.rl.getLayoutParams();
			if(mDatas != null){
				// 最多按4个分类平分屏幕宽度
				int weight = mDatas.size(); 
				if(mDatas.size()>4){
					weight = 4;
				}
				// Splits the screen width, less 20, evenly among up to four categories. On a
				// 1080-wide screen, 6 categories give (1080-20)/4 = 265 each and 3 give 353 after
				// truncation. With more than four, the bar scrolls.
				rlLp.width = (int)((HardWare.getScreenWidth(mContext)*1.0-20)/weight);
			}
			return viewHolder;
		}

		
		
		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
			// Compares against the static selectedIndex, so this highlight follows the index last
			// tapped on the activity.
			if(position == selectedIndex){
				viewHolder.mTxt.setSelected(true); 
			}else{
				viewHolder.mTxt.setSelected(false);
			}
			// The listener is set again on every bind so the captured position matches the item
			// now shown in this recycled holder.
			viewHolder.mTxt.setText(mDatas.get(position).getCatename());
			if (mOnItemClickLitener != null) {
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickLitener.onItemClick(viewHolder.itemView,position);
					}
				});
			}
		}
		
		private OnItemClickLitener mOnItemClickLitener;
		
		public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
		{
			this.mOnItemClickLitener = mOnItemClickLitener;
		}
		
		public interface OnItemClickLitener
		{
			void onItemClick(View view, int position);
		}
	}
	
	/**
	 * Handler相关处理
	 *
	 */
	static class MyHandler extends Handler {
		/**
		 * Held weakly so queued replies do not keep a finished activity alive; once it is
		 * collected, the reply is dropped.
		 */
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				NewsActivity activity = (NewsActivity) mActivityReference.get();
				if (activity == null) {
					return;
				}

				super.handleMessage(msg);

				switch (msg.what) {
				case MessageType.REQUIRE_DATA_FINISHED:
					if (msg.arg1 == DataType.NEWS_HOME) { // 资讯list
						@SuppressWarnings("unchecked")
						SparseArray<Object> listResult = (SparseArray<Object>) msg.obj;
						// Slot 0 holds the status string, where "1" means success, and slot 2
						// holds the ArticleHome.
						String errno = (String) listResult.get(0);
						if ("1".equals(errno)) { // 返回成功
							// Assigned even when null, which makes a later onMore report no more
							// data; the list is only updated when a home was returned.
							activity.newsHome = (ArticleHome) listResult.get(2);
							if (activity.newsHome != null) {
								activity.getNewsHomeFinished();
							}
						} else {
							// Uses the static mContext, which onResume and init point at the
							// newest instance, rather than this activity.
							T.shortToast(mContext, activity.getResources().getString(R.string.server_is_busy));
						}
						// Runs whether the request succeeded or failed, so the pull indicators
						// close and action returns to NORMAL either way.
						if (activity.action == UpdateType.REFRESH
								|| activity.action == UpdateType.ONMORE) {
							if (activity.action == UpdateType.REFRESH) { // refresh
								activity.pullToRefreshView.onHeaderRefreshComplete();
								activity.pullToRefreshView.scrollToPosition(0);
							}
							activity.pullToRefreshView.onComplete(false);
							activity.action = UpdateType.NORMAL;
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLogger.e(TAG, "handleMessage Exception!");
			}
		}
	};
}
