/*
 * Shows the user's saved articles in a list, filtered by a category picked from a horizontal strip
 * of root categories read from the local cache, or from a dropdown popup. Every load goes through
 * getFavourites, which posts a REQUIRE_DATA message carrying a page number, the current catId and
 * myHandler to the application handler. Results come back to MyHandler, which shows or hides the
 * shared progress dialog and passes the parsed FavouritesHome to getFavouritesFinished. The action
 * field records whether a load came from a pull-down refresh or a load-more, which decides whether
 * results are appended and which pull-view completion calls run. The static fields selectedIndex,
 * mContext and mProgressDialog are shared with the static nested adapter and handler.
 */
package com.torvibex.side;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ScrollView;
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
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.CatInfo;
import com.torvibex.home.gallery.PhotoWallActivity;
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

public class MyFavouritesActivity extends FragmentActivity {

	private static final String TAG = "MyFavouritesActivity";

	/**
	 * NORMAL is used for the first load and for category changes, REFRESH for pull-down, and
	 * ONMORE for the next page; only ONMORE appends to the shown list.
	 */
	private interface UpdateType {
		int NORMAL = 0;
		int REFRESH = 1;
		int ONMORE = 2;
	}

	private RecyclerView mRecyclerView;
	private GalleryAdapter mAdapter;
	private List<CatInfo> mDatas;
	/**
	 * Static so the static GalleryAdapter can read it when binding; init resets it to 0 so a new
	 * screen starts with the first tab highlighted.
	 */
	private static int selectedIndex = 0;

	private PullToRefreshView pullToRefreshView;
	private ImageView ivBack;
	private TextView tvCategory;
	private RelativeLayout rlCategory;
	private ScrollView sv;
	private MyListView lvFavourites;
	private MyListAdapter adapterFavourites;
	private MyHandler myHandler;
	/**
	 * Static because MyHandler and GalleryAdapter are static classes that read it; onResume and
	 * onDestroy keep it pointing at the live instance.
	 */
	private static Context mContext;
	private Activity mActivity;
	private int action = UpdateType.NORMAL;
	private FavouritesHome favouritesHome;
	/**
	 * Shown by MyHandler on SHOW_DIALOG and dismissed on CLOSE_DIALOG; each init replaces it with
	 * a dialog bound to the new instance.
	 */
	private static ProgressDialog mProgressDialog;
	private String catId;
	/**
	 * After init this holds the hash digits, and getFavourites appends the FAVOURITES value to
	 * form MapKey; for example, hash 12345 gives "12345" followed by that number.
	 */
	private String key = "";// 本页MapKey前缀，加上hashCode区分实例
	private Tracker mTracker;

	/**
	 * init must run before findViews, because findViews hands mDatas to the strip adapter and
	 * attaches adapterFavourites, and both are built in init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favourites_activity);
		init();
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy of another copy of this screen may have cleared the static context.
		mContext = this;
		// 页面统计
		MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_myfavourites));
		// Pairs with onPageStart above and with onPageEnd/onPause in onPause, so each visible
		// period is counted once.
		MobclickAgent.onResume(this);
		// Google 统计
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
		mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_myfavourites));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_myfavourites));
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

	private void init() {
		mDatas = new ArrayList<CatInfo>();
		// The first request uses catId from the first cached root category, or null when the cache
		// is empty, together with categoryTag "ALL".
		selectedIndex = 0;
		initData();
		key += hashCode();
		mActivity = this;
		mContext = this;
		myHandler = new MyHandler(mActivity);
		mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
		adapterFavourites = new MyListAdapter(mContext, HolderType.FAVOURITES_ITEM, myHandler);
		categoryTag = "ALL";
		// action is still NORMAL here, so the result replaces the list rather than appending to
		// it.
		getFavourites(1);
	}

	private void initData() {
		// Parses the cached JSON array stored under "rootcatinfo"; if it is missing or cannot be
		// parsed, mDatas stays empty and catId stays null.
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
				if (catInfo.parseInfo(rootCatInfoJson, catInfo)) {
					mDatas.add(catInfo);
				}
				// 默认选中第一个分类
				if (i == 0) {
					// Taken from element 0 whether or not parseInfo accepted it, so this id is set
					// even when that entry is not added to mDatas.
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
		// The strip adapter shares the same mDatas list object, so no copy has to be kept in sync.
		mAdapter.setData(mDatas);
		mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				// Stores the tapped tab in the static index and redraws the whole strip so only
				// that tab's underline is selected, then reloads page 1 for the tab's category id.
				MyLogger.i(TAG, "点击 ：" + position);
				selectedIndex = position;
				mAdapter.notifyDataSetChanged();
				catId = mDatas.get(position).getId();
				getFavourites(1);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
		// Enables both pull-down refresh and load-more; both arrive at refreshListener.
		pullToRefreshView.setNeedGetMoreData(true);
		pullToRefreshView.setNeedGetNewData(true);
		// 设置脚部提示类型
		pullToRefreshView.setFootMode(PullToRefreshView.FOOT_MODE_BAR);
		pullToRefreshView.setOnRefreshListener(refreshListener);
		sv = (ScrollView) findViewById(R.id.sv);
		sv.smoothScrollTo(0, 0);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rlCategory = (RelativeLayout) findViewById(R.id.rl_category);
		tvCategory = (TextView) findViewById(R.id.tv_category);
		lvFavourites = (MyListView) findViewById(R.id.lv_favourites);
		lvFavourites.setAdapter(adapterFavourites);
	}

	private void setListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFavouritesActivity.this.finish();
			}
		});

		tvCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategory();
			}
		});

		lvFavourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLogger.i(TAG, "setOnItemClickListener position:" + position);
				// The tapped position indexes favouritesItemList directly, so nothing is opened
				// before a load has succeeded with a non-empty list.
				if (favouritesHome == null || (favouritesItemList == null || favouritesItemList.size() == 0)) {
					return;
				}
				ArticleInfo articleInfo = favouritesItemList.get(position);

				if (articleInfo != null) {

					String type = articleInfo.getTypeId();
					// 只要是图集就跳转到图集页面
					if ("4".equals(type)) {
						Intent intent = new Intent(mContext, PhotoWallActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isfrom_collection", true);

						bundle.putString("id", articleInfo.getId());
						bundle.putString("channel", "4");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						String url = articleInfo.getLink();
						if (Validator.isEffective(url)) {
							MyWebViewActivity.startWebViewActivity(mActivity, url);
						}

					}

				}
			}
		});
	}

	/**
	 * Label of the last popup pick, shown on tvCategory; init sets it to "ALL".
	 */
	private String categoryTag = "";

	private void showCategory() {
		tvCategory.setSelected(true);
		// 加载弹出框的布局
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.favourites_category_popupwindow, null);
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		int density = HardWare.getDensityDpi(mContext);
		// Popup width is the screen width minus 30 dp, converted with density/160; for example,
		// 1080 px at 480 dpi gives 1080 − 90 = 990 px.
		int pWidth = (int) (width - density * 30 / 160.0);
		int maxHeight = height * 4 / 10;
		// 初始化PopWindow
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置触摸点
		popupWindow.setTouchable(true);
		// Clears the label's selected look on any touch and returns false, so the popup still
		// handles the touch itself.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tvCategory.setSelected(false);
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));
		popupWindow.showAsDropDown(rlCategory, 0, 0);
		TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tvNews = (TextView) contentView.findViewById(R.id.tv_news);
		TextView tvGalleries = (TextView) contentView.findViewById(R.id.tv_galleries);
		TextView tvVideo = (TextView) contentView.findViewById(R.id.tv_video);
		TextView tvDirectory = (TextView) contentView.findViewById(R.id.tv_directory);
		TextView tvGuide = (TextView) contentView.findViewById(R.id.tv_guide);
		TextView tvEvent = (TextView) contentView.findViewById(R.id.tv_events);
		// Each of the seven entries passes its own label string to processSelectCategory together
		// with this popup.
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
		tvGalleries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processSelectCategory(getResources().getString(R.string.galleries), popupWindow);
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
	 * Always reloads from page 1 and replaces the list, then closes the popup and updates the
	 * label. The pick is sent as type_id: the id of the root category it names (Video for Videos),
	 * none for All.
	 */
	private void processSelectCategory(String category, PopupWindow pop) {
		// Every matching category overwrites catId, so the last one in mDatas whose name starts
		// with the label wins; if none match, catId stays null and is sent that way. selectedIndex
		// is not changed, so the strip highlight stays where it was.
		categoryTag = category;
		catId = null;
		for (CatInfo catInfo : mDatas) {
			if (catInfo.getCatename() != null && catInfo.getCatename().startsWith(category)) {
				catId = catInfo.getId();
			}
		}
		getFavourites(1);
		pop.dismiss();
		tvCategory.setText(categoryTag);
		tvCategory.setSelected(false);
	}

	/**
	 * After a replacing load this refers to the list FavouritesHome returned, so a later ONMORE
	 * adds into that same object.
	 */
	private List<ArticleInfo> favouritesItemList;

	/**
	 * 
	 * 刷新监听
	 */
	PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		// Marks the load as REFRESH so the handler closes the header and then resets action.
		@Override
		public void onRefresh() {
			action = UpdateType.REFRESH;
			getFavourites(1);
		}

		// Paging follows the server's curPage and moreData, not nextPageNum. When there is nothing
		// more, no request is made, so the footer is completed here and action is reset directly.
		@Override
		public boolean onMore(int nextPageNum) {
			if (favouritesHome != null && favouritesHome.getMoreData() > 0) {
				action = UpdateType.ONMORE;
				getFavourites(favouritesHome.getCurPage() + 1);
			} else {
				T.shortToast(mContext, getResources().getString(R.string.no_more_info));
				action = UpdateType.NORMAL;
				pullToRefreshView.onComplete(false);
			}
			return false;
		}

		@Override
		public void onGetPageData() {
		}

	};

	/**
	 * catId may be null, meaning no type filter is sent; the result comes back through myHandler
	 * as REQUIRE_DATA_FINISHED with arg1 equal to FAVOURITES.
	 */
	private void getFavourites(int page) {
		ArrayMap<String, Object> param = new ArrayMap<String, Object>();
		// 数据类型：收藏
		param.put("DataType", DataType.FAVOURITES);
		param.put("MapKey", key + DataType.FAVOURITES);
		param.put("page", page);
		param.put("type_id", catId);
		param.put("CallBackHandler", myHandler);
		MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
	}

	/**
	 * ONMORE appends to the existing list, creating one if needed; for example, 10 items plus a
	 * 10-item page gives 20. Any other action replaces the list, even with null when the server
	 * returned none.
	 */
	private void getFavouritesFinished(FavouritesHome favouritesHome) {
		MyLogger.i(TAG, "getFavouritesFinished");
		if (favouritesHome != null) {
			List<ArticleInfo> list = favouritesHome.getFavouritesList();
			if (action == UpdateType.ONMORE) {
				if (favouritesItemList == null) {
					favouritesItemList = new ArrayList<ArticleInfo>();
				}
				if (list != null) {
					favouritesItemList.addAll(list);
				}
			} else {
				this.favouritesItemList = list;
			}
			adapterFavourites.setData(this.favouritesItemList);
			adapterFavourites.notifyDataSetChanged();
		}

	}

	/**
	 * Static, so it reads the outer static selectedIndex and mContext instead of holding the
	 * activity.
	 */
	static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
		private LayoutInflater mInflater;

		private List<CatInfo> mDatas;

		public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
			mOnItemClickLitener = onItemClickLitener;
		}

		private OnItemClickLitener mOnItemClickLitener;

		public GalleryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public void setData(List<CatInfo> data) {
			this.mDatas = data;
		}

		@Override
		public int getItemCount() {
			return mDatas != null ? mDatas.size() : 0;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = mInflater.inflate(R.layout.recyclerview_tv_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);
			viewHolder.rl = (RelativeLayout) view.findViewById(R.id.rl);
			viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.viewLine = view.findViewById(R.id.view_line);
			viewHolder.viewLine.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) viewHolder.rl.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.viewLine.getLayoutParams();
			// Each tab gets the screen width divided by min(count, 4); for example, 1080 px with 6
			// categories gives 270 px each, and with 3 categories 360 px each.
			if (mDatas != null) {
				// 一屏最多显示4个分类
				int weight = mDatas.size();
				if (mDatas.size() > 4) {
					weight = 4;
				}
				rlLp.width = (int) (HardWare.getScreenWidth(mContext) * 1.0 / weight);
			}
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
			// Compares against the static index set by the strip click listener;
			// notifyDataSetChanged there rebinds every tab so only one stays selected.
			if (position == selectedIndex) {
				viewHolder.viewLine.setSelected(true);
			} else {
				viewHolder.viewLine.setSelected(false);
			}
			viewHolder.mTxt.setText(mDatas.get(position).getCatename());
			if (mOnItemClickLitener != null) {
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the position captured at bind time, which stays current because
						// every change to the selection rebinds all items.
						mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
					}
				});
			}
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout rl;
			TextView mTxt;
			View viewLine;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}

		public interface OnItemClickLitener {
			public void onItemClick(View view, int position);
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive;
	 * messages are dropped once it is gone, and any exception is logged instead of crashing.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				final MyFavouritesActivity activity = (MyFavouritesActivity) mActivityReference.get();
				if (activity == null) {
					return;
				}

				super.handleMessage(msg);
				SparseArray<Object> result;
				String errno;
				switch (msg.what) {
				case MessageType.SHOW_DIALOG:
					// 开始获取数据：显示progressDialog
					if (msg.arg1 == DataType.FAVOURITES) {
						if (mProgressDialog != null) {
							mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
							mProgressDialog.show();
						}
					}
					break;
				case MessageType.REQUIRE_DATA_FINISHED:
					if (msg.arg1 == DataType.FAVOURITES) {
						MyLogger.i(TAG, "handleMessage REQUIRE_DATA_FINISHED DataType.FAVOURITES");
						// The result array holds the status string at index 0, where "1" means
						// success, and the FavouritesHome at index 2. On failure a toast is shown
						// and the current list is left as it is.
						result = (SparseArray<Object>) msg.obj;

						errno = (String) result.get(0);
						if ("1".equals(errno)) {
							activity.favouritesHome = (FavouritesHome) result.get(2);
							if (activity.favouritesHome != null) {
								activity.getFavouritesFinished(activity.favouritesHome);
							}
						} else {
							T.shortToast(mContext, activity.getResources().getString(R.string.server_is_busy));
						}
						// Runs on both success and failure so the pull view stops spinning; the
						// header is closed only after a refresh, and resetting action to NORMAL
						// makes the next load replace the list.
						if (activity.action == UpdateType.REFRESH || activity.action == UpdateType.ONMORE) {
							if (activity.action == UpdateType.REFRESH) {
								activity.pullToRefreshView.onHeaderRefreshComplete();
							}
							activity.pullToRefreshView.onComplete(false);
							activity.action = UpdateType.NORMAL;
						}
					}
					break;
				case MessageType.CLOSE_DIALOG:
					// 关闭窗体：progressDialog
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLogger.e(TAG, "handleMessage Exception!");
			}
		}
	}

}
