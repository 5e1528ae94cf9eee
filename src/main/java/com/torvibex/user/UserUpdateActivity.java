/*
 * Edits the signed-in user's profile. The UserInfo passed in the intent fills the form, the
 * country comes from a popup list, and a picked image is clipped on another screen before it
 * becomes the new avatar. After validation, a MODIFY_USERINFO request goes through
 * MessageDispatcher to the application handler, with MyHandler named as the callback. Replies come
 * back as REQUIRE_DATA_FINISHED. When an avatar path is set, a successful info save triggers a
 * second UPLOAD_AVATAR request, and its success stores the new avatar URL in shared preferences
 * and closes the screen. The static context and progress dialog are shared with the static
 * handler.
 */
package com.torvibex.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.CircleImageView;
import com.torvibex.base.ui.MyListView;
import com.torvibex.bean.UserInfo;
import com.torvibex.constant.DataType;
import com.torvibex.constant.IntentForResultCode;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.DataConverter;
import com.torvibex.util.FileManager;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen state lives in instance fields, except the context and dialog, which are static so that
 * the static handler can reach them without holding the activity.
 */
public class UserUpdateActivity extends FragmentActivity {

	private static final String TAG = "UserUpdateActivity";

	/**
	 * The handler's toasts use this field. Whichever instance resumed most recently sets it, and
	 * onDestroy clears it only for that same instance.
	 */
	private static Context mContext;
	private Activity mActivity;
	/**
	 * Starts empty, and init appends hashCode(), so a hash of 12345 gives "12345". Each request
	 * adds its DataType to this to build its MapKey, which makes the key unique per screen
	 * instance and per request kind.
	 */
	private String key = "";
	/**
	 * Built in init with this screen as its context. The handler shows it for the info request and
	 * dismisses it on the replies.
	 */
	private static ProgressDialog mProgressDialog;

	private Bitmap avatarBitmap;
	/**
	 * Stays null until a clipped image comes back. Whether it is set decides the has_avatar flag
	 * and whether an upload follows a successful info save.
	 */
	private String avatarPath;
	private MyHandler myHandler;

	/**
	 * Filled from R.array.countrys in resource order. The popup adapter receives this same list,
	 * so a clicked row's position indexes straight into it.
	 */
	private List<String> countryList;

	// 构造静态handler
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity mActivity) {
			mActivityReference = new WeakReference<Activity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				UserUpdateActivity mActivity = (UserUpdateActivity) mActivityReference.get();
				if (mActivity == null) {
					return;
				}
				super.handleMessage(msg);
				switch (msg.what) {
				case MessageType.REQUIRE_DATA_FINISHED:
					// arg1 matches the DataType this screen sends: MODIFY_USERINFO is the profile-info reply
					// and UPLOAD_AVATAR the avatar-upload reply. Index 0 of the result carries the errno string,
					// where "1" means success.
					if (msg.arg1 == DataType.MODIFY_USERINFO) {
						SparseArray<String> modifyInfoResult = (SparseArray<String>) msg.obj;
						String errno = modifyInfoResult.get(0);
						// Only a successful save goes on to the avatar upload, whose reply closes
						// the dialog; any other reply closes it here.
						if (!"1".equals(errno) && mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if ("1".equals(errno)) {
							mActivity.modifySuccess();
						} else if ("-95".equals(errno)) {
							T.longToast(mActivity, "Your account is temporarily unavailable. Please check your email address first.");
						} else if ("-141".equals(errno)) {
							T.shortToast(mContext, "Nickname has been used");
						} else if ("-142".equals(errno)) {
							T.shortToast(mContext, "Cell phone number has been used");
						} else {
							T.shortToast(mContext, mActivity.getResources().getString(R.string.server_is_busy));
						}
					} else if (msg.arg1 == DataType.UPLOAD_AVATAR) {
						SparseArray<String> uploadAvatarResult = (SparseArray<String>) msg.obj;
						String errno = uploadAvatarResult.get(0);
						// Any errno other than "1" does nothing here, so the screen stays open and
						// the CLOSE_DIALOG message for UPLOAD_AVATAR is what clears the dialog.
						if ("1".equals(errno)) {
							// In the upload reply, index 2 holds the new avatar URL.
							String avatar = uploadAvatarResult.get(2);
							mActivity.modifyAvatarSuccess(avatar);
						}
					}
					break;
				case MessageType.SHOW_DIALOG:
					// Only the info request shows the dialog. Because the upload starts only after
					// the info reply, the same dialog is still up through the upload.
					if (msg.arg1 == DataType.MODIFY_USERINFO) {
						if (mProgressDialog != null) {
							mProgressDialog.setMessage(mActivity.getResources().getString(R.string.getting_data));
							mProgressDialog.show();
						}
					}
					break;
				case MessageType.CLOSE_DIALOG:
					// After the info request, the dialog stays up while an avatar path is set,
					// because modifySuccess then starts the avatar upload and the arg1 UPLOAD_AVATAR reply
					// dismisses it (a refused save closed it already).
					if (msg.arg1 == DataType.MODIFY_USERINFO) {
						if (!Validator.isEffective(mActivity.avatarPath)) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					} else if (msg.arg1 == DataType.UPLOAD_AVATAR) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				MyLogger.e(TAG, "handleMessage Exception!");
			}

		}
	}

	private ImageView ivBack;
	private CircleImageView civAvatar;
	private TextView tvName;
	private TextView tvRegisterTime;
	private TextView tvLiveCity;
	private EditText etNickname;
	private EditText etEmail;
	private EditText etPhone;
	private CircleImageView civUpdatePhoto;
	private Button bnSelectPhoto;
	private CheckBox cbMale;
	private CheckBox cbFemale;
	private LinearLayout llAddress;
	private TextView tvAddress;
	private Button bnEdit;

	/**
	 * Read from the intent extra "userifno" and null if that extra is absent. The edit button
	 * creates an empty one before filling it.
	 */
	private UserInfo userInfo;

	// GA
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_activity);
		// 初始化
		init();
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy of another copy of this screen may have cleared the static context.
		mContext = this;

		// UMeng
		MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_user_update));
		MobclickAgent.onResume(this);

		// GA
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
		mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_user_update));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// UMeng
		MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_user_update));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static context and dialog are this screen's only while it is the newest one.
		if (mContext == this) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mContext = null;
			mProgressDialog = null;
		}
	}

	/**
	 * 初始化参数
	 */
	private void init() {
		// hashCode is per object, so two open copies of this screen build different MapKeys.
		key += hashCode();
		mActivity = this;
		mContext = this;

		userInfo = (UserInfo) getIntent().getSerializableExtra("userifno");

		myHandler = new MyHandler(mActivity);
		// One dialog per creation. A newer instance replaces the static reference.
		mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);

		String[] countryArr = this.getResources().getStringArray(R.array.countrys);
		countryList = new ArrayList<String>();
		Collections.addAll(countryList, countryArr);
	}

	/**
	 * 查id
	 */
	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		civAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.tv_username);
		tvRegisterTime = (TextView) findViewById(R.id.tv_register_time);
		tvLiveCity = (TextView) findViewById(R.id.tv_live_city);

		etNickname = (EditText) findViewById(R.id.et_nickname);
		etEmail = (EditText) findViewById(R.id.et_email);
		// 不允许邮箱可修改
		etEmail.setEnabled(false);
		etPhone = (EditText) findViewById(R.id.et_phone);
		civUpdatePhoto = (CircleImageView) findViewById(R.id.iv_update_avatar);
		bnSelectPhoto = (Button) findViewById(R.id.bn_select_photo);
		cbMale = (CheckBox) findViewById(R.id.cb_male);
		cbFemale = (CheckBox) findViewById(R.id.cb_female);
		llAddress = (LinearLayout) findViewById(R.id.ll_address);
		tvAddress = (TextView) findViewById(R.id.et_address);
		bnEdit = (Button) findViewById(R.id.bn_edit);

		// 设置默认值
		if (userInfo != null) {
			String registerTime = userInfo.getCreateTime();
			if (Validator.isEffective(registerTime)) {
				// A createTime that cannot be formatted is ignored, leaving whatever the layout
				// shows.
				try {
					tvRegisterTime.setText("Member Since  " + HardWare.timeStamp2Date(registerTime, "dd/MM/yyyy"));
				} catch (Exception e) {
				}
			}

			String liveCity = userInfo.getCountry();
			if (Validator.isEffective(liveCity)) {
				tvLiveCity.setText("Lines in " + liveCity);
			}

			String username = userInfo.getUsername();
			if (Validator.isEffective(username)) {
				tvName.setText(username);
			}

			// With no nickname stored, the username is offered as the starting nickname. The
			// cursor is placed at the end of the text in both cases.
			String nickName = userInfo.getNickname();
			if (Validator.isEffective(nickName)) {
				etNickname.setText(nickName);
				etNickname.setSelection(nickName.length());
			} else if (Validator.isEffective(username)) {
				etNickname.setText(username);
				etNickname.setSelection(username.length());
			}

			String email = userInfo.getEmail();
			if (Validator.isEffective(email)) {
				etEmail.setText(email);
			}

			String phone = userInfo.getMobile();
			if (Validator.isEffective(phone)) {
				etPhone.setText(phone);
				etPhone.setSelection(phone.length());
			}

			String avatarUrl = userInfo.getAvatar();
			if (Validator.isEffective(avatarUrl)) {
				// Both avatar views load the same URL with different placeholders. skipMemoryCache
				// makes Glide bypass its memory cache for these loads.
				Glide.with(mContext).load(avatarUrl).skipMemoryCache(true).dontAnimate().placeholder(R.drawable.default_select_avatar).into(civUpdatePhoto);
				Glide.with(mContext).load(avatarUrl).skipMemoryCache(true).dontAnimate().placeholder(R.drawable.default_avatar).into(civAvatar);
			}

			String gender = userInfo.getGender();
			// "1" is male and "2" is female, the same codes the edit button writes back. Any other
			// value leaves both boxes unchecked.
			if ("1".equals(gender)) {
				cbMale.setChecked(true);
			} else if ("2".equals(gender)) {
				cbFemale.setChecked(true);
			}

			String country = userInfo.getCountry();
			if (Validator.isEffective(country)) {
				tvAddress.setText(country);
			}
		}
	}

	/**
	 * listeners监听
	 */
	private void setListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bnSelectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent filePhotoIntent = new Intent();
				// Any app that can supply an image may answer. The result arrives in
				// onActivityResult under MODIFY_AVATAR_BY_IMAGE_REQUESTCODE.
				filePhotoIntent.setType("image/*");
				filePhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(filePhotoIntent, IntentForResultCode.MODIFY_AVATAR_BY_IMAGE_REQUESTCODE);
			}
		});

		// checkBox互斥
		cbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking a box clears the other, so both can end up unchecked, which the
				// edit button saves as gender "0".
				if (isChecked) {
					cbFemale.setChecked(false);
				}
			}
		});
		cbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbMale.setChecked(false);
				}
			}
		});

		bnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (userInfo == null) {
					userInfo = new UserInfo();
				}
				String nickname = etNickname.getText().toString().trim();
				String email = etEmail.getText().toString().trim();
				String phone = etPhone.getText().toString().trim();
				String country = tvAddress.getText().toString().trim();

				// The first failing check shows its toast and stops there. Email is not checked
				// because the field is disabled.
				if (!Validator.isEffective(nickname)) {
					T.longToast(mContext, getResources().getString(R.string.username_can_not_null));
				} else if (!Validator.isUsernameLength(nickname)) {
					T.longToast(mContext, getResources().getString(R.string.username_can_not_length));
				} else if (!Validator.isEffective(phone)) {
					T.shortToast(mContext, getResources().getString(R.string.phone_can_not_null));
				} else if (!Validator.isMobilePhone(phone)) {
					T.shortToast(mContext, getResources().getString(R.string.phone_can_not_rule));
				} else if (!Validator.isEffective(country)) {
					T.shortToast(mContext, getResources().getString(R.string.country_can_not_null));
				} else {
					String gender = "0";
					if (cbMale.isChecked()) {
						gender = "1";
					} else if (cbFemale.isChecked()) {
						gender = "2";
					}
					// These values change the userInfo object in memory before the network check,
					// so they stay set even if no request is sent.
					userInfo.setNickname(nickname);
					userInfo.setMobile(phone);
					userInfo.setGender(gender);
					userInfo.setCountry(country);

					commitModifyInfo();
				}
			}
		});

		tvAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCountryDialog();
			}
		});

	}

	/**
	 * 国家弹窗
	 */
	private void showCountryDialog() {
		MyLogger.i(TAG, "showCountryDialog");
		// 1. 布局
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		MyListView listView = (MyListView) contentView.findViewById(R.id.lv);

		// 2. 数据
		MyListAdapter adapter = new MyListAdapter(mContext, HolderType.POPUPWINDOW_COMMON_ITEM,
				myHandler);
		adapter.setData(countryList);
		listView.setAdapter(adapter);

		// 3. 参数
		int screenW = HardWare.getScreenWidth(mContext);
		int screenH = HardWare.getScreenHeight(mContext);
		// The width is the screen width minus 60dp, computed as densityDpi*60/160 pixels. For
		// example, 1080px at 480dpi gives 1080 - 180 = 900.
		int popupWindowW = (int) (screenW - (HardWare.getDensityDpi(mContext) * 60 / 160.0));
		int popupWindowH = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The last argument makes the popup focusable, so it takes touches and key events away
		// from the screen below.
		PopupWindow popupWindow = new PopupWindow(contentView, popupWindowW, popupWindowH, true);
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch reach the popup's own views.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow)); // 点击外部区域 弹窗消失

		int xOff = (screenW - popupWindowW) / 2;
		// The popup drops down directly below the address row, aligned to its left edge.
		popupWindow.showAsDropDown(llAddress, 0, 0);

		// 4. 监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes countryList because the adapter was given that same list.
				String country = countryList.get(position);
				if (Validator.isEffective(country)) {
					tvAddress.setText(country);
				}
				popupWindow.dismiss();
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The avatar flow takes two steps: the image chosen in the picker is handed to
		// ClipPictureActivity, and only the clipped result sets avatarPath.
		case IntentForResultCode.MODIFY_AVATAR_BY_IMAGE_REQUESTCODE:
			if (data != null) {
				Uri uri;
				try {
					uri = data.getData();
					// If no file exists at the path resolved from the URI, the path is passed
					// through DataConverter.urlDecode and used whether or not that form exists.
					String picturePath = HardWare.getFilePathByUri(mContext, uri);
					if (!FileManager.isFileExist(picturePath)) {
						picturePath = DataConverter.urlDecode(picturePath);
					}

					Intent intent = new Intent(this, ClipPictureActivity.class);
					intent.putExtra("image_path", picturePath);
					// The picked image goes to the clip screen first; its reply uses request code
					// PHOTO_ZOOM_REQUESTCODE.
					this.startActivityForResult(intent, IntentForResultCode.PHOTO_ZOOM_REQUESTCODE);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			break;
		case IntentForResultCode.PHOTO_ZOOM_REQUESTCODE:
			// A canceled clip usually returns null data, which leaves the current avatar choice
			// unchanged.
			if (data != null) {
				try {
					setAvatarByIntent(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 显示裁剪后的图片
	 * 
	 * @param data
	 */
	private void setAvatarByIntent(Intent data) {
		// Logs the previous value, before the clip result replaces it.
		MyLogger.i(TAG, "setAvatarByIntent avatarPath:" + avatarPath);
		if (data != null) {
			// The clipped image's path becomes avatarPath (the picked one only goes to the clip
			// screen); whether avatarPath is set later decides if an upload follows the info update.
			avatarPath = data.getStringExtra("image_path");
			MyLogger.i(TAG, "avatarPath:" + avatarPath);
			Glide.with(mContext).load(avatarPath).skipMemoryCache(true).dontAnimate()
					.placeholder(R.drawable.default_select_avatar).into(civUpdatePhoto);
		}
	}

	/**
	 * Asks the platform crop action for a square 1:1 crop at 320x320, returning the data in the
	 * result. The reply shares PHOTO_ZOOM_REQUESTCODE, so it goes to setAvatarByIntent, which
	 * reads only the "image_path" extra.
	 */
	private void startPhotoZoom(Uri uri) {
		MyLogger.i(TAG, "startPhotoZoom uri: " + uri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例,这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IntentForResultCode.PHOTO_ZOOM_REQUESTCODE);
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar() {
		// Does nothing without an avatar path. Otherwise the request carries the file path and
		// this screen's handler for the reply.
		if (Validator.isEffective(avatarPath)) {
			ArrayMap<String, Object> param = new ArrayMap<String, Object>();
			param.put("DataType", DataType.UPLOAD_AVATAR);
			param.put("MapKey", key + DataType.UPLOAD_AVATAR);
			param.put("photopath", avatarPath);
			param.put("CallBackHandler", myHandler);
			MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
		}
	}

	/**
	 * 提交信息
	 */
	private void commitModifyInfo() {
		// With no network, only a toast is shown: no request is sent and no dialog opens.
		if (!HardWare.isNetworkAvailable(mContext)) {
			T.shortToast(mContext, getResources().getString(R.string.please_check_network));
		} else {
			ArrayMap<String, Object> param = new ArrayMap<String, Object>();
			param.put("DataType", DataType.MODIFY_USERINFO);
			param.put("MapKey", key + DataType.MODIFY_USERINFO);
			param.put("CallBackHandler", myHandler);
			param.put("userinfo", userInfo);
			// The has_avatar flag mirrors whether a clipped image is waiting, the same test
			// modifySuccess uses to decide whether to upload.
			if (Validator.isEffective(avatarPath)) {
				param.put("has_avatar", true);
			} else {
				param.put("has_avatar", false);
			}
			MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
		}
	}

	/**
	 * 提交用户信息成功
	 */
	private void modifySuccess() {
		MyLogger.i(TAG, "modifySuccess ");
		// With an avatar waiting, the screen stays open until the upload reply. Otherwise the save
		// is already complete, so the screen closes now.
		if (Validator.isEffective(avatarPath)) {
			uploadAvatar();
		} else {
			T.shortToast(mContext, "Update user information success");
			finish();
		}
	}

	/**
	 * 提交头像成功
	 * 
	 * @param avatar
	 */
	private void modifyAvatarSuccess(String avatar) {
		MyLogger.i(TAG, "avatar url:" + avatar);
		// Only the stored copy of the user gains the new URL. If no user is stored, nothing is
		// saved, but the toast and finish still happen.
		UserInfo user = MySharedPreferences.getInstance().getUserInfo(mContext);
		if (user != null) {
			user.setAvatar(avatar);
			MySharedPreferences.getInstance().setUserInfo(mContext, user);
		}

		T.shortToast(mContext, "Update user information success");
		finish();
	}

}
