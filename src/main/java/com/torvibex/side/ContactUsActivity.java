/*
 * A contact form that collects name, email, subject, department and message and sends them as a
 * SUBMIT_CONTACTUS request through the app-wide dispatcher. The department is picked from a wheel
 * dialog over five fixed names, and submit maps the chosen name to a numeric id. MyHandler
 * receives the dialog show and close messages and the finished reply. On success it shows a toast
 * and closes the screen; on failure it shows a toast and keeps the form. The context and progress
 * dialog are static, so instances share them.
 */
package com.torvibex.side;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.torvibex.util.WheelDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends FragmentActivity {
	private static final String TAG = "ContactUsActivity";
	/**
	 * Static and shared by all instances; the last instance to run init owns it.
	 */
	private static Context mContext;
	private Activity mActivity;
	private static ProgressDialog mProgressDialog;
	private MyHandler myHandler;
	/**
	 * Gets this instance's hashCode appended in init and is sent as the MapKey unchanged.
	 */
	private String key = "";

	private RelativeLayout llTitlebar;
	private ImageView ivBack;
	private TextView tvTitle;
	private EditText etUsername;
	private EditText etEmail;
	private EditText etSubject;
	private EditText etDepartment;
	private ImageView ivDepartment;
	private EditText etMessage;
	private Button bnCancel;
	private Button bnSubmit;
	
	/**
	 * Defaults to 1 and is kept when the department text matches none of the five names. Because
	 * it is a field, a second submit with a cleared field reuses the earlier value: submitting
	 * "Editorial" sets 2, and a later submit with an empty field still sends 2.
	 */
	private int departmentId = 1;
	/**
	 * The list order is the order shown in the wheel dialog.
	 */
	private List<String> departmentList;
	
	private Tracker mTracker;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactus_activity);
        
        init();
        findViews();
        setListeners();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_contactus)); 
	    MobclickAgent.onResume(this);
	    
	    // 设置屏幕名称
        mTracker = ((MyApplication)getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_contactus));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_contactus));
	    MobclickAgent.onPause(this);
	}
	
	private void init() {
		key += this.hashCode();
		mActivity = this;
		mContext = this;
		getIntent();
		myHandler = new MyHandler(mActivity);

		mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
		
		departmentList = new ArrayList<String>();
		// These strings must match exactly the names compared in submit, or the department id
		// falls back to its current value.
		departmentList.add("Sales & Marketing");
		departmentList.add("Editorial");
		departmentList.add("Directory");
		departmentList.add("Events");
		departmentList.add("Technical Support");
	}

	private void findViews() {
		llTitlebar = (RelativeLayout) findViewById(R.id.ll_titlebar);
		ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etUsername = (EditText) findViewById(R.id.et_username);
        etEmail = (EditText) findViewById(R.id.et_email);
        etSubject = (EditText) findViewById(R.id.et_subject);
        etDepartment = (EditText) findViewById(R.id.et_department);
        ivDepartment = (ImageView) findViewById(R.id.iv_department);
        etMessage = (EditText) findViewById(R.id.et_message);
        bnCancel = (Button) findViewById(R.id.bn_cancel);
        // The submit button is the view with id bn_login in this layout.
        bnSubmit = (Button) findViewById(R.id.bn_login);
	}
	
	private void setListeners() {
		// 返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.finish();
			}
		});
		bnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.finish();
			}
		});
		bnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.submit();
			}
		});
		ivDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String departmentStr = etDepartment.getText().toString().trim();
				int defaultPosition = 0;
				if(Validator.isEffective(departmentStr)){
					// Text not found in the list makes indexOf return -1, which is passed on as
					// the default position. Empty text keeps the default of 0.
					defaultPosition = departmentList.indexOf(departmentStr);
				}
				
				WheelDialogUtil.showSingleDialog(mActivity, "", defaultPosition, departmentList, new WheelDialogUtil.OnSingleSelectedListener() {
					@Override
					public void onSingleSelectedListener(String options) {
						// The chosen text is one of the list strings, so submit's name-to-id
						// mapping matches it.
						etDepartment.setText(options);
					}
				});
			}
		});
	}
	
	// 提交
	private void submit(){
		// Fields are checked in order: name, then email, then message. The first empty one shows a
		// toast and returns without sending. Subject and department may be empty.
		String name = etUsername.getText().toString().trim();
		if (!Validator.isEffective(name)) {
			T.shortToast(mContext, mContext.getResources().getString(R.string.name_can_not_null));
			return;
		}
		
		String email = etEmail.getText().toString().trim();
		if (!Validator.isEffective(email)) {
			T.shortToast(mContext, mContext.getResources().getString(R.string.email_can_not_null));
			return;
		}
		
		String subject = etSubject.getText().toString().trim();
		
		String department = etDepartment.getText().toString().trim();
		// Names map to ids 1, 2, 3, 4 and 6; for example "Technical Support" sends 6.
		if("Sales & Marketing".equals(department)){
			departmentId = 1;
		}else if("Editorial".equals(department)){
			departmentId = 2;
		}else if("Directory".equals(department)){
			departmentId = 3;
		}else if("Events".equals(department)){
			departmentId = 4;
		}else if("Technical Support".equals(department)){
			departmentId = 6;
		}
		
		String message = etMessage.getText().toString().trim();
		if (!Validator.isEffective(message)) {
			T.shortToast(mContext, mContext.getResources().getString(R.string.message_can_not_empty));
			return;
		}

		ArrayMap<String, Object> param = new ArrayMap<String, Object>();
		
		param.put("MapKey", key);
		param.put("realname", name);
		param.put("email", email);
		param.put("subject", subject);
		// The id is sent as a string, for example "6".
		param.put("department_id", departmentId+"");
		param.put("message", message);
		// MyHandler matches the reply by arg1 DataType.SUBMIT_CONTACTUS.
		param.put("DataType", DataType.SUBMIT_CONTACTUS);
		param.put("CallBackHandler", myHandler);
		// Returns at once; the result comes back later as messages to myHandler.
		MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Static with a weak reference, so a reply arriving after the screen is gone does not keep it
	 * alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;
		
		MyHandler(Activity mActivity) {
			mActivityReference = new WeakReference<Activity>(mActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			try{
				// A collected activity makes the handler ignore the message.
				final ContactUsActivity activity = (ContactUsActivity) mActivityReference.get();
				if(null!=activity){
	                super.handleMessage(msg);
	                @SuppressWarnings("unchecked")
	                SparseArray<Object> result = null;
	                switch (msg.what) {
	                // 开始进度条
	                case MessageType.SHOW_DIALOG:
	                    // The progress dialog is shown only when it exists and arg1 is this request's DataType.SUBMIT_CONTACTUS.
	                    if (!(null != mProgressDialog && msg.arg1 == DataType.SUBMIT_CONTACTUS)) {
	                        break;
	                    }
	                    mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
	                    mProgressDialog.show();
	                    break;
	                case MessageType.CLOSE_DIALOG:
	                    // 停止
	                    if (null != mProgressDialog) {
	                    	mProgressDialog.dismiss();
	                    }
	                    break;
	                case MessageType.REQUIRE_DATA_FINISHED:
	                    switch(msg.arg1){
	                		case DataType.SUBMIT_CONTACTUS:
	                			result = (SparseArray<Object>) msg.obj;
	                            // Index 0 holds the error code string, and only "1" counts as
	                            // success.
	                            String errno = (String) result.get(0);
	                            if ("1".equals(errno)) {
	                                T.shortToast(mContext, "Successful operation");
	                                // On success the screen closes itself after the toast.
	                                activity.finish();
	                            } else {
	                                // On any other code the form stays open with its input, so the
	                                // user can submit again.
	                                T.longToast(mContext, "Operation failed");
	                            }
	                        break;
	                    }
	                    break;
	                }
				}

            }catch(Exception e){
            	MyLogger.e(TAG, "handleMessage Exception!");
            }
		}
	}
}
