/*
 * Runs a registration screen. It reads the username, email, phone and two password fields, checks
 * them in a fixed order, and on success passes a request map to the application-wide handler
 * through MessageDispatcher with REQUIRE_DATA. The map carries this screen's MyHandler as the
 * callback, so replies come back as SHOW_DIALOG, CLOSE_DIALOG and REQUIRE_DATA_FINISHED messages,
 * acted on mostly when arg1 equals USER_REGISTER. A result code of "1" hands the username back to
 * the caller and closes the screen; any other code shows a toast. The context and progress dialog
 * are static so the static nested handler can use them, and onResume and onDestroy keep them tied
 * to the newest instance.
 */
package com.torvibex.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.torvibex.constant.DataType;
import com.torvibex.constant.IntentForResultCode;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 注册类
 */

public class RegisterActivity extends FragmentActivity {

    /**
     * Read by MyHandler for every toast. It is set in init and onResume, and cleared in onDestroy
     * only if it still points to the instance being destroyed.
     */
    private static Context mContext;
    private static final String TAG = "RegisterActivity";
    private Activity mActivity;
    /**
     * Created in each instance's init, so a newer screen replaces an older screen's dialog. It is
     * shown on SHOW_DIALOG for USER_REGISTER and dismissed on CLOSE_DIALOG.
     */
    private static ProgressDialog mProgressDialog;

    // 接收消息的handler
    private MyHandler myHandler;
    // 标识handler消息的key
    private String key = "";
    /**
     * Filled from the trimmed inputs on each submit click, before validation runs, so these hold
     * the last attempt even when validation rejects it; registerSuccess returns username.
     */
    private static String password;
    private static String urid;
    private static String username;
    /**
     * Read back by MyHandler through the activity reference to build the success toast.
     */
    private String email;
    private String phone;

    private ImageView ivBack;

    private EditText etUsername;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etPassword;
    private EditText etRePassword;

    private TextView tvGoLogin;

    private Button bnSubmit;
    private Button bnCancel;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);

        // setContentView must come first because findViews looks views up in the inflated layout,
        // and setListeners uses the view fields that findViews fills.
        init();
        findViews();
        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;

        // 友盟分析
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_register));
        MobclickAgent.onResume(this);
        // 上传到Google Analytics
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        // Resolved through mContext, which was set to this activity just above, so the screen name
        // comes from this instance's resources.
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_register));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Uses the same string resource as onPageStart in onResume, so each page start is paired
        // with a matching end.
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_register));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static context and dialog are this screen's only while it is the newest one.
        if (mContext == this) {
            // The dialog is dismissed before the reference is nulled, so a dialog still on screen
            // does not outlive the activity that created it.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mContext = null;
            mProgressDialog = null;
        }
    }

    private void init() {
        // init runs once per instance, so the empty key becomes just the hash digits; for example,
        // hash code 1234567 gives "1234567". Two instances get different MapKey values unless
        // their hash codes are equal.
        key += this.hashCode(); // 给key赋值
        mActivity = this;
        mContext = this;
        myHandler = new MyHandler(mActivity);
        // The dialog is built here but shown only when a SHOW_DIALOG reply arrives.
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
    }

    private void findViews() {

        ivBack = (ImageView) findViewById(R.id.iv_back);

        etUsername = (EditText) findViewById(R.id.et_username);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etRePassword = (EditText) findViewById(R.id.et_repassword);
        tvGoLogin = (TextView) findViewById(R.id.tv_go_login);
        tvGoLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线

        bnSubmit = (Button) findViewById(R.id.bn_submit);
        bnCancel = (Button) findViewById(R.id.bn_cancel);

    }

    private void setListeners() {

        // The back icon, the go-to-login link and the cancel button all just finish, so the caller
        // receives no username result.
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvGoLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Inputs are trimmed before both checking and sending, so leading or trailing
                // spaces never reach the request.
                username = etUsername.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                phone = etPhone.getText().toString().trim();
                password = etPassword.getText().toString().trim();

                String rePassword = etRePassword.getText().toString().trim();

                // The checks run in this order and stop at the first failure, showing a single
                // toast; userRegister runs only after all ten pass. For example, an empty username
                // with a bad email shows only username_can_not_null.
                if (!Validator.isEffective(username)) {

                    T.longToast(mContext, getResources().getString(R.string.username_can_not_null));

                } else if (!Validator.isUsernameLength(username)) {

                    T.longToast(mContext, getResources().getString(R.string.username_can_not_length));

                } else if (!Validator.isEffective(email)) {

                    T.longToast(mContext, getResources().getString(R.string.email_can_not_null));

                } else if (!Validator.isEmail(email)) {

                    T.longToast(mContext, getResources().getString(R.string.email_can_not_rule));

                } else if (!Validator.isEffective(phone)) {

                    T.longToast(mContext, getResources().getString(R.string.phone_can_not_null));

                } else if (!Validator.isMobilePhone(phone)) {

                    T.longToast(mContext, getResources().getString(R.string.phone_can_not_rule));

                } else if (!Validator.isEffective(password)) {

                    T.longToast(mContext, getResources().getString(R.string.password_can_not_null));

                } else if (!Validator.isPasswLength(password)) {

                    T.longToast(mContext, getResources().getString(R.string.password_can_not_length));

                } else if (!Validator.isEffective(rePassword)) {

                    T.longToast(mContext, getResources().getString(R.string.repassword_can_not_null));

                } else if (!rePassword.equals(password)) {

                    // Both strings were trimmed above, so "abc " and "abc" count as equal.
                    T.longToast(mContext, getResources().getString(R.string.password_is_difference));

                } else {

                    userRegister();

                }

            }
        });

    }

    /**
     * 发送注册请求
     */
    private void userRegister() {

        // Returns before any request is built, so no dialog appears and no reply comes back when
        // the network is unavailable.
        if (!HardWare.isNetworkAvailable(mContext)) {
            T.shortToast(mContext, getResources().getString(R.string.please_check_network));
            return;
        }

        ArrayMap<String, Object> param;
        param = new ArrayMap<>();
        param.put("DataType", DataType.USER_REGISTER);
        // Built from this screen's key plus the DataType above.
        param.put("MapKey", key + DataType.USER_REGISTER);
        // Replies for this request are posted to this handler rather than to the application
        // handler.
        param.put("CallBackHandler", myHandler);
        param.put("username", username);
        param.put("email", email);
        param.put("mobile", phone);
        param.put("passwd", password);
        // Sending is asynchronous: the outcome reaches MyHandler later as messages, not as a
        // return value.
        MessageDispatcher.sendMessage(MyApplication.getHandler(),
                MessageType.REQUIRE_DATA, param);

    }

    /**
     * 注册成功，返回用户名并关闭页面
     */
    private void registerSuccess() {
        // Returns the registered username to the caller with REGISTER_RESULTCODE, then closes the
        // screen.
        Intent intent = new Intent();
        intent.putExtra("username", username);
        // The caller receives the username in the "username" extra, paired with
        // REGISTER_RESULTCODE.
        mActivity.setResult(IntentForResultCode.REGISTER_RESULTCODE, intent);
        mActivity.finish();
    }

    /**
     * 接收消息的handler
     */
    static class MyHandler extends Handler {

        /**
         * Held weakly so that a queued reply does not keep a closed screen reachable; once the
         * reference is cleared, handleMessage ignores every message.
         */
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                final RegisterActivity activity = (RegisterActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED:
                            // Acts only when arg1 is USER_REGISTER, the same value userRegister sends as
                            // DataType. Any other arg1 falls through to break.
                            if (msg.arg1 == DataType.USER_REGISTER) {
                                // The result is expected to be a SparseArray of strings whose key
                                // 0 holds the server's result code.
                                SparseArray<String> registerResult = (SparseArray) msg.obj;
                                String errno = registerResult.get(0);
                                // Only "1" counts as success and closes the screen. The listed
                                // negative codes and "0" each get a fixed message, and any other
                                // value, including a missing entry (null), gets register_fail.
                                if ("1".equals(errno)) {
                                    T.longToast(mContext, "We just sent a verification email to " + activity.email + ".\n Please click the link inside the email to activate your account.");
                                    activity.registerSuccess();
                                } else if ("0".equals(errno)) {
                                    T.longToast(mContext, "Invalid parameter");
                                } else if ("-101".equals(errno)) {
                                    T.longToast(mContext, "Two passwords are not consistent");
                                } else if ("-103".equals(errno)) {
                                    T.longToast(mContext, "User name has been registered");
                                } else if ("-104".equals(errno)) {
                                    T.longToast(mContext, "Mailbox account has been registered");
                                } else if ("-105".equals(errno)) {
                                    T.longToast(mContext, "Cell phone number has been registered");
                                } else {
                                    T.longToast(mContext, activity.getResources().getString(R.string.register_fail));
                                }
                            }

                            break;
                        // The dialog is shown only for USER_REGISTER replies, but CLOSE_DIALOG
                        // below dismisses it whatever arg1 holds.
                        case MessageType.SHOW_DIALOG:
                            if (msg.arg1 == DataType.USER_REGISTER) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.setMessage("Being registered...");
                                    mProgressDialog.show();
                                }
                            }
                            break;
                        case MessageType.CLOSE_DIALOG:
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a ClassCastException when obj is not a SparseArray, is
                // logged and the message is dropped, so the user sees no toast for it.
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }


}
