/*
 * Runs the app's main screen: a title bar with a city picker and search, a bottom tab strip that
 * switches four fragments, and a drawer with account and shortcut entries. onCreate runs init,
 * findViews and setListeners in that order. onResume then calls showContent, which shows the
 * fragment for curId and highlights its tab only when curId differs from lastId. Background work
 * reports back through the static MyHandler, which holds the activity weakly and handles logout
 * replies, progress dialog requests, city list updates, push tag setup and the rate-us market
 * launch. A picked city is saved to MySharedPreferences and passed to each existing fragment's
 * cityChange.
 */
package com.torvibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.baidupush.BaiduPushTagManager;
import com.torvibex.base.barcode.CaptureActivity;
import com.torvibex.base.ui.CircleImageView;
import com.torvibex.base.ui.ImageTextView;
import com.torvibex.base.ui.MyListView;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.bean.CityInfo;
import com.torvibex.bean.MarketInfo;
import com.torvibex.bean.PushInfo;
import com.torvibex.bean.UserInfo;
import com.torvibex.constant.DataType;
import com.torvibex.constant.IntentForResultCode;
import com.torvibex.home.HomeFragment;
import com.torvibex.home.directory.DirectoryFragment;
import com.torvibex.home.events.EventsFragment;
import com.torvibex.home.guide.GuideFragment;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.search.SearchActivity;
import com.torvibex.side.AroundMeActivity;
import com.torvibex.side.DownIssueActivity;
import com.torvibex.side.MyCommentsActivity;
import com.torvibex.side.MyFavouritesActivity;
import com.torvibex.side.MyMapActivity;
import com.torvibex.side.MyReviewActivity;
import com.torvibex.side.SettingsActivity;
import com.torvibex.side.UpdateEventActivity;
import com.torvibex.side.UpdateVenueActivity;
import com.torvibex.user.LoginActivity;
import com.torvibex.user.UserUpdateActivity;
import com.torvibex.util.HardWare;
import com.torvibex.util.MarketUtils;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity
{
	private final static String TAG = "MainActivity";

	private Context mContext;
	private Activity mActivity;
	// 成员变量以TAG开头的是tag字符串

	private final String TAG_HOME = HomeFragment.class.getName();
	/**
	 * Each tag is a fully qualified class name, so selectFragment can pass it to
	 * Fragment.instantiate as the class to create and also use it as the fragment manager tag.
	 */
	private final String TAG_DIRECTORY = DirectoryFragment.class.getName();
	private final String TAG_EVENTS = EventsFragment.class.getName();
	private final String TAG_GUIDE = GuideFragment.class.getName();

	/**
	 * Index i here must name the same tab as FRAGMENT_IDS[i] and itvs[i], because showFragment and
	 * showBottomTab pair the arrays by position.
	 */
	private String[] FRAGMENT_TAGS =
	{ TAG_HOME, TAG_DIRECTORY, TAG_EVENTS, TAG_GUIDE };

	/**
	 * The ids run from 1 to 4, and lastId starts at -1, which matches none of them, so the first
	 * showContent call always shows a fragment.
	 */
	private final static int ID_HOME = 1;
	private final static int ID_DIRECTORY = 2;
	private final static int ID_EVENTS = 3;
	private final static int ID_GUIDE = 4;

	private final static int[] FRAGMENT_IDS =
	{ ID_HOME, ID_DIRECTORY, ID_EVENTS, ID_GUIDE };

	/**
	 * Becomes true once showCityDialog has built the popup, its list and its adapter. After that,
	 * showCityDialog only shows the window again.
	 */
	private boolean isInitCityPopup;
	// 是否初始化城市下拉选项框

	private LinearLayout llTitleBar;
	private ImageView ivDraw, ivSearch;
	private ImageTextView itvHome, itvDirectory, itvEvents, itvGuide, itvScan;
	private ImageTextView[] itvs;

	private CircleImageView civAvatar;
	private DrawerLayout mDrawerLayout;
	private NavigationView mNavigationView;

	private TextView tvName, tvCity;
	private Button bnLogin;

	private LinearLayout llSetting, llMap, llFavorites, llComments, llDownIssue,
			llUploadEvent, llUploadVenue, llAroundMe, llReviews;

	/**
	 * curId is the tab the user picked; lastId is the tab showContent last displayed. Making them
	 * differ is what triggers a redisplay.
	 */
	private int curId, lastId;
	// 底部Tab选项

	private String city;
	private CityInfo currentCity;
	// 当前城市信息

	private int cityPopupWidth;

	/**
	 * Stays null until MyHandler delivers UPDATE_CITYINFO to updateCity. The popup's item click
	 * indexes this list by the clicked position.
	 */
	private List<CityInfo> cityInfos;
	private MyListView lvCity;
	private MyListAdapter cityAdapter;
	private PopupWindow cityPopupWindow;

	private HomeFragment homeFragment;
	private DirectoryFragment directoryFragment;
	private EventsFragment eventsFragment;
	private GuideFragment guideFragment;

	/**
	 * True only during the two seconds after a first back press; see exitBy2Click.
	 */
	private boolean isExit = false;

	private Tracker mTracker;
	private UserInfo userInfo;

	/**
	 * Static, and replaced by every init, so getHandler hands out the handler of the most recently
	 * created MainActivity, and the fragments and adapter receive that same handler.
	 */
	private static MyHandler mHandler;
	private ProgressDialog mProgressDialog;

	/**
	 * Set in init from this instance's hash code and put in front of the DataType to form the
	 * logout request's MapKey.
	 */
	private String key;

	private static final int openTimeRate = 3;
	// App多少次以后弹出评分框

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyLogger.i("onCreate");
		// The layout must be set before findViews looks up its views. init runs first because
		// findViews reads mContext, which init assigns. setListeners runs last because it uses
		// every view that findViews found.
		setContentView(R.layout.activity_main);

		init();
		findViews();
		setListeners();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// On the first resume this shows the home tab, since init left lastId at -1. Later resumes
		// change nothing unless a tab click has already moved curId.
		showContent();

		if (MyConfig.isLogined(mContext))
		{
			// User info is read from preferences again on every resume, so a name or avatar saved
			// by another screen shows up when the user returns here.
			userInfo = MySharedPreferences.getInstance().getUserInfo(mContext);
			bnLogin.setText("Login Out");
			if (userInfo != null)
			{
				tvName.setText(userInfo.getUsername());
				String avatarUrl = userInfo.getAvatar();
				if (Validator.isEffective(avatarUrl))
				{
					Glide.with(mContext).load(avatarUrl).dontAnimate()
							.placeholder(R.drawable.default_avatar)
							.into(civAvatar);
				}
			}
		}

		// Every resume reports to Umeng and sends a Google Analytics screen view; onPause makes
		// the matching Umeng call.
		MobclickAgent.onResume(this);
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
		mTracker.setScreenName(getResources().getString(R.string.analyze_main));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showContent()
	{
		// Example: on first resume lastId is -1 and curId is 1, so home is shown and lastId
		// becomes 1. Tapping Events sets curId to 3, which differs from 1, so the fragments and
		// tabs switch.
		if (lastId != curId)
		{
			lastId = curId;
			showFragment();
			showBottomTab();
		}
	}

	private void init()
	{
		key = hashCode() + "";
		mContext = this;
		mActivity = this;

		// The handler must exist before the restored home fragment below receives it through
		// setMainHandler.
		mHandler = new MyHandler(this);
		// A recreated activity gets its fragments back from the fragment manager, not from
		// selectFragment, so the typed fields and the home handler are taken from it here.
		FragmentManager fragmentManager = getSupportFragmentManager();
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
		directoryFragment = (DirectoryFragment) fragmentManager.findFragmentByTag(TAG_DIRECTORY);
		eventsFragment = (EventsFragment) fragmentManager.findFragmentByTag(TAG_EVENTS);
		guideFragment = (GuideFragment) fragmentManager.findFragmentByTag(TAG_GUIDE);
		if (homeFragment != null)
			homeFragment.setMainHandler(mHandler);

		// One dialog serves the whole activity: MyHandler shows it for SHOW_DIALOG and dismisses
		// it for CLOSE_DIALOG.
		mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);

		curId = ID_HOME;
		lastId = -1;
		userInfo = MySharedPreferences.getInstance().getUserInfo(mContext);

		// Starts Baidu push with the app key. MyHandler's BIND_SUCCESSED and GET_TAGS_SUCCESSED
		// cases then request, fill and set the tags.
		PushManager.startWork(this, 0, MyConstant.BAIDU_PUSH_APIKEY);

		// With openTimeRate 3, stored counts 0, 1 and 2 become 1, 2 and 3. A launch that reads 3
		// shows the dialog and does not count up, so the dialog returns on each launch. It stops
		// once "rate now" or "no rate" writes 4, because neither branch then runs.
		int useTimes = MySharedPreferences.getStartUpTimes(mContext);
		if (useTimes < openTimeRate)
		{
			MySharedPreferences.setStartUpTimes(mContext, useTimes + 1);
		} else if (useTimes == openTimeRate)
		{
			showRateUsDialog(mActivity);
		}
		// When the activity is opened with a PushInfo extra that carries a non-empty URL, a web
		// view is started on top to show it.
		PushInfo pushInfo = (PushInfo) getIntent().getSerializableExtra(
				"PushInfo");
		if (pushInfo != null)
		{
			MyLogger.e(TAG, "pushInfo 有值");
			String url = pushInfo.getUrl();
			if (Validator.isEffective(url))
			{
				MyLogger.e(TAG, "跳转文章详情，推送url为：" + url);
				MyWebViewActivity.startWebViewActivity(mContext, url);
			}
		}
	}

	/**
	 * Because the class is static and holds the activity only through a WeakReference, queued
	 * messages do not keep a finished activity alive. Messages that arrive after the activity is
	 * collected are ignored.
	 */
	public static class MyHandler extends Handler
	{
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity)
		{
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The whole dispatch sits in a try block, so a bad cast of msg.obj or a failing call
			// is only logged and never reaches the looper.
			try
			{
				final MainActivity activity = (MainActivity) mActivityReference
						.get();
				if (activity != null)
				{
					super.handleMessage(msg);
					String errno = "0";
					switch (msg.what)
					{
						case MessageType.REQUIRE_DATA_FINISHED:
							switch (msg.arg1)
							{
								// logout response
								case DataType.USER_LOGITOUT:
									// A logout reply carries a SparseArray whose key 0 holds an
									// errno string: "1" clears the login, "0" shows a failure
									// toast, and any other value does nothing.
									SparseArray<?> sa = (SparseArray<?>) msg.obj;
									errno = (String) sa.get(0);
									if ("1".equals(errno))
									{
										activity.userLoginOutSuccess();
									} else if ("0".equals(errno))
									{
										T.longToast(
												activity,
												activity.getResources()
														.getString(
																R.string.loginout_fail));
									}
									break;
								default:
									break;
							}
							break;
						case MessageType.SHOW_DIALOG:
							if (activity.mProgressDialog != null)
							{
								activity.mProgressDialog.setMessage(activity
										.getResources().getString(
												R.string.getting_data));
								activity.mProgressDialog.show();
							}
							break;
						case MessageType.CLOSE_DIALOG:
							if (activity.mProgressDialog != null)
								activity.mProgressDialog.dismiss();
							break;
						case MessageType.UPDATE_CITYINFO:
							// The list is stored, and handed to the popup adapter if it is built,
							// before the city tag is set.
							activity.updateCity((List<CityInfo>) msg.obj);
							// The city tag is set right after the list arrives, using the city id
							// stored in preferences.
							activity.setBaiduPushCityTag();
							break;
						case MessageType.BIND_SUCCESSED:
							MyLogger.e(TAG, "BIND_SUCCESSED listTags");
							// Once push binding succeeds, the existing tags are requested; they
							// come back as GET_TAGS_SUCCESSED below.
							BaiduPushTagManager.getInstance(activity)
									.requestTags();
							break;
						case MessageType.GET_TAGS_SUCCESSED:
							// The returned tags are stored, then the common tags and the current
							// city tag are applied on top of them.
							ArrayList<String> myTags = ((ArrayList<String>) msg.obj);
							BaiduPushTagManager.getInstance(activity)
									.fillAllTags(myTags);
							BaiduPushTagManager.getInstance(activity)
									.setCommonTags();
							activity.setBaiduPushCityTag();
							break;
						case MessageType.SHOW_SELECT_MARKET:
							// If exactly one store app is installed, its detail page opens
							// directly by package name. Two or more bring up a chooser. A null or
							// empty list shows a toast.
							List<MarketInfo> marketInfoList = MarketUtils
									.getInstalledMarketApk(activity);
							if (marketInfoList != null
									&& marketInfoList.size() != 0)
							{
								if (marketInfoList.size() == 1)
								{
									MarketInfo marketInfo = marketInfoList
											.get(0);
									if (marketInfo != null)
									{
										String pkgName = marketInfo.getPkgName();
										if (Validator.isEffective(pkgName))
										{
											MarketUtils.launchAppDetail(
													activity, pkgName);
										}
									}
								} else if (marketInfoList.size() > 1)
								{
									MarketUtils.showMarketSelectDialog(
											activity, marketInfoList);
								}
							} else
							{
								T.longToast(activity,
										"You have not installed any application market!");
							}
							break;
						default:
							break;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				MyLogger.e(TAG, "handleMessage Exception!");
			}
		}
	}

	/**
	 * Returns null until the first init; after that, the handler of the latest MainActivity
	 * instance.
	 */
	public static MainActivity.MyHandler getHandler()
	{
		return mHandler;
	}

	/**
	 * Shows the rating dialog. "Rate now" asks MyHandler to open a store, then writes openTimeRate
	 * + 1 (4) so the dialog never shows again. "Later" only dismisses and leaves the count at 3,
	 * so the dialog returns next launch. "No rate" writes 4 without opening a store.
	 */
	private void showRateUsDialog(final Activity activity)
	{
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_rate_us, null);

		TextView tvRateNow = (TextView) view.findViewById(R.id.tv_rate_now);
		TextView tvRateNext = (TextView) view.findViewById(R.id.tv_rate_next);
		TextView tvNoRate = (TextView) view.findViewById(R.id.tv_no_rate);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setView(view);

		// builder.show() both shows the dialog and returns it, so each click handler can dismiss
		// that same instance.
		final AlertDialog dialog = builder.show();

		tvRateNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MessageDispatcher.sendMessage(mHandler, MessageType.SHOW_SELECT_MARKET);
				MySharedPreferences.setStartUpTimes(mContext, openTimeRate + 1);
				dialog.dismiss();
			}
		});

		tvRateNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		tvNoRate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MySharedPreferences.setStartUpTimes(mContext, openTimeRate + 1);
				dialog.dismiss();
			}
		});
	}

	private void findViews()
	{
		llTitleBar = (LinearLayout) findViewById(R.id.ll_titlebar);
		ivDraw = (ImageView) findViewById(R.id.iv_drawer);

		tvCity = (TextView) findViewById(R.id.tv_city);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/ArialBlack.ttf");
		tvCity.setTypeface(typeface);

		// The title shows the saved city's name only when it is non-empty; otherwise the layout's
		// own text stays.
		currentCity = MySharedPreferences.getInstance().getCityInfo(mContext);
		if (currentCity != null)
		{
			city = currentCity.getName();
			if (Validator.isEffective(city))
			{
				tvCity.setText(city);
			}
		}
		ivSearch = (ImageView) findViewById(R.id.iv_search);

		itvHome = (ImageTextView) findViewById(R.id.itv_home);
		itvHome.performClick();
		itvDirectory = (ImageTextView) findViewById(R.id.itv_directory);
		itvScan = (ImageTextView) findViewById(R.id.itv_scan);
		// The scan item is left out of itvs, so showBottomTab never changes its selected state;
		// its text is set to white here.
		itvScan.getTextView().setTextColor(
				mContext.getResources().getColor(R.color.white));
		itvEvents = (ImageTextView) findViewById(R.id.itv_events);
		itvGuide = (ImageTextView) findViewById(R.id.itv_guide);

		// Same order as FRAGMENT_IDS, because showBottomTab compares curId with FRAGMENT_IDS[i] to
		// pick itvs[i].
		itvs = new ImageTextView[]
		{ itvHome, itvDirectory, itvEvents, itvGuide };

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationView = (NavigationView) findViewById(R.id.nv_menu);
		// A null tint list makes the drawer show the menu icons in their own colours instead of a
		// tint.
		mNavigationView.setItemIconTintList(null);

		bnLogin = (Button) findViewById(R.id.bn_login);
		tvName = (TextView) findViewById(R.id.tv_name);
		civAvatar = (CircleImageView) findViewById(R.id.iv_avatar);

		llFavorites = (LinearLayout) findViewById(R.id.ll_myfavorite);
		llReviews = (LinearLayout) findViewById(R.id.ll_myreview);
		llComments = (LinearLayout) findViewById(R.id.ll_my_comment);
		llUploadVenue = (LinearLayout) findViewById(R.id.ll_upload_venue);
		llUploadEvent = (LinearLayout) findViewById(R.id.ll_upload_event);
		llDownIssue = (LinearLayout) findViewById(R.id.ll_download_issue);
		llAroundMe = (LinearLayout) findViewById(R.id.ll_around_me);
		llMap = (LinearLayout) findViewById(R.id.ll_map);
		llSetting = (LinearLayout) findViewById(R.id.ll_setting);
	}

	private void setListeners()
	{
		llAroundMe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent aroundMeIntent = new Intent(mActivity,
						AroundMeActivity.class);
				startActivity(aroundMeIntent);
			}
		});

		llMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, MyMapActivity.class);
				intent.putExtra("aroundme_name", "Map");
				intent.putExtra("only_map", true);
				startActivity(intent);
			}
		});

		llFavorites.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Favourites, reviews, comments and both upload entries require a login; without
				// one, HardWare.gotoLogin is called instead.
				if (MyConfig.isLogined(mContext))
				{
					Intent favouritesIntent = new Intent(mActivity,
							MyFavouritesActivity.class);
					startActivity(favouritesIntent);
				} else
				{
					HardWare.gotoLogin(mActivity);
				}
			}
		});

		llReviews.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MyConfig.isLogined(mContext))
				{
					Intent reviewIntent = new Intent(mActivity,
							MyReviewActivity.class);
					startActivity(reviewIntent);
				} else
				{
					HardWare.gotoLogin(mActivity);
				}
			}
		});

		llComments.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MyConfig.isLogined(mContext))
				{
					Intent commentsIntent = new Intent(mActivity,
							MyCommentsActivity.class);
					startActivity(commentsIntent);
				} else
				{
					HardWare.gotoLogin(mActivity);
				}
			}
		});

		llUploadVenue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MyConfig.isLogined(mContext))
				{
					Intent uploadVenue = new Intent(mActivity,
							UpdateVenueActivity.class);
					startActivity(uploadVenue);
				} else
				{
					HardWare.gotoLogin(mActivity);
				}
			}
		});

		llUploadEvent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MyConfig.isLogined(mContext))
				{
					Intent uploadEvent = new Intent(mActivity,
							UpdateEventActivity.class);
					// The extra key "userifno" must match the key the receiving screen reads;
					// userInfo may be null here if preferences had none.
					uploadEvent.putExtra("userifno", userInfo); 
					startActivity(uploadEvent);
				} else
				{
					HardWare.gotoLogin(mActivity);
				}
			}
		});

		llDownIssue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent downIssueIntent = new Intent(mActivity,
						DownIssueActivity.class);
				startActivity(downIssueIntent);
			}
		});

		llSetting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent settingsIntent = new Intent(mActivity,
						SettingsActivity.class);
				startActivity(settingsIntent);
			}
		});

		ivDraw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		tvCity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showCityDialog();
			}
		});

		ivSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, SearchActivity.class);
				startActivity(intent);
			}
		});

		itvHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking the tab that is already current does nothing; any other tab updates
				// curId and lets showContent switch the fragment and the highlight.
				if (curId != ID_HOME)
				{
					lastId = -1;
					curId = ID_HOME;
					showContent();
				}
			}
		});

		itvDirectory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (curId != ID_DIRECTORY)
				{
					curId = ID_DIRECTORY;
					showContent();
				}
			}
		});

		itvScan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				startActivity(intent);
			}
		});

		itvEvents.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (curId != ID_EVENTS)
				{
					curId = ID_EVENTS;
					showContent();
				}
			}
		});

		itvGuide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (curId != ID_GUIDE)
				{
					curId = ID_GUIDE;
					showContent();
				}
			}
		});

		bnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When logged in, the button sends a logout request whose reply goes to MyHandler.
				// Otherwise it opens login for a result; onActivityResult only calls super, so the
				// drawer is refreshed by onResume.
				if (MyConfig.isLogined(mContext))
				{
					userLoginOut();
				} else
				{
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, IntentForResultCode.LOGIN_REQUESTCODE);
				}
			}
		});

		civAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MyConfig.isLogined(mContext))
				{
					Intent intent = new Intent(mActivity,
							UserUpdateActivity.class);
					// The user extra is attached only when userInfo is non-null, so the update
					// screen may start without it.
					if (userInfo != null)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("userifno", userInfo);
						intent.putExtras(bundle);
					}
					startActivity(intent);
				} else
				{
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void userLoginOut()
	{
		// The request goes to the application handler as REQUIRE_DATA, carrying a per-instance
		// MapKey, the DataType and the handler to reply to.
		ArrayMap<String, Object> param = new ArrayMap<String, Object>();
		param.put("MapKey", key + DataType.USER_LOGITOUT);
		param.put("DataType", DataType.USER_LOGITOUT);
		// The reply comes back on mHandler, where MyHandler treats arg1 USER_LOGITOUT as the logout response.
		param.put("CallBackHandler", mHandler);
		MessageDispatcher.sendMessage(MyApplication.getHandler(),
				MessageType.REQUIRE_DATA, param);
	}

	private void userLoginOutSuccess()
	{
		// Clears the login flag and the stored user, then resets the drawer name and the button
		// label.
		MyConfig.setLogined(false);
		MySharedPreferences.getInstance().setUserInfo(mContext, null);
		tvName.setText(mActivity.getResources().getString(
				R.string.defalt_username));
		bnLogin.setText("Login / Sign up");
	}

	private void showCityDialog()
	{
		// The popup is built only once. Later calls reuse the window and the adapter, which
		// updateCity gives each new list.
		if (isInitCityPopup)
		{
			// Reuses the window, dropping it below the title bar at the stored x offset, 20 pixels
			// up.
			cityPopupWindow.showAsDropDown(llTitleBar, cityPopupWidth, -20);
		} else
		{
			View contentView = LayoutInflater.from(mContext).inflate(
					R.layout.city_popupwindow, null);

			lvCity = (MyListView) contentView.findViewById(R.id.lv_city);

			cityAdapter = new MyListAdapter(mContext, HolderType.CITY_ITEM,
					mHandler);
			// cityInfos may still be null if no UPDATE_CITYINFO has arrived; updateCity later
			// gives the adapter the real list.
			cityAdapter.setData(cityInfos);
			lvCity.setAdapter(cityAdapter);

			int width = HardWare.getScreenWidth(mContext);
			HardWare.getScreenHeight(mContext);

			// Example: a 1080-pixel screen gives pWidth (int)(4320 / 10.0) = 432 and an offset of
			// (1080 - 432) / 2 = 324, which centres the popup when the title bar starts at the
			// screen's left edge.
			int pWidth = (int) (width * 4 / 10.0);
			cityPopupWidth = (width - pWidth) / 2;

			cityPopupWindow = new PopupWindow(contentView, pWidth,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			cityPopupWindow.setTouchable(true);
			// The interceptor returns false, so every touch still goes through the popup's normal
			// handling.
			cityPopupWindow.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return false;
				}
			});
			cityPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_city));
			cityPopupWindow.showAsDropDown(llTitleBar, cityPopupWidth, -20);

			lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// position indexes cityInfos directly, the same list the adapter was given. A
					// city with an empty name is ignored, leaving the popup open.
					CityInfo city = cityInfos.get(position);
					if (city != null)
					{
						String cityName = city.getName();
						if (Validator.isEffective(cityName))
						{
							cityPopupWindow.dismiss();
							tvCity.setText(cityName);
							// The city is saved before the fragments are told, so each cityChange
							// can read it from preferences. Fragments never created are null and
							// are skipped.
							MySharedPreferences.getInstance().setCityInfo(
									mContext, city);

							if (homeFragment != null)
								homeFragment.cityChange();

							if (directoryFragment != null)
								directoryFragment.cityChange();

							if (eventsFragment != null)
								eventsFragment.cityChange();

							if (guideFragment != null)
								guideFragment.cityChange();
						}
					}
				}
			});
			isInitCityPopup = true;
		}
	}

	private void showFragment()
	{
		// Exactly one tag, the one whose id equals curId, is selected; the other three are hidden,
		// each in its own transaction.
		for (int i = 0; i < FRAGMENT_IDS.length; i++)
		{
			if (curId == FRAGMENT_IDS[i])
			{
				selectFragment(FRAGMENT_TAGS[i]);
			} else
			{
				unselectFragment(FRAGMENT_TAGS[i]);
			}
		}
	}

	private void selectFragment(String tag)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Three cases: a fragment the manager does not have is created from its class-name tag and
		// added to main_content; a detached one is reattached; an existing one is shown.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (fragment == null)
		{
			fragment = Fragment.instantiate(mContext, tag);

			// The typed fields are assigned here when this method creates the fragment, and in init
			// for fragments the fragment manager restored.
			if (tag.equals(TAG_HOME))
			{
				homeFragment = ((HomeFragment) fragment);
				homeFragment.setMainHandler(mHandler);
			} else if (tag.equals(TAG_DIRECTORY))
			{
				directoryFragment = ((DirectoryFragment) fragment);
			} else if (tag.equals(TAG_EVENTS))
			{
				eventsFragment = ((EventsFragment) fragment);
			} else if (tag.equals(TAG_GUIDE))
			{
				guideFragment = ((GuideFragment) fragment);
			}
			fragmentTransaction.add(R.id.main_content, fragment, tag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		} else if (fragment.isDetached())
		{
			fragmentTransaction.attach(fragment);
		} else
		{
			fragmentTransaction.show(fragment);
		}
		try
		{
			// commitAllowingStateLoss lets the switch go through even after the activity's state
			// has been saved, at the cost of losing it on restore. Any exception is only logged.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e)
		{
			MyLogger.e(TAG, "selectFragment exception!");
		}
	}

	private void unselectFragment(String tag)
	{
		try
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragment = fragmentManager.findFragmentByTag(tag);

			// Only a fragment that is currently visible is hidden; for the others, an empty
			// transaction is committed.
			if (fragment != null && fragment.isVisible())
			{
				fragmentTransaction.hide(fragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e)
		{
			MyLogger.e(TAG, "unselectFragment exception!");
		}
	}

	private void showBottomTab()
	{
		// Highlights itvs[i] exactly when FRAGMENT_IDS[i] is curId, so one tab is selected and the
		// other three are cleared.
		for (int i = 0; i < itvs.length; i++)
		{
			if (curId == FRAGMENT_IDS[i])
			{
				itvs[i].setITSelected(true);
			} else
			{
				itvs[i].setITSelected(false);
			}
		}
	}

	/**
	 * The first back press sets isExit and shows a toast, and a Timer clears the flag after 2000
	 * ms. A second press inside that window finishes the activity.
	 */
	private void exitBy2Click()
	{
		if (isExit)
		{
			this.finish();
		} else
		{
			isExit = true;
			T.shortToast(this, "Press again to quit！");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					isExit = false;
				}
			}, 2000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back presses go to exitBy2Click. The method returns false for every key and never calls
		// super.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			exitBy2Click();
		}
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Fills the drawer from the given user: the button shows "Login Out", and the name and avatar
	 * change only when their values are non-empty. A null user leaves the views untouched.
	 */
	private void updateUserView(UserInfo userInfo)
	{
		if (userInfo != null)
		{
			String userName = userInfo.getUsername();
			bnLogin.setText("Login Out");
			if (Validator.isEffective(userName))
			{
				tvName.setText(userName);
				tvName.setVisibility(View.VISIBLE);
			}
			String avatarUrl = userInfo.getAvatar();
			if (Validator.isEffective(avatarUrl))
				Glide.with(mContext).load(avatarUrl).into(civAvatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the list for the popup's item clicks. If the popup adapter exists, it is given the new
	 * list and refreshed; otherwise showCityDialog hands the list over when it builds the popup.
	 */
	private void updateCity(List<CityInfo> cityInfos)
	{
		MyLogger.i(TAG, "updateCity");
		this.cityInfos = cityInfos;
		if (cityAdapter != null)
		{
			cityAdapter.setData(cityInfos);
			cityAdapter.notifyDataSetChanged();
		}
	}

	private void setBaiduPushCityTag()
	{
		// Reads the saved city id and passes it to the push tag manager. This runs after each city
		// list update and after the tags are fetched.
		String cityId = MySharedPreferences.getInstance().getCityId(mContext);
		BaiduPushTagManager.getInstance(mContext).setTagCity(cityId);
	}
}
