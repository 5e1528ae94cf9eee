/*
 * Provides the screen where a user submits an event: name, venue, a cascading category choice,
 * city, schedule, description, contact details and an optional picture. init asks the app-wide
 * handler for the category tree and reads the city list from the local cache. The listeners fill
 * the fields through wheel dialogs, popups and child screens. Submit copies the fields into
 * eventInfo and userInfo, checks the schedule and sends an UPDATE_EVENT request. Replies reach
 * MyHandler, keyed by DataType in arg1; a success may chain a photo upload before the screen
 * finishes. The static mContext and mProgressDialog are shared with that handler.
 */
package com.torvibex.side;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.user.ClipPictureActivity;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.adapter.TreeAdapter;
import com.torvibex.base.calendar.Day;
import com.torvibex.base.calendar.MyCalendarView;
import com.torvibex.base.calendar.MyCalendarView.OnDayClickListener;
import com.torvibex.base.ui.MyListView;
import com.torvibex.bean.CheckboxInfo;
import com.torvibex.bean.CityInfo;
import com.torvibex.bean.EventInfo;
import com.torvibex.bean.Node;
import com.torvibex.bean.UserInfo;
import com.torvibex.constant.IntentForResultCode;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.DataConverter;
import com.torvibex.util.FileManager;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.torvibex.util.WheelDialogUtil;
import com.torvibex.util.WheelDialogUtil.OnSingleSelectedListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateEventActivity extends FragmentActivity {

	private static final String TAG = "UpdateEventActivity";
	/**
	 * Static so the static MyHandler can reach it for toasts and resources. It is set in init and
	 * onResume, and cleared in onDestroy only when it still points at the instance being
	 * destroyed.
	 */
	private static Context mContext;
	/**
	 * Built once in init and shared with MyHandler. SHOW_DIALOG for UPDATE_EVENT shows it, and the
	 * reply cases dismiss it.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Gets this instance's hashCode appended in init, so each open screen builds its own MapKey
	 * values for the dispatcher.
	 */
	private String key = "";
	
	private Activity mActivity;
	private ScrollView sv;
	private EditText etName;
	private TextView tvVenue;
	private Button bnSearch;
	
	// 分类
	private LinearLayout llCategory;
	private TextView tvCategoryTitle;
	private TextView etCategory1;
	private LinearLayout llCategory1;
	private TextView etCategory2;
	private LinearLayout llCategory2;
	private TextView etCategory3;
	private LinearLayout llCategory3;
	private TextView etCategory4;
	private LinearLayout llCategory4;
	
	private TextView etCity;
	private LinearLayout llCity;

	private LinearLayout llWhichDay;
	private TextView etWhichDay;
	
	private LinearLayout llStartDay;
	private TextView etStartDay;

	private LinearLayout llEndDay;
	private TextView etEndDay;

	private LinearLayout llRunDay;
	private TextView etRunDay;
	
	private EditText etDescription;
	private EditText etContactEmail;
	private EditText etWebsite;
	private LinearLayout llStartTime;
	private TextView etStartTime;

	private ImageView ivImageOrPhoto; // 背景图/照片
	private Button bnSelectImage;
	
	private EditText etYourName;
	private EditText etYourEmail;
	private EditText etYourPhone;
	private Button bnSubmit;
	private Button bnCancel;
	
	private MyHandler myHandler;
    private MyListAdapter adapterRegion;
    private TreeAdapter adapterCategory;
	private Tracker mTracker;
	private PopupWindow regionPopupWindow;
	private PopupWindow categoryPopupWindow;
    private boolean isCategoryPopupInited = false;
    private boolean isRegionPopupInited = false;
	/**
	 * Collects the values chosen by popups and by submit. It is created once per screen and reused
	 * on every submit, so fields set by an earlier rejected submit remain.
	 */
	private EventInfo eventInfo;
	private UserInfo userInfo;
	
	private ImageView ivBack;
	
	// 图片路径
	private String imagePath;
	
	/**
	 * Stays null when the "cities" cache entry is missing or is not a JSON array; the city popup
	 * is then filled with null data.
	 */
	private List<CityInfo> cityList;
	/**
	 * Root category nodes from the UPLOAD_ITEM reply; null until that reply succeeds, so the first
	 * category row does nothing before then.
	 */
	private List<Node> categoryList1;
	/**
	 * Children of the chosen level-1 node. Lists 2 to 4 are reset to null whenever a level above
	 * them changes, so each list always matches the label shown one level up.
	 */
	private List<Node> categoryList2;
	private List<Node> categoryList3;
	private List<Node> categoryList4;

	/**
	 * Seven weekday checkboxes whose list index, Sundays 0 to Saturdays 6, is what submit sends as
	 * run days; ticks are set by MyHandler.
	 */
	private final List<CheckboxInfo> weekData = new ArrayList<CheckboxInfo>();
	/**
	 * Titles ticked in the weekly popup; only its size is used, to pick between a count label and
	 * a name list.
	 */
	private List<String> selectedWeek = new ArrayList<String>();
	/**
	 * Thirty-one day-of-month checkboxes titled "1" to "31"; submit sends their 0-based index, so
	 * day "1" goes out as 0.
	 */
	private final List<CheckboxInfo> monthData = new ArrayList<CheckboxInfo>();
	private List<String> selectedMonth = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_event_activity);

		// init must run first: findViews reads userInfo to prefill the contact fields, and the
		// listeners use the adapters, handler and lists that init creates. findViews must come
		// before setListeners, which attaches to the views it looks up.
		init();
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy of another copy of this screen may have cleared the static context.
		mContext = this;

		// Umeng page tracking, paired with onPageEnd in onPause under the same string resource.
		MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_upload_event)); // 统计页面
		MobclickAgent.onResume(this);

		// A Google Analytics screen view is sent on every resume, not just on first creation.
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_upload_event));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_upload_event));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fields must not keep this finished screen or its dialog.
		if(mContext == this) {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			mContext = null;
		}
	}

	private void init() {
		// With key initially empty this yields just the hash as text, for example "12345" for a
		// hash of 12345. DataType values are appended to it to form each request's MapKey.
		key = key + hashCode();
		mActivity = UpdateEventActivity.this;
		mContext = UpdateEventActivity.this;
		
		Intent intent = getIntent();
		eventInfo = new EventInfo();
		// May be null; submit then creates a fresh UserInfo, and findViews skips the prefill.
		userInfo = MyConfig.getUserInfo(mContext);

		// The handler holds only a weak reference to this screen, so a reply that arrives after it
		// has been collected is dropped.
		myHandler = new MyHandler(mActivity);

		mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);

		adapterRegion = new MyListAdapter(mContext, HolderType.UPLOAD_EVENT_CITY_ITEM, myHandler);
		// Bound to the list in showCategorywithPopupWindow; its item taps come back as
		// SELECT_CATEGORY messages carrying a Node.
		adapterCategory = new TreeAdapter(mActivity, HolderType.DIRECTORY_CATEGORY, myHandler);
		
		// 调用接口获取需要的数据
		startGetData();
		
		// 数据初始化
		CheckboxInfo cbSundays = new CheckboxInfo();
		cbSundays.setTitle("Sundays");
		CheckboxInfo cbMondays = new CheckboxInfo();
		cbMondays.setTitle("Mondays");
		CheckboxInfo cbTuesdays = new CheckboxInfo();
		cbTuesdays.setTitle("Tuesdays");
		CheckboxInfo cbWednesdays = new CheckboxInfo();
		cbWednesdays.setTitle("Wednesdays");
		CheckboxInfo cbThursdays = new CheckboxInfo();
		cbThursdays.setTitle("Thurdays");
		CheckboxInfo cbFridays = new CheckboxInfo();
		cbFridays.setTitle("Fridays");
		CheckboxInfo cbSaturdays = new CheckboxInfo();
		cbSaturdays.setTitle("Saturdays");
		// The insertion order fixes each day's index, and submit turns checked positions into the
		// run-day string, so reordering here changes what is sent.
		weekData.add(cbSundays);
		weekData.add(cbMondays);
		weekData.add(cbTuesdays);
		weekData.add(cbWednesdays);
		weekData.add(cbThursdays);
		weekData.add(cbFridays);
		weekData.add(cbSaturdays);
		// The titles "1" to "31" are what MyHandler's MessageType.CHECK_MONTHBOX case compares against msg.obj.
		for(int i=1; i<=31; i++) {
			CheckboxInfo day = new CheckboxInfo(""+i);
			monthData.add(day);
		}
		
		// Runs synchronously against the local cache, unlike startGetData, which waits for a
		// reply.
		getCityList();
		
		
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		sv = (ScrollView) findViewById(R.id.sv);
		etName = (EditText) findViewById(R.id.et_name);
		tvVenue = (TextView) findViewById(R.id.tv_venue);
		bnSearch = (Button) findViewById(R.id.bn_select_venue);
		
		llCategory = (LinearLayout) findViewById(R.id.ll_category);
		tvCategoryTitle = (TextView) findViewById(R.id.tv_category_title);
		etCategory1 = (TextView) findViewById(R.id.et_category1);
		llCategory1 = (LinearLayout) findViewById(R.id.ll_category1);
		etCategory2 = (TextView) findViewById(R.id.et_category2);
		llCategory2 = (LinearLayout) findViewById(R.id.ll_category2);
		etCategory3 = (TextView) findViewById(R.id.et_category3);
		llCategory3 = (LinearLayout) findViewById(R.id.ll_category3);
		etCategory4 = (TextView) findViewById(R.id.et_category4);
		llCategory4 = (LinearLayout) findViewById(R.id.ll_category4);
		etCity = (TextView) findViewById(R.id.et_city);
		llCity = (LinearLayout) findViewById(R.id.ll_city);
		llWhichDay = (LinearLayout) findViewById(R.id.ll_which_day);
		etWhichDay = (TextView) findViewById(R.id.et_which_day);
		llStartDay = (LinearLayout) findViewById(R.id.ll_start_day);
		etStartDay = (TextView) findViewById(R.id.et_start_day);
		llEndDay = (LinearLayout) findViewById(R.id.ll_end_day);
		etEndDay = (TextView) findViewById(R.id.et_end_day);
		llRunDay = (LinearLayout) findViewById(R.id.ll_run_day);
		etRunDay = (TextView) findViewById(R.id.et_run_day);
		etDescription = (EditText) findViewById(R.id.et_description);
		// 设置带图片的hint
		SpannableString ss = new SpannableString("  Description"); 
        //定义hint提示图片  
		Drawable d = getResources().getDrawable(R.drawable.icon_paint);
		// An ImageSpan drawable needs bounds or it draws at zero size; the intrinsic size keeps
		// the icon as designed.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        //用这个drawable对象代替第一个字符  
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // The span covers character 0 only, so just the first space turns into the icon.
        ss.setSpan(span, 0,  1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		etDescription.setHint(ss);
		etContactEmail = (EditText) findViewById(R.id.et_email);
		etWebsite = (EditText) findViewById(R.id.et_website);
		llStartTime = (LinearLayout) findViewById(R.id.ll_starttime);
		etStartTime = (TextView) findViewById(R.id.et_start_time);
		ivImageOrPhoto = (ImageView) findViewById(R.id.iv_photo);
		bnSelectImage = (Button) findViewById(R.id.bn_select_photo);
		etYourName = (EditText) findViewById(R.id.et_your_name);
		etYourEmail = (EditText) findViewById(R.id.et_your_email);
		etYourPhone = (EditText) findViewById(R.id.et_your_phone);
		bnSubmit = (Button) findViewById(R.id.bn_submit);
		bnCancel = (Button) findViewById(R.id.bn_cancel);
		
     	// 设置默认值
		if(userInfo != null) {
			// 获取登录用户信息
			String name = userInfo.getUsername();
			if(Validator.isEffective(name)) {
				etYourName.setText(name);
			}
			String email = userInfo.getEmail();
			if(Validator.isEffective(email)) {
				etYourEmail.setText(email);
			}
			String phone = userInfo.getMobile();
			if(Validator.isEffective(phone)) {
				etYourPhone.setText(phone);
			}
		}
		
	}

	private void setListeners() {
		// 返回监听
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, SearchVenueActivity.class);
				// SEARCH_VENUE_REQUESTCODE is handled in onActivityResult, which reads the "title" and "id"
				// extras.
				startActivityForResult(intent, IntentForResultCode.SEARCH_VENUE_REQUESTCODE);
			}
		});
		
		llCategory1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null until the category reply arrives, so taps before then are ignored without
				// feedback.
				if(categoryList1 != null) {
					final List<String> rootCategory = new ArrayList<String>();
					for(int i=0; i<categoryList1.size(); i++) {
						rootCategory.add(categoryList1.get(i).getLabel());
					}
					
					int defaultPos = 0;
					// defaultPos stays 0 for an empty field. When the text is not among the
					// labels, indexOf returns -1 and that value is passed on unchanged.
					if(Validator.isEffective(etCategory1.getText().toString().trim())) {
						defaultPos = rootCategory.indexOf(etCategory1.getText().toString().trim());
					}
					
					WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new OnSingleSelectedListener() {
						
						@Override
						public void onSingleSelectedListener(String options) {
							// Maps the chosen label back to its node by position; labels and nodes
							// were built in the same order, and with duplicate labels the first
							// match wins.
							int selectedPos = rootCategory.indexOf(options);
							if(selectedPos >= 0) {
								Node selectedNode = categoryList1.get(selectedPos);
								if(selectedNode != null) {
									categoryList2 = selectedNode.getChildList();
									// A node with children opens the second row and frames the
									// category block with padding and a colored background; a leaf
									// removes the frame and hides the title.
									if(categoryList2 != null && categoryList2.size() > 0) {
										llCategory2.setVisibility(View.VISIBLE);
										
										tvCategoryTitle.setVisibility(View.VISIBLE);
										llCategory.setPadding(15, 15, 15, 20);
										llCategory.setBackgroundColor(mContext.getResources().getColor(R.color.color_2));
										
										categoryList3 = null;
										categoryList4 = null;
									} else {
										llCategory2.setVisibility(View.GONE);
										llCategory.setPadding(0, 0, 0, 0);
										llCategory.setBackgroundColor(mContext.getResources().getColor(R.color.bg_activity));
										tvCategoryTitle.setVisibility(View.GONE);
										
										categoryList2 = null;
										categoryList3 = null;
										categoryList4 = null;
									}
								}
							}

							// Whatever was picked, levels 2 to 4 are blanked and rows 3 and 4
							// hidden, so no stale sub-choice survives a change of parent.
							etCategory1.setText(options);

							// 清空后面的分类
							etCategory2.setText("");
							etCategory3.setText("");
							etCategory4.setText("");

							llCategory3.setVisibility(View.GONE);
							llCategory4.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		
		llCategory2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the level-1 handler one level down: the choice decides whether row 3
				// appears and resets list 4 and the text of levels 3 and 4.
				if(categoryList2 != null) {
					final List<String> rootCategory = new ArrayList<String>();
					for(int i=0; i<categoryList2.size(); i++) {
						rootCategory.add(categoryList2.get(i).getLabel());
					}
					
					int defaultPos = 0;
					if(Validator.isEffective(etCategory2.getText().toString().trim())) {
						defaultPos = rootCategory.indexOf(etCategory2.getText().toString().trim());
					}
					
					WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new OnSingleSelectedListener() {
						
						@Override
						public void onSingleSelectedListener(String options) {
							int selectedPos = rootCategory.indexOf(options);
							if(selectedPos >= 0) {
								Node selectedNode = categoryList2.get(selectedPos);
								if(selectedNode != null) {
									categoryList3 = selectedNode.getChildList();
									if(categoryList3 != null && categoryList3.size() > 0) {
										llCategory3.setVisibility(View.VISIBLE);
										
										categoryList4 = null;
									} else {
										llCategory3.setVisibility(View.GONE);
										
										categoryList3 = null;
										categoryList4 = null;
									}
								}
							}
							

							etCategory2.setText(options);
							
							// 清空后面的分类
							etCategory3.setText("");
							etCategory4.setText("");
							
							llCategory4.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		
		llCategory3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern for level 3; only row 4 and list 4 depend on this choice.
				if(categoryList3 != null) {
					final List<String> rootCategory = new ArrayList<String>();
					for(int i=0; i<categoryList3.size(); i++) {
						rootCategory.add(categoryList3.get(i).getLabel());
					}
					
					int defaultPos = 0;
					if(Validator.isEffective(etCategory3.getText().toString().trim())) {
						defaultPos = rootCategory.indexOf(etCategory3.getText().toString().trim());
					}
					
					WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new OnSingleSelectedListener() {
						
						@Override
						public void onSingleSelectedListener(String options) {
							int selectedPos = rootCategory.indexOf(options);
							if(selectedPos >= 0) {
								Node selectedNode = categoryList3.get(selectedPos);
								if(selectedNode != null) {
									categoryList4 = selectedNode.getChildList();
									if(categoryList4 != null && categoryList4.size() > 0) {
										llCategory4.setVisibility(View.VISIBLE);
									} else {
										llCategory4.setVisibility(View.GONE);
										
										categoryList4 = null;
									}
								}
							}
							
							etCategory3.setText(options);
							
							// 清空后面的分类
							etCategory4.setText("");
						}
					});
				}
			}
		});
		
		llCategory4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(categoryList4 != null) {
					final List<String> rootCategory = new ArrayList<String>();
					for(int i=0; i<categoryList4.size(); i++) {
						rootCategory.add(categoryList4.get(i).getLabel());
					}
					
					int defaultPos = 0;
					if(Validator.isEffective(etCategory4.getText().toString().trim())) {
						defaultPos = rootCategory.indexOf(etCategory4.getText().toString().trim());
					}
					
					WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new OnSingleSelectedListener() {
						
						@Override
						public void onSingleSelectedListener(String options) {
							// Level 4 has no deeper level, so only the text is set;
							// processCategoryId later finds the node by this label.
							int selectedPos = rootCategory.indexOf(options);
							if(selectedPos >= 0) {
								Node selectedNode = categoryList4.get(selectedPos);
							}
							
							etCategory4.setText(options);
						}
					});
				}
			}
		});
		
		llCity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The city popup is built on the first tap and reused afterwards.
				showCityPopupWindow();
			}
		});
		
		llWhichDay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showWhichDayPopupWindow();
			}
		});
		
		llStartDay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showStartDayPopupWindow();
			}
		});
		
		llEndDay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showEndDayPopupWindow();
			}
		});
		
		llStartTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showStartTimePopupWindow();
			}
		});
		
		llRunDay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Run days are chosen only in the weekly or monthly modes; in the other modes, or
				// with no mode chosen, the tap does nothing.
				String whichDays = etWhichDay.getText().toString().trim();
				if(Validator.isEffective(whichDays)) {
					if("Every Week".equals(whichDays)) {
						// 弹出星期选择菜单
						showRunDayWeekPopupWindow();
					} else if("Every Month".equals(whichDays)) {
						// 弹出月选择菜单
						showRunDayMonthPopupWindow();
					}
				}

			}
		});
		
		bnSelectImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent filePhotoIntent = new Intent();
				filePhotoIntent.setType("image/*");// 选择图片
				filePhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 4 is matched by the literal case 4 in onActivityResult, which reads
				// the picked image's URI.
				startActivityForResult(filePhotoIntent, 4);
			}
		});
		
		bnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 名称
				String eventName = etName.getText().toString().trim();
				// Fields are written into eventInfo before validation; an early return leaves them
				// there for the next attempt.
				eventInfo.setName(eventName);
				
				// 分类Id
				processCategoryId(eventInfo);
				
				// 地点
				String venue = tvVenue.getText().toString().trim();
				eventInfo.setVenue(venue);
				
				// 开始日期
				String startDate = etStartDay.getText().toString().trim();
				eventInfo.setStartDay(startDate);
				
				// 结束日期
				String endDate = etEndDay.getText().toString().trim();
				eventInfo.setEndDay(endDate);
				
				// 日期判断
				String runDay = "";
				// Weekly and monthly modes need start, end, an end after the start and at least
				// one ticked box. Every Day needs the dates only, One Day only a start. With no
				// mode chosen no date is checked.
				if("Every Week".equals(etWhichDay.getText().toString().trim())) {
					if(!Validator.isEffective(startDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.start_date_can_not_empty));
						return;
					}
					if(!Validator.isEffective(endDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.end_date_can_not_empty));
						return;
					}
					// A distance of zero or less from getDateDistance(startDate, endDate) is
					// rejected, so an end date equal to the start date is refused too.
					if (DataConverter.getDateDistance(startDate, endDate) <= 0) {
						T.shortToast(mContext, "The end time of event should be later than the start time !");
						return;
					}
					
					for(int i=0; i<weekData.size(); i++) {
						CheckboxInfo info = weekData.get(i);
						if(info.isChecked()) {
							// Collects checked positions: ticking Sundays and Wednesdays gives
							// "0,3,".
							runDay += i + ",";
						}
					}
					if(!Validator.isEffective(runDay)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.run_date_can_not_empty));
						return;
					}
					// Drops the trailing comma, so "0,3," becomes "0,3"; the emptiness check above
					// ensures there is at least one character to drop.
					runDay = runDay.substring(0, runDay.length()-1);
				} else if("Every Month".equals(etWhichDay.getText().toString().trim())) {
					if(!Validator.isEffective(startDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.start_date_can_not_empty));
						return;
					}
					if(!Validator.isEffective(endDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.end_date_can_not_empty));
						return;
					}
					if (DataConverter.getDateDistance(startDate, endDate) <= 0) {
						T.shortToast(mContext, "The end time of event should be later than the start time !");
						return;
					}
					
					for(int i=0; i<monthData.size(); i++) {
						CheckboxInfo info = monthData.get(i);
						if(info.isChecked()) {
							// Indices are 0-based while the titles start at "1", so ticking days 1
							// and 15 sends "0,14".
							runDay += i + ",";
						}
					}
					if(!Validator.isEffective(runDay)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.run_date_can_not_empty));
						return;
					}
					runDay = runDay.substring(0, runDay.length()-1);
				} else if("Every Day".equals(etWhichDay.getText().toString().trim())) {
					if(!Validator.isEffective(startDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.start_date_can_not_empty));
						return;
					}
					if(!Validator.isEffective(endDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.end_date_can_not_empty));
						return;
					}
					if (DataConverter.getDateDistance(startDate, endDate) <= 0) {
						T.shortToast(mContext, "The end time of event should be later than the start time !");
						return;
					}
				} else if("One Day".equals(etWhichDay.getText().toString().trim())) {
					if(!Validator.isEffective(startDate)) {
						T.shortToast(mContext, mActivity.getResources().getString(R.string.start_date_can_not_empty));
						return;
					}
				}
				// Empty for Every Day, One Day and no mode, since only the weekly and monthly
				// branches fill runDay.
				eventInfo.setRunDays(runDay);
				
				// Description
				String description = etDescription.getText().toString().trim();
				eventInfo.setDescription(description);

				// Contact Email
				String contactEmail = etContactEmail.getText().toString().trim();
				eventInfo.setEmail(contactEmail);

				// WebSite
				String webSite = etWebsite.getText().toString().trim();
				if(Validator.isEffective(webSite) && !webSite.contains("http://") && !webSite.contains("https://")) {
					webSite = "http://" + webSite;
				}
				eventInfo.setWebsite(webSite);
				
				// 开始时间
				String startTime = etStartTime.getText().toString().trim();
				eventInfo.setStartTime(startTime);
				
				// 背景图/照片
				eventInfo.setImagePath(imagePath);
				
				// Your name
				if(userInfo == null) {
					userInfo = new UserInfo();
				}
				String yourName = etYourName.getText().toString().trim();
				userInfo.setUsername(yourName);
				
				// Your Email
				String yourEmail = etYourEmail.getText().toString().trim();
				userInfo.setEmail(yourEmail);
				
				// Your phone
				String yourPhone = etYourPhone.getText().toString().trim();
				userInfo.setMobile(yourPhone);
				
				// Only network availability is checked after this point; name, venue and other
				// fields are not validated on this side.
				commitUpdateEvent();
			}
		});
		
		bnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭当前activity
				finish();
			}
		});
	}
	
	/**
	 * 根据所选的最末级分类设置分类Id
	 * @param eventInfo
	 */
	private void processCategoryId(EventInfo eventInfo) {
		// Uses the deepest level whose text is not empty: with levels 1 to 3 filled, only list 3
		// is searched. When no label matches, or the list is null, the id set earlier stays,
		// possibly from processCategorySearch.
		if(Validator.isEffective(etCategory4.getText().toString().trim())) {
			if(categoryList4 != null) {
				for(int i=0; i<categoryList4.size(); i++) {
					String title = categoryList4.get(i).getLabel();
					if(Validator.isEffective(title)) {
						if(title.equals(etCategory4.getText().toString().trim())) {
							Node node = categoryList4.get(i);
							eventInfo.setCategoryId(node.getId());
							break;
						}
					}
				}
			}
		} else if(Validator.isEffective(etCategory3.getText().toString().trim())) {
			if(categoryList3 != null) {
				for(int i=0; i<categoryList3.size(); i++) {
					String title = categoryList3.get(i).getLabel();
					if(Validator.isEffective(title)) {
						if(title.equals(etCategory3.getText().toString().trim())) {
							Node node = categoryList3.get(i);
							eventInfo.setCategoryId(node.getId());
							break;
						}
					}
				}
			}
		} else if(Validator.isEffective(etCategory2.getText().toString().trim())) {
			if(categoryList2 != null) {
				for(int i=0; i<categoryList2.size(); i++) {
					String title = categoryList2.get(i).getLabel();
					if(Validator.isEffective(title)) {
						if(title.equals(etCategory2.getText().toString().trim())) {
							Node node = categoryList2.get(i);
							eventInfo.setCategoryId(node.getId());
							break;
						}
					}
				}
			}
		} else if(Validator.isEffective(etCategory1.getText().toString().trim())) {
			if(categoryList1 != null) {
				for(int i=0; i<categoryList1.size(); i++) {
					String title = categoryList1.get(i).getLabel();
					if(Validator.isEffective(title)) {
						if(title.equals(etCategory1.getText().toString().trim())) {
							Node node = categoryList1.get(i);
							eventInfo.setCategoryId(node.getId());
							break;
						}
					}
				}
			}
		}
		
		MyLogger.e(TAG, "categoryId :" + eventInfo.getCategoryId());
	}

	/**
	 * The popup is built once categoryList1 has arrived and then reused. Its width is 7/8 of the
	 * screen and its height equals its width, so a 1080 px screen gives a 945 by 945 window.
	 */
	private void showCategorywithPopupWindow() {

		// Once built, the popup keeps its adapter, so later changes to categoryList1 are not shown
		// in it.
		if(isCategoryPopupInited) {
			categoryPopupWindow.showAsDropDown(llCategory1, 0, 0);
		} else {
			// 获取自定义布局文件的视图
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.directory_category_popupwindow, null);
			
			// Listview加载数据
			ListView lvCategory = (MyListView) contentView.findViewById(R.id.lv_category);
			// The adapter is attached to the list before its data is set and refreshed, so the
			// first draw already has the root nodes.
			lvCategory.setAdapter(adapterCategory);
			adapterCategory.setData(categoryList1);
			adapterCategory.notifyDataSetChanged();
			
			
			int width = HardWare.getScreenWidth(mContext);
			int height = HardWare.getScreenHeight(mContext);
			int pWidth = (int) (width*7.0/8.0);
			int pHeight = (int) (pWidth*8.0/8);
			// 创建弹出窗口
			categoryPopupWindow = new PopupWindow(contentView, pWidth, pHeight, true);

			categoryPopupWindow.setTouchable(true);
			// Returning false lets touches reach the popup, so a tap outside can dismiss it.
			categoryPopupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});

			// 要为popWindow设置一个背景才有效
			categoryPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow));

			// 在锚点下方显示
			categoryPopupWindow.showAsDropDown(llCategory1, 0, 0);

			// Marked built only when root data was present, so a popup built too early is rebuilt
			// on the next call.
			isCategoryPopupInited = categoryList1 != null;
		}
	}
	
	/**
	 * 获取默认的地区列表
	 */
	private void getCityList() {
		// Reads the "cities" entry from the SQLite cache; a missing or malformed entry makes the
		// JSONArray constructor throw, which leaves cityArr null.
		String cityJsonArr = CacheSqliteHelper.getInstance(mContext).getCacheData("cities");
		JSONArray cityArr;
		try {
			cityArr = new JSONArray(cityJsonArr);
		} catch (Exception e) {
			cityArr = null;
		}
		if(cityArr != null) {
			cityList = new ArrayList<CityInfo>();
			for(int i=0; i<cityArr.length(); i++) {
				JSONObject cityJson = cityArr.optJSONObject(i);
				CityInfo cityInfo = new CityInfo();
				// Entries that parseInfo rejects, including null objects from optJSONObject, are
				// skipped, so cityList may be shorter than the array.
				if(cityInfo.parseInfo(cityJson, cityInfo)) {
					cityList.add(cityInfo);
				}
			}
		}
	}
	
	private void showCityPopupWindow() {
		MyLogger.i(TAG, "showCityPopupWindow");

		// Reuses the popup built on the first call; cityList is bound once, so a later reload of
		// the cache would not show here.
		if(isRegionPopupInited) {
			regionPopupWindow.showAsDropDown(llCity, 0, 0);
		} else {
			// 获取自定义布局文件的视图
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
			// Listview加载数据
			MyListView listView = (MyListView) contentView.findViewById(R.id.lv);
			// 填充数据
			adapterRegion.setData(cityList);
			listView.setAdapter(adapterRegion);
			
			int width = HardWare.getScreenWidth(mContext);
			int height = HardWare.getScreenHeight(mContext);
			// Screen width minus 60 dp in pixels: a 1080 px screen at 480 dpi gives 1080 - 480 *
			// 60 / 160 = 1080 - 180 = 900 px.
			int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
			// 创建弹出窗口
			regionPopupWindow = new PopupWindow(contentView, pWidth, LayoutParams.WRAP_CONTENT, true);

			regionPopupWindow.setTouchable(true);
			regionPopupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});

			// 要为popWindow设置一个背景才有效
			regionPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

			// 在锚点下方显示
			regionPopupWindow.showAsDropDown(llCity, 0, 0);

			// 点击监听
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes cityList directly, relying on the adapter showing cityList
					// in the same order.
					CityInfo cityInfo = cityList.get(position);
					if(cityInfo != null) {
						final String cityName = cityInfo.getName();
						// 城市Id
						eventInfo.setCityId(cityInfo.getId());
						if(Validator.isEffective(cityName)) {
							etCity.setText(cityName);
							regionPopupWindow.dismiss();
							// 保存当前选择的城市Id
							MySharedPreferences.getInstance().setUploadEventCityId(mContext, cityInfo.getId());
						}
					}
				}
			});

			isRegionPopupInited = true;
		}
	}
	
	/**
	 * 处理首页分类滑动返回的数据
	 * @param node
	 */
	private void processCategorySearch(Node node) {
		// 显示具体内容
		if(node == null) {
			return;
		}
		try {
			String id = node.getId();
			if(Validator.isEffective(id)) {

				// A node without a non-empty id changes nothing and leaves the popup open.
				if(eventInfo != null) {
					eventInfo.setCategoryId(id);
				}
				
				etCategory1.setText(node.getLabel());
				
				if(categoryPopupWindow != null) {
					categoryPopupWindow.dismiss();
				}
			}
		} catch (Exception e) {
			MyLogger.e(TAG, "processCategorySearch Exception!");
		}
	}
	
	/**
	 * 获取所需数据
	 */
	private void startGetData() {
		// MapKey pairs with DataType.UPLOAD_ITEM, and the reply comes back to myHandler with that arg1.
		ArrayMap<String, Object> param = new ArrayMap<String, Object>();

		param.put("DataType", DataType.UPLOAD_ITEM);
		// The same "events" cat_id is sent with the photo upload.
		param.put("cat_id", "events");
		// MyHandler tells replies apart by arg1 against DataType values; the MapKey carries this
		// instance's key.
		param.put("MapKey", key + DataType.UPLOAD_ITEM);
		param.put("CallBackHandler", myHandler);

		MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
	}

	/**
	 * 处理 市当前选择的region
	 * @param node
	 */
	private void processRegionSearch(Node node) {
		// 显示具体内容
		if(node == null) {
			return;
		}
		try {
			String id = node.getId();
			if(Validator.isEffective(id)) {

				etCity.setText(node.getLabel());
				
				if(regionPopupWindow != null) {
					regionPopupWindow.dismiss();
				}
			}
		} catch (Exception e) {
			MyLogger.e(TAG, "processCategorySearch Exception!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; each case only requires a non-null result intent.
		switch (requestCode) {
		case IntentForResultCode.SEARCH_VENUE_REQUESTCODE: {	// 搜索
			if(data != null) {
				try {
					String venueStr = data.getStringExtra("title");
					String id = data.getStringExtra("id");
					
					// Both extras come from the venue search screen; a missing id makes the venue
					// id null.
					eventInfo.setVenueId(id);
					
					tvVenue.setText(venueStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} break;
		case 4: {
			if(data != null) {
				try {
					Uri imageUri = data.getData();
					// The URI is turned into a file path; when that path does not exist it is
					// URL-decoded once and used as is.
					imagePath = HardWare.getFilePathByUri(mContext, imageUri);// 这就是根据上面返回的照片的uri（imagePath）找到图片的路径
					if(!FileManager.isFileExist(imagePath)) {
						// 如果文件不存在，一般是路径编码问题，需要先转换字符集
						imagePath = DataConverter.urlDecode(imagePath);
					}
					// Decoded at 1024 px a side at most: a full-size camera photo can run out of memory.
					Bitmap bitmap = ClipPictureActivity.loadBitmap(imagePath);
					ivImageOrPhoto.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} break;
		default:
			break;
		}

	}

	/**
	 * 显示Which day
	 */
	private void showWhichDayPopupWindow() {
		MyLogger.i(TAG, "showWhichDayPopupWindow");

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		// Listview加载数据
		MyListView listView = (MyListView) contentView.findViewById(R.id.lv);
		// 填充数据
		final MyListAdapter adapter = new MyListAdapter(mContext, HolderType.POPUPWINDOW_COMMON_ITEM, myHandler);
		// The order of these labels is the on-screen order; the handler below matches on the text,
		// not the position.
		final List<String> data = new ArrayList<String>();
		data.add("One Day"); // one day
		data.add("Every Month"); // even month
		data.add("Every Week"); // even week
		data.add("Every Day"); // even day
		adapter.setData(data);
		listView.setAdapter(adapter);
		
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 要为popWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

		// 计算居中
		int x = (width - pWidth)/2;
		// 在锚点下方显示
		popupWindow.showAsDropDown(llWhichDay, 0, 0);

		// 点击监听
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = data.get(position);
				if(Validator.isEffective(text)) {
					etWhichDay.setText(text);
					// 设置关联字段
					if("One Day".equals(text)) { // one day
						eventInfo.setWhichDay("4");
						
						llEndDay.setVisibility(View.GONE);
						
						llRunDay.setVisibility(View.GONE);
					} else if("Every Month".equals(text)) { // even month
						eventInfo.setWhichDay("2");
						
						// The run-day label is cleared, but the ticks in weekData and monthData
						// and the selected lists stay as they were.
						etRunDay.setText("");
						
						llEndDay.setVisibility(View.VISIBLE);
						
						llRunDay.setVisibility(View.VISIBLE);
					} else if("Every Week".equals(text)) { // even week
						eventInfo.setWhichDay("1");
						
						etRunDay.setText("");
						
						llEndDay.setVisibility(View.VISIBLE);
						
						llRunDay.setVisibility(View.VISIBLE);
					} else if("Every Day".equals(text)) { // even day
						eventInfo.setWhichDay("0");
						
						llEndDay.setVisibility(View.VISIBLE);
						
						llRunDay.setVisibility(View.GONE);
					}
				}
				
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 显示开始日期
	 */
	private void showStartDayPopupWindow() {
		MyLogger.i(TAG, "showStartDayPopupWindow");

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_date, null);
		// Start date, end date and start time all use this calendar layout, each with its own
		// popup.
		MyCalendarView cvDate = (MyCalendarView) contentView.findViewById(R.id.cv_popup);
		
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
		// 设置日历大小
		HardWare.setViewLayoutParams(mContext, cvDate, pWidth*1.0/width, 1.0);
		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, LayoutParams.WRAP_CONTENT, true);
		

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 要为popWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

		// 计算居中
		int x = (width - pWidth)/2;
		// 在锚点下方显示
		popupWindow.showAsDropDown(llStartDay, 0, 0);

		// 点击监听
		cvDate.setOnDayClickListener(new OnDayClickListener() {

			@Override
			public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
				MyLogger.i(TAG, "onDayClicked position:"+position+",id:"+id+", time:"+day.getYear() + "-"+ (day.getMonth()+1) + "-"+day.getDay());
				
				// Adds 1 to getMonth() and pads month and day to two digits: month index 2 and day
				// 5 become "03" and "05".
				String month;
				if((day.getMonth()+1) < 10) {
					month = "0"+(day.getMonth()+1);
				} else {
					month = (day.getMonth()+1)+"";
				}
				
				String dateStr;
				if(day.getDay() < 10) {
					dateStr = "0" + day.getDay();
				} else {
					dateStr = day.getDay()+"";
				}
				
				// Produces year-month-day with hyphens, the text submit later reads from this
				// field.
				final String date = day.getYear() + "-" + month + "-" + dateStr;
				if(Validator.isEffective(date)) {
					etStartDay.setText(date);
				}
				
				popupWindow.dismiss();
			}
		});
	
	}
	
	/**
	 * 显示开始时间
	 */
	private void showStartTimePopupWindow() {
		MyLogger.i(TAG, "showStartTimePopupWindow");

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_date, null);
		// The start-time row uses the same date calendar, so etStartTime receives a year-month-day
		// string.
		MyCalendarView cvDate = (MyCalendarView) contentView.findViewById(R.id.cv_popup);
		
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
		// 设置日历大小
		HardWare.setViewLayoutParams(mContext, cvDate, pWidth*1.0/width, 1.0);
		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 要为popWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

		// 计算居中
		int x = (width - pWidth)/2;
		// 在锚点下方显示
		popupWindow.showAsDropDown(llStartTime, 0, 0);

		// 点击监听
		cvDate.setOnDayClickListener(new OnDayClickListener() {

			@Override
			public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
				MyLogger.i(TAG, "onDayClicked position:"+position+",id:"+id+", time:"+day.getYear() + "-"+ (day.getMonth()+1) + "-"+day.getDay());
				
				String month;
				if((day.getMonth()+1) < 10) {
					month = "0"+(day.getMonth()+1);
				} else {
					month = (day.getMonth()+1)+"";
				}
				
				String dateStr;
				if(day.getDay() < 10) {
					dateStr = "0" + day.getDay();
				} else {
					dateStr = day.getDay()+"";
				}
				
				final String date = day.getYear() + "-" + month + "-" + dateStr;
				if(Validator.isEffective(date)) {
					etStartTime.setText(date);
				}
				
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 显示结束日期
	 */
	private void showEndDayPopupWindow() {
		MyLogger.i(TAG, "showEndDayPopupWindow");

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_date, null);
		MyCalendarView cvDate = (MyCalendarView) contentView.findViewById(R.id.cv_popup);
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
		// 设置日历大小
		HardWare.setViewLayoutParams(mContext, cvDate, pWidth*1.0/width, 1.0);
		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 要为popWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

		// 计算居中
		int x = (width - pWidth)/2;
		// 在锚点下方显示
		popupWindow.showAsDropDown(llEndDay, 0, 0);
		// The end date is not compared with the start date here; that check happens on submit for
		// the modes that use an end date.
		cvDate.setOnDayClickListener(new OnDayClickListener() {

			@Override
			public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
				MyLogger.i(TAG, "onDayClicked position:"+position+",id:"+id+", time:"+day.getYear() + "-"+ (day.getMonth()+1) + "-"+day.getDay());
				
				String month;
				if((day.getMonth()+1) < 10) {
					month = "0"+(day.getMonth()+1);
				} else {
					month = (day.getMonth()+1)+"";
				}
				
				String dateStr;
				if(day.getDay() < 10) {
					dateStr = "0" + day.getDay();
				} else {
					dateStr = day.getDay()+"";
				}
				
				final String date = day.getYear() + "-" + month + "-" + dateStr;
				if(Validator.isEffective(date)) {
					etEndDay.setText(date);
				}
				
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 每周活动
	 */
	private void showRunDayWeekPopupWindow() {
		// weekData is shared with the adapter, so ticks persist between openings. MyHandler's
		// MessageType.CHECK_WEEKBOX case updates them by title.
		MyLogger.i(TAG, "showRunDayPopupWindow");

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		// Listview加载数据
		MyListView listView = (MyListView) contentView.findViewById(R.id.lv);
		// 填充数据
		final MyListAdapter adapter = new MyListAdapter(mContext, HolderType.POPUPWINDOW_WEEK_ITEM, myHandler);
		// The adapter gets the activity's own weekData list, so ticks made through MyHandler show
		// again on the next opening.
		adapter.setData(weekData);
		listView.setAdapter(adapter);
		
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 要为popWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

		// 计算居中
		int x = (width - pWidth)/2;
		// 在锚点下方显示
		popupWindow.showAsDropDown(llRunDay, 0, 0);
		
	}
	
	/**
	 * 每月处理
	 */
	private void showRunDayMonthPopupWindow() {
		// monthData is shared the same way. Its ticks are updated by MyHandler's MessageType.CHECK_MONTHBOX case.
		MyLogger.i(TAG, "showRunDayPopupWindow");

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		// Listview加载数据
		MyListView listView = (MyListView) contentView.findViewById(R.id.lv);
		// 填充数据
		final MyListAdapter adapter = new MyListAdapter(mContext, HolderType.POPUPWINDOW_MONTH_ITEM, myHandler);
		adapter.setData(monthData);
		listView.setAdapter(adapter);
		
		int width = HardWare.getScreenWidth(mContext);
		int height = HardWare.getScreenHeight(mContext);
		// The month list gets a fixed height of half the screen, for example 960 px on a 1920 px
		// screen, instead of wrapping its content.
		int pHeight = (int) (height*0.5);
		int pWidth = (int) (width - HardWare.getDensityDpi(mContext)*60.0/160);
		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, pHeight, true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 要为popWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

		// 计算居中
		int x = (width - pWidth)/2;
		// 在锚点下方显示
		popupWindow.showAsDropDown(llRunDay, 0, 0);
		
	}
	
	/**
	 * 提交上传活动数据
	 */
	private void commitUpdateEvent() {
		// Without a network only a toast is shown; eventInfo keeps the values just collected.
		if(!HardWare.isNetworkAvailable(mContext)) {
			T.shortToast(mContext, getResources().getString(R.string.please_check_network));
		} else {
			ArrayMap<String, Object> param = new ArrayMap<String, Object>();

			param.put("DataType", DataType.UPDATE_EVENT);
			param.put("MapKey", key + DataType.UPDATE_EVENT);
			param.put("CallBackHandler", myHandler);

			// The request carries the screen's own eventInfo and userInfo objects along with the
			// MapKey and the reply handler.
			param.put("eventinfo", eventInfo);
			param.put("userinfo", userInfo);

			MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
		}
	}

	/**
	 * 提交成功
	 * @param targetId
	 */
	private void modifySuccess(String targetId) {
		MyLogger.i(TAG, "modifySuccess ");
		// 如果有图片则上传图片
		if(Validator.isEffective(imagePath) && Validator.isEffective(targetId)) {
			uploadPhoto(targetId);
		} else {
			// No upload follows to close the dialog, which a picked image kept up.
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			T.shortToast(mContext, "Successful operation");
			// 关闭当前页面
			finish();
		}
	}
	
	/**
	 * 提交图片数据
	 */
	private void uploadPhoto(String targetId) {

		ArrayMap<String, Object> param = new ArrayMap<String, Object>();

		// Its reply comes back under DataType.UPLOAD_VENUE_EVENT_PHOTO, and an errno of "1" leads
		// to uploadPhotoSuccess.
		param.put("DataType", DataType.UPLOAD_VENUE_EVENT_PHOTO);
		param.put("MapKey", key + DataType.UPLOAD_VENUE_EVENT_PHOTO);
		param.put("CallBackHandler", myHandler);
		
		param.put("photopath", imagePath);
		param.put("cat_id", "events");
		param.put("target_id", targetId);

		MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
	}
	
	/**
	 * 上传图片成功
	 */
	private void uploadPhotoSuccess() {
		// Reached only after a photo upload succeeds; a failed upload leaves the screen open
		// without a message.
		T.shortToast(mContext, "Successful operation");
		
		// 关闭当前页面
		finish();
	}
	
	/**
	 * 自定义handler
	 * 由于handler 会一直被持有，有可能会导致该页面无法被回收，使用弱引用即可解决
	 */
	static class MyHandler extends Handler {

		WeakReference<Activity> mActivityReference;
		MyHandler(Activity activity) {
			mActivityReference= new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				// A message that arrives after the activity is collected is dropped.
				final UpdateEventActivity activity = (UpdateEventActivity) mActivityReference.get();
				if (activity != null) {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageType.REQUIRE_DATA_FINISHED:
						// For DataType.UPDATE_EVENT, key 0 of the result holds the errno and "1" means
						// success. The target id at key 2 is read only when the array has exactly
						// three entries; otherwise an empty id is passed on, and modifySuccess
						// then finishes without uploading the photo.
						if (msg.arg1 == DataType.UPDATE_EVENT) {
							// For UPDATE_EVENT the errno values listed below each produce their
							// own toast; any other failing value shows none.
							SparseArray<String> result = (SparseArray<String>) msg.obj;

							String errno = result.get(0);
							// Only a successful submit goes on to the photo upload, whose reply
							// closes the dialog; any other reply closes it here.
							if(!"1".equals(errno) && mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if ("1".equals(errno)) {
								String targetId = "";
								if(result.size() == 3) {
									targetId = result.get(2);
								}
								activity.modifySuccess(targetId);
							} else if("-95".equals(errno)) {
								T.longToast(activity, "Your account is temporarily unavailable. Please check your email address first.");
							} else if("-160".equals(errno)) {
								T.shortToast(activity, "Content has been added");
							} else if("-164".equals(errno)) {
								T.shortToast(activity, "No end date set");
							} else if("-165".equals(errno)) {
								T.shortToast(activity, "End date is less than the start date");
							} else if("-166".equals(errno)) {
								T.shortToast(activity, "No date can be run");
							}
						} else if (msg.arg1 == DataType.UPLOAD_ITEM) {
							// errno is read before the null check; a success whose array does not
							// have exactly three entries leaves categoryList1 null.
							SparseArray<Object> result = (SparseArray<Object>) msg.obj;
							String errno = (String) result.get(0);
							if("1".equals(errno)) {
								// 成功,取出分类列表
								if(result != null && result.size() == 3) {
									activity.categoryList1 = (List<Node>)result.get(2);
								}
							} else if("-95".equals(errno)) {
								T.longToast(activity, "Your account is temporarily unavailable. Please check your email address first.");
							}
						} else if(msg.arg1 == DataType.UPLOAD_VENUE_EVENT_PHOTO) { // 活动图片上传
							// Only success is handled; the dialog for this request is closed in
							// the CLOSE_DIALOG case.
							SparseArray<String> result = (SparseArray<String>) msg.obj;

							String errno = result.get(0);
							if ("1".equals(errno)) {
								activity.uploadPhotoSuccess();
							}
						}
						break;
					case MessageType.CLOSE_DIALOG: // 数据刚到
						// When the submit reply arrives and an image is pending, the progress
						// dialog stays up so it covers the photo upload too. The photo case below
						// dismisses it once that reply lands (a failed submit, or one without a
						// target id, closed it already).
						if(msg.arg1 == DataType.UPDATE_EVENT) {
							if(Validator.isEffective(activity.imagePath)) {
								// 需要上传，先不取消进度条
							} else {
								if(mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
							}
						} else if(msg.arg1 == DataType.UPLOAD_VENUE_EVENT_PHOTO) {
							if(mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}

						break;
					case MessageType.SHOW_DIALOG: // 数据刚出发
						if(msg.arg1 == DataType.UPDATE_EVENT) {
							if(mProgressDialog != null) {
								mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
								mProgressDialog.show();
							}
						}
						break;
					// Sent by adapter items with the holder type in arg1; a region node updates
					// the city text and a category node sets level 1.
					case MessageType.SELECT_CATEGORY: // 列表选择返回
						int type = msg.arg1;
						Node node = (Node) msg.obj;
						// A DIRECTORY_REGION reply sets the city text and a DIRECTORY_CATEGORY reply sets the first
						// category level.
						if(type == HolderType.DIRECTORY_REGION) {
							// 当前选择的region
							activity.processRegionSearch(node);
						} else if(type == HolderType.DIRECTORY_CATEGORY) {
							activity.processCategorySearch(node);
						}
						break;
					// arg1 1 ticks the matching weekday and adds it to selectedWeek; any other
					// value unticks it and removes one occurrence. A title with no match changes
					// neither.
					case MessageType.CHECK_WEEKBOX:
						String title = (String) msg.obj;
						MyLogger.i("CHECK_WEEKBOX title:"+title+"arg1:"+msg.arg1);
						if(Validator.isEffective(title)) {
							if(activity.weekData != null) {
								int size = activity.weekData.size();
								for(int i=0; i<size; i++) {
									if(title.equals(activity.weekData.get(i).getTitle())) {
										if(msg.arg1 == 1) {
											activity.weekData.get(i).setChecked(true);
											
											// 添加到集合
											activity.selectedWeek.add(title);
										} else {
											activity.weekData.get(i).setChecked(false);
											
											// 从集合中删除
											activity.selectedWeek.remove(title);
										}
										break;
									}
								}
							}
						}
						
						// Four or more selections show a count such as "4 selected"; fewer show
						// the ticked titles in weekday order, for example "Sundays,Fridays".
						int selectSize = activity.selectedWeek.size();
						if(selectSize >= 4) {
							String showTitle = ""+selectSize+" selected";
							activity.etRunDay.setText(showTitle);
						} else {
							StringBuffer sb = new StringBuffer();
							if(activity.weekData != null && activity.weekData.size() > 0) {
								int size = activity.weekData.size();
								for(int i=0; i<size; i++) {
									if(activity.weekData.get(i).isChecked()) {
										sb.append(activity.weekData.get(i).getTitle() + ",");
									}
								}
							}
							if(sb.length() > 0) {
								// subSequence drops the final comma added in the loop above.
								activity.etRunDay.setText(sb.subSequence(0, sb.length()-1));
							} else {
								activity.etRunDay.setText("");
							}
						}
						
						break;
					// Same logic as the weekly case, matched against the day titles "1" to "31" in
					// monthData.
					case MessageType.CHECK_MONTHBOX:
						String dayOfMonth = (String) msg.obj;
						MyLogger.i("CHECK_WEEKBOX title:"+dayOfMonth+"arg1:"+msg.arg1);
						if(Validator.isEffective(dayOfMonth)) {
							if(activity.monthData != null) {
								int size = activity.monthData.size();
								for(int i=0; i<size; i++) {
									if(dayOfMonth.equals(activity.monthData.get(i).getTitle())) {
										if(msg.arg1 == 1) {
											activity.monthData.get(i).setChecked(true);
											
											// 添加到集合
											activity.selectedMonth.add(dayOfMonth);
										} else {
											activity.monthData.get(i).setChecked(false);
											
											// 从集合中删除
											activity.selectedMonth.remove(dayOfMonth);
										}
										break;
									}
								}
							}
						}
						
						// Three ticked days show as "1,15,31" in list order; a fourth switches the
						// label to "4 selected".
						int dayOfMonthSelected = activity.selectedMonth.size();
						if(dayOfMonthSelected >= 4) {
							String showTitle = ""+dayOfMonthSelected+" selected";
							activity.etRunDay.setText(showTitle);
						} else {
							StringBuffer sb = new StringBuffer();
							if(activity.monthData != null && activity.monthData.size() > 0) {
								int size = activity.monthData.size();
								for(int i=0; i<size; i++) {
									if(activity.monthData.get(i).isChecked()) {
										sb.append(activity.monthData.get(i).getTitle() + ",");
									}
								}
							}
							if(sb.length() > 0) {
								activity.etRunDay.setText(sb.subSequence(0, sb.length()-1));
							} else {
								activity.etRunDay.setText("");
							}
						}
						
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				MyLogger.e(TAG, "handleMessage Exception!");
			}
		}
	}

}
