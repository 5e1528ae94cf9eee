/*
 * Shows a list of around-me categories and opens a map screen for the tapped one. onCreate runs
 * init, which sets up the key, handler, progress dialog and adapter and requests page 1. The
 * request goes through the app-wide dispatcher, with myHandler as the callback. MyHandler shows
 * and dismisses the progress dialog. When REQUIRE_DATA_FINISHED arrives for DataType.AROUND_ME, it
 * passes the parsed AroundMeHome to getDataFinished, which fills the adapter and keeps home for
 * click lookups. The context and dialog are static, so every instance of this screen shares them.
 * onResume and onPause report page views to two analytics services.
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
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.MyListAdapter;
import com.torvibex.base.ui.MyListView;
import com.torvibex.bean.CatInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class AroundMeActivity extends FragmentActivity {
	private static final String TAG = "AroundMeActivity";
	/**
	 * Static, so shared by all instances. init and onResume set it, and onDestroy clears it only
	 * when it still points at the instance being destroyed.
	 */
	private static Context mContext;
	private Activity mActivity;
	/**
	 * Static so that the static MyHandler can reach it without holding the activity.
	 */
	private static ProgressDialog mProgressDialog;
	private MyHandler myHandler;
	/**
	 * Starts empty and gets this instance's hashCode appended in init. For example, a hashCode of
	 * 12345 gives "12345"; startGetData then appends DataType.AROUND_ME to form the MapKey.
	 */
	private String key = "";

	private ImageView ivBack;
	private MyListView lv;
	private MyListAdapter adapter;
	
	/**
	 * Null until the first successful reply, which is why the item click handler checks it before
	 * reading typeList.
	 */
	private AroundMeHome home;
	private Tracker mTracker;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aroundme_activity);
        
        // init must run first: it creates adapter, which findViews attaches to the list. The first
        // request also starts here, and its reply arrives later through myHandler.
        init();
        findViews();
        setListeners();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy of another copy of this screen may have cleared the static context.
		mContext = this;
		MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_around_me)); 
	    MobclickAgent.onResume(this);
	    
	    // 设置屏幕名称
        mTracker = ((MyApplication)getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_around_me));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_around_me));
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
		// Makes this instance's request key different from other instances of the same screen.
		key += this.hashCode();
		mActivity = this;
		mContext = this;
		// Created during onCreate on the UI thread, so the replies it handles can touch views
		// directly.
		myHandler = new MyHandler(mActivity);

		// Replaces the shared static dialog with one bound to this instance's context.
		mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
		
		adapter = new MyListAdapter(mContext, HolderType.AROUND_ME_ITEM, myHandler);
		
		// Only page 1 is requested; nothing shown here asks for later pages.
		startGetData(1);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		lv = (com.torvibex.base.ui.MyListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
	}
	
	private void setListeners() {
		// 返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AroundMeActivity.this.finish();
			}
		});
		
		// item的点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(null!=home){
            		// The list position indexes typeList directly. getDataFinished gave that same
            		// list to the adapter, so row order matches list order.
            		List<CatInfo> catInfos = home.getTypeList();
            		if(null!=catInfos){
            			CatInfo info  = catInfos.get(position);
                		if(null!=info){
                			gotoMapActivity(info);
                		}
            		}
            	}
			}
        });
	}
	
	/********************* message响应 *********************/
    // 请求数据
    private void startGetData(int page) {
        // DataType.AROUND_ME is matched by MyHandler, which reads that arg1 as the reply to this request.
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("DataType", DataType.AROUND_ME);
        // The map key combines the instance key with the data type, so replies can be matched to
        // this screen's request.
        param.put("MapKey", key + DataType.AROUND_ME);
        param.put("page", page);
        param.put("CallBackHandler", myHandler);
        // Returns at once; the reply comes back later as messages to the CallBackHandler.
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, param);
    }
	
	// 数据返回回来
	private void getDataFinished(AroundMeHome home) {
	    this.home = home;
	    List<CatInfo> catInfos = home.getTypeList();
	    adapter.setData(catInfos);
	    adapter.notifyDataSetChanged();
	}
	
	// 打开其他activity
	private void gotoMapActivity(CatInfo catInfo) {
		Intent intent = new Intent(mActivity, MyMapActivity.class);
		intent.putExtra("aroundme_id", catInfo.getId());
		intent.putExtra("aroundme_name", catInfo.getCatename());
		// The map screen is opened with only_map false, alongside the category id and name.
		intent.putExtra("only_map", false);
		startActivity(intent);
	}
	
	/**
	 * Static and holding only a weak reference, so pending messages do not keep a finished
	 * activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;
		
		MyHandler(Activity mActivity) {
			mActivityReference = new WeakReference<Activity>(mActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			try{
				// If the activity has been collected, the message is dropped without any action.
				final AroundMeActivity activity = (AroundMeActivity) mActivityReference.get();
				if(null!=activity){
	                super.handleMessage(msg);
	                @SuppressWarnings("unchecked")
	                SparseArray<Object> result = null;
	                switch (msg.what) {
	                // 开始进度条
	                case MessageType.SHOW_DIALOG:
	                    // The progress dialog is shown only when arg1 is this request's DataType.AROUND_ME.
	                    if (msg.arg1 == DataType.AROUND_ME && null != mProgressDialog) {
	                    	mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
	                    	mProgressDialog.show();
	                    }
	                    break;
	                // The dialog is dismissed for any arg1, not only for this screen's data type.
	                case MessageType.CLOSE_DIALOG:
	                    // 停止
	                    if (null != mProgressDialog) {
	                    	mProgressDialog.dismiss();
	                    }
	                    break;
	                case MessageType.REQUIRE_DATA_FINISHED:
	                    switch(msg.arg1){
	                    	case DataType.AROUND_ME:
	                    		// The reply holds the error code string at index 0 and the parsed
	                    		// AroundMeHome at index 2. An error code of "1" means success.
	                    		result = (SparseArray<Object>) msg.obj;
	                            String errno = (String) result.get(0);
	                            if ("1".equals(errno)) {
	                            	AroundMeHome home = (AroundMeHome) result.get(2);
	                                if (null != home) {
	                                	activity.getDataFinished(home);
	                                }
	                            } else {
	                                // Any other error code, including a missing one, shows the
	                                // busy toast and leaves the list unchanged.
	                                T.shortToast(activity, activity.getResources().getString(R.string.server_is_busy));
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
