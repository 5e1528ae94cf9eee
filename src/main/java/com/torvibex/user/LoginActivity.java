/*
 * Handles sign-in. The username is prefilled from shared preferences, and the entered credentials
 * are trimmed and validated. A USER_LOGIN REQUIRE_DATA message then goes to the application
 * handler, carrying this screen's MyHandler. MyHandler takes the reply, shows or hides the static
 * progress dialog, and either toasts the error for the returned code or calls loginSuccess, which
 * sets the logged-in flag, stores the username and closes the screen. Register opens for a result
 * that can fill the username field, while forgot-password replaces this screen.
 */
package com.torvibex.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.bean.UserInfo;
import com.torvibex.constant.DataType;
import com.torvibex.constant.IntentForResultCode;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class LoginActivity extends FragmentActivity {
    private final static String TAG = "LoginActivity";
    private final static String TITLE = "登录";

    /**
     * Static so the static MyHandler can toast without holding the activity; set in init and again
     * on each onResume.
     */
    private static Context mContext;
    private Activity mActivity;
    /**
     * Filled in init with the decimal form of this instance's hashCode; it is sent as the MapKey
     * on its own, with no DataType suffix.
     */
    private String key = "";
    /**
     * Copied from the keep-sign view's selected state on each login click and sent with the
     * request as is_keep_sign.
     */
    private boolean isKeepSign = false;

    /**
     * Shared through the static field; each new instance's init replaces it, and onDestroy clears
     * it only when this copy still owns the context.
     */
    private static ProgressDialog mProgressDialog;
    private Tracker mTracker;

    private ImageView ivBack, ivDelete;
    private TextView tvKeepSign, tvRegister, tvForgetPwd;
    private Button bnLogin, bnCancel;
    private EditText etPassword;
    private EditText etUsername;

    private MyHandler myHandler;
    /**
     * Preloaded from preferences in findViews, overwritten from the field on each login click, and
     * saved back by loginSuccess.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        init();
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_login)); //统计页面
        MobclickAgent.onResume(this);
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_login));//统计页面
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_login)); //统计页面
        MobclickAgent.onPause(this);
    }

    /**
     * Sets the fields that findViews, the listeners and MyHandler read; the Handler is built on
     * the calling main thread, so replies are handled there.
     */
    private void init() {
        key += hashCode();
        mActivity = this;
        mContext = this;
        getIntent();
        myHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etUsername = (EditText) findViewById(R.id.et_username);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvKeepSign = (TextView) findViewById(R.id.tv_keep_sign);
        // The font is loaded once and shared by the three text views set below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.ttf");
        tvKeepSign.setTypeface(typeface);
        // Prefills only when the stored name passes isEffective; setSelection puts the cursor
        // after the last character, e.g. position 3 for "abc".
        username = MySharedPreferences.getInstance().getUsername(mContext);
        if (Validator.isEffective(username)) {
            etUsername.setText(username);
            etUsername.setSelection(username.length());
        }
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forgetpwd);
        tvForgetPwd.setTypeface(typeface);
        tvRegister.setTypeface(typeface);
        bnLogin = (Button) findViewById(R.id.bn_login);
        bnCancel = (Button) findViewById(R.id.bn_cancel);
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvKeepSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is the only store of the keep-signed-in choice until a
                // login click reads it.
                if (tvKeepSign.isSelected()) {
                    tvKeepSign.setSelected(false);
                } else {
                    tvKeepSign.setSelected(true);
                }
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUsername.setText("");
            }
        });

        bnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etUsername.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // The choice is saved to preferences before validation, so it is stored even when
                // userLogin rejects the input and sends nothing.
                isKeepSign = tvKeepSign.isSelected();
                MySharedPreferences.getInstance().setKeepSign(mContext,isKeepSign);
                userLogin();
            }
        });

        bnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                // The request code must match the case in onActivityResult.
                startActivityForResult(intent, IntentForResultCode.REGISTER_REQUESTCODE);
            }
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(intent);
                // Finishing here means leaving the forgot-password screen does not come back to
                // this login screen.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogger.i(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case IntentForResultCode.REGISTER_REQUESTCODE:
                // Only REGISTER_RESULTCODE with data fills the username. Any other result leaves the
                // field as it was.
                if (resultCode == IntentForResultCode.REGISTER_RESULTCODE&& data != null) {
                    // This local shadows the field; only the text box changes, and the field picks
                    // up the new name on the next login click.
                    String username = data.getStringExtra("username");
                    etUsername.setText(username);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so an empty username hides any password
     * problem; a request is queued only when all three pass, using the trimmed values from the
     * last click.
     */
    private void userLogin() {
        if (!Validator.isEffective(username)) {
            T.shortToast(mContext, getResources().getString(R.string.username_can_not_null));
        } else if (!Validator.isEffective(password)) {
            T.shortToast(mContext, getResources().getString(R.string.password_can_not_null));
        } else if (!Validator.isPasswLength(password)) {
            T.longToast(mContext, getResources().getString(R.string.password_can_not_length));
        } else {
            ArrayMap<String, Object> param = new ArrayMap<>();
            param.put("username", username);
            param.put("passwd", password);
            param.put("is_keep_sign", isKeepSign);
            param.put("MapKey", key);
            // Must match case DataType.USER_LOGIN on msg.arg1 in MyHandler.
            param.put("DataType", DataType.USER_LOGIN);
            param.put("CallBackHandler", myHandler);// 传入Handler

            // Only queues the request and returns; the reply and the dialog commands arrive later
            // as messages to myHandler.
            MessageDispatcher.sendMessage(MyApplication.getHandler(),
                    MessageType.REQUIRE_DATA, param);
        }
    }

    /**
     * userinfo is not used here. The logged-in flag is set and the username kept for the next
     * login screen's prefill.
     */
    private void loginSuccess(UserInfo userinfo) {
        MyConfig.setLogined(true);
        MySharedPreferences.getInstance().setUsername(mContext, username);
        mActivity.finish();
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
     * Static with only a weak reference to the activity, so pending messages don't keep a closed
     * screen in memory; after collection every message is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A failed cast here or on msg.obj lands in the catch below, which only logs, so
                // the user sees nothing.
                final LoginActivity activity = (LoginActivity) mActivityReference
                        .get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED: { //请求结果
                            switch (msg.arg1) {
                                case DataType.USER_LOGIN: {//用户登录
                                    // Index 0 holds the code as a string and index 2 the UserInfo.
                                    // A code "1" with no user does nothing. Codes not listed, such
                                    // as "-114", also show no toast.
                                    SparseArray<Object> loginResult = (SparseArray<Object>) msg.obj;
                                    String errno = (String) loginResult.get(0);
                                    if ("1".equals(errno)) {
                                        UserInfo userInfo = (UserInfo) loginResult.get(2);
                                        if (userInfo != null) {
                                            activity.loginSuccess(userInfo);
                                        }
                                    } else if ("-110".equals(errno)) {
                                        T.longToast(mContext, "Username not found");
                                    } else if ("-111".equals(errno)) {
                                        T.longToast(mContext, "Password error");
                                    } else if ("-112".equals(errno)) {
                                        T.longToast(mContext, "Account abnormal or frozen");
                                    } else if ("-113".equals(errno)) {
                                        T.longToast(mContext, "Account has not been verified, please login email validation");
                                    } else if ("0".equals(errno)) {
                                        T.longToast(mContext, activity.getResources().getString(R.string.login_fail));
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case MessageType.SHOW_DIALOG: { //显示进度条
                            if (mProgressDialog != null) {
                                switch (msg.arg1) {
                                    // The dialog is shown only for this screen's DataType, USER_LOGIN.
                                    case DataType.USER_LOGIN: {
                                        mProgressDialog.setMessage(activity.getResources()
                                                .getString(R.string.getting_data));
                                        mProgressDialog.show();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // Dismisses whatever arg1 carries, unlike SHOW_DIALOG, which reacts only
                        // to USER_LOGIN.
                        case MessageType.CLOSE_DIALOG: { //隐藏进度条
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // The exception itself is not logged, so a failed cast or null context leaves only
                // this fixed message.
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }

    }
}
