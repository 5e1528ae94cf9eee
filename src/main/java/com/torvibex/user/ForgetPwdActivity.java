/*
 * Lets the user ask for a password e-mail. The entered address is trimmed and checked, then sent
 * as a REQUIRE_DATA message to the application handler with this screen's MyHandler attached.
 * MyHandler receives the replies and the dialog commands: it shows the progress dialog for
 * FORGOT_PWD, toasts the result and closes the screen on success. The context and progress dialog
 * are static, so every open copy of this screen shares them. The context belongs to whichever copy
 * last ran init or onResume, and the dialog to the copy created last.
 */
package com.torvibex.user;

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
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ForgetPwdActivity extends FragmentActivity {
    private final static String TAG = "ForgetPwdActivity";

    /**
     * Static so the static MyHandler can reach it for toasts without holding the activity; init
     * and onResume both reassign it.
     */
    private static Context mContext;
    private Activity mActivity;
    /**
     * Filled in init with the decimal form of this instance's hashCode and used as the prefix of
     * the MapKey sent with the request.
     */
    private String key = "";

    /**
     * Shared with MyHandler through this static field; init replaces it with a new dialog for each
     * new instance, so an older copy loses its dialog.
     */
    private static ProgressDialog mProgressDialog;
    private Tracker mTracker;

    private Button bnSend, bnCancel;
    private EditText etMail;

    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd_activity);
        init();
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_forget_pwd)); //统计页面
        MobclickAgent.onResume(this);
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_forget_pwd));//统计页面
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_forget_pwd)); //统计页面
        MobclickAgent.onPause(this);
    }

    /**
     * Sets the fields that the click listeners and MyHandler read later; the Handler is built on
     * the calling main thread, so its messages are handled there.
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
        etMail = (EditText) findViewById(R.id.et_email);
        bnSend = (Button) findViewById(R.id.bn_send);
        bnCancel = (Button) findViewById(R.id.bn_cancel);
    }

    private void setListeners() {
        bnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so surrounding spaces are neither validated nor sent.
                String email = etMail.getText().toString().trim();
                if (!Validator.isEffective(email)) {
                    T.shortToast(mContext, mActivity.getResources().getString(R.string.email_can_not_empty));
                } else if (!Validator.isEmail(email)) {
                    T.shortToast(mContext, mActivity.getResources().getString(R.string.email_can_not_rule));
                } else {
                    submit(email);
                }
            }
        });
    }

    /**
     * Only queues the request and returns; the result, and any progress dialog, arrive later as
     * messages to myHandler.
     */
    private void submit(String email) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("MapKey", key + DataType.FORGOT_PWD); // 使用类的hashcode+DataType作为Key
        param.put("email", email);
        // Must match case DataType.FORGOT_PWD on msg.arg1 in MyHandler, or the reply is ignored.
        param.put("DataType", DataType.FORGOT_PWD);
        param.put("CallBackHandler", myHandler);// 传入Handler

        MessageDispatcher.sendMessage(MyApplication.getHandler(),
                MessageType.REQUIRE_DATA, param);
    }

    /**
     * Reached from MyHandler only on result code "1"; closing the screen is the whole success
     * action.
     */
    private void submitSuccess() {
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
     * Static, with only a weak reference to the activity, so queued messages don't keep a finished
     * screen in memory; once the activity is collected, each message is dropped unread.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A failed cast here or on msg.obj throws into the catch below, which only logs,
                // so a malformed reply is ignored without any toast.
                final ForgetPwdActivity activity = (ForgetPwdActivity) mActivityReference
                        .get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED: { //请求结果
                            switch (msg.arg1) {
                                case DataType.FORGOT_PWD: {//发送邮件
                                    SparseArray<String> sendMailResult = (SparseArray<String>) msg.obj;
                                    // Index 0 holds the result code as a string. For example
                                    // "-145" selects the not-found toast. Codes not listed give no
                                    // feedback and leave the screen open.
                                    String errno = sendMailResult.get(0);
                                    if ("1".equals(errno)) {
                                        T.longToast(mContext, "Send email success");
                                        activity.submitSuccess();
                                    } else if ("-145".equals(errno)) {
                                        T.longToast(mContext, "Email not exists");
                                    } else if ("-146".equals(errno)) {
                                        T.longToast(mContext, "User account exception");
                                    } else if ("-147".equals(errno)) {
                                        T.longToast(mContext, "Mail is not successful");
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case MessageType.SHOW_DIALOG: { //显示进度条
                            // The dialog is shown only for this screen's DataType, FORGOT_PWD.
                            if (mProgressDialog != null) {
                                switch (msg.arg1) {
                                    case DataType.FORGOT_PWD: {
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
                        // to FORGOT_PWD.
                        case MessageType.CLOSE_DIALOG: { //隐藏进度条
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // The exception itself is not passed to the logger, so only this fixed text
                // records the failure.
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }

    }

}
