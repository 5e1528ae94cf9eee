/*
 * Downloads an APK into MyConstant.apkPath while a horizontal progress dialog tracks it, then
 * opens the package installer. The static showUpdateDialog asks the user first. On Upgrade with
 * network available, it builds a parameter map with the keys "name" and "apkUrl" and starts the
 * instance flow. The instance showUpdateDialog shows the progress dialog and runs downloadApk in
 * an AsyncTask. The background loop and the dialog share progress and cancelUpdate. The loop posts
 * UPDATE_DIALOG, DOWNLOAD_FINISHED or DOWNLOAD_FAILED to mHandler, which updates the dialog on the
 * thread the manager was built on.
 */
package com.torvibex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.widget.ProgressBar;

import com.torvibex.R;
import com.torvibex.bean.VersionUpgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新软件下载管理器
 */
public class UpdateSoftManager {
	
	/* 更新Soft-Dialog */
	private static final int UPDATE_DIALOG = 1;
	/* 下载完成中 */
	private static final int DOWNLOAD_FINISHED = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_FAILED = 3;
	/* Soft下载进度的ProgressDialog */
	private ProgressDialog updateSoftDialog;
	/**
	 * Static, so it holds the most recent prompt built by the static showUpdateDialog across all
	 * instances.
	 */
	private static Dialog softDialog;
	/* 下载地址和文件名 */
	private ArrayMap<String, Object> mParam;
	/* context */
	private Context mContext;
	/* 是否取消下载 */
	private volatile boolean cancelUpdate = false;
	/* Tag and id */
	private static final String TAG = "UpdateSoftManager";
	private ProgressBar mProgressBar;
	/**
	 * A percent from 0 to 100, written by the download thread and read by mHandler on
	 * UPDATE_DIALOG.
	 */
	private int progress = 0;

	/**
	 * 更新软件下载管理器
	 * 
	 * @param mContext
	 *            context
	 * @param mParam
	 *            重要参数
	 */
	public UpdateSoftManager(Context mContext, ArrayMap<String, Object> mParam) {
		this.mContext = mContext;
		this.mParam = mParam;
	}

	/**
	 * 显示更新信息Dialog对话框
	 */
	public void showUpdateDialog() {
		updateSoftDialog = new ProgressDialog(mContext);
		updateSoftDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateSoftDialog.setTitle("Software online update");
		updateSoftDialog.setMessage("Downloading......");
		// The Cancel button and the back key both set cancelUpdate; the loop checks it before each
		// read and then stops without posting any message, leaving the partial file in place.
		updateSoftDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				});
		updateSoftDialog.setCanceledOnTouchOutside(false);
		// A maximum of 100 matches the percent scale stored in progress.
		updateSoftDialog.setMax(100);
		//点击后退取消
		updateSoftDialog.setCancelable(true);
		updateSoftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelUpdate = true;
			}
		});
		updateSoftDialog.show();
		 // The dialog is shown before the task starts, so the first progress message always finds
		 // updateSoftDialog set.
		 new DownloadAsyncTask().execute();
	}
	
	/* 下载SOFT线程 */
    class DownloadAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			downloadApk();
			return null;
		}

    }

	/**
	 * 下载Soft包线程
	 */
	private void downloadApk() {
		try {
			// Without mounted external storage nothing is downloaded and DOWNLOAD_FAILED is posted
			// at once.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				URL url = new URL((String) mParam.get("apkUrl"));
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.connect();
				// getContentLength returns -1 when the length is unknown; the length > 0 check
				// below then leaves progress at 0 while bytes still arrive.
				int length = con.getContentLength();
				InputStream is = con.getInputStream();
				File apkFile = new File(MyConstant.apkPath, (String) mParam.get("name"));
				// Any earlier file with the same name is removed before writing.
				if (apkFile.exists()) {
					apkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				while (!cancelUpdate) {
					int numRead = is.read(buf);
					// numRead is -1 at end of stream, so the max keeps count from dropping; for
					// example, 512 of 2048 bytes gives progress 25.
					count += Math.max(numRead, 0);
					if (length > 0) {
						progress = (int) (((float) count / length) * 100);
					}
					mHandler.sendEmptyMessage(UPDATE_DIALOG);
					// End of stream posts FINISHED after one last progress update and breaks
					// before write, so -1 is never passed as a length.
					if (numRead < 0) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISHED);
						break;
					}
					fos.write(buf, 0, numRead);
				}
				fos.close();
				is.close();
			} else {
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		} catch (Exception e) {
			MyLogger.e(TAG, "downloadApk-Exception!");
			mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
		}
	}

	/* Handler异步消息处理 */
	private Handler mHandler = new Handler() {
		// The Handler is created with the no-argument constructor, so messages are handled on the
		// looper of the thread that built this manager, where touching the dialog is allowed.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case UPDATE_DIALOG:
					updateSoftDialog.setProgress(progress);
					break;
				case DOWNLOAD_FINISHED:
					updateSoftDialog.dismiss();
					// The progress dialog is dismissed before the installer is started.
					installApk();
					break;
				case DOWNLOAD_FAILED:
					updateSoftDialog.dismiss();
					T.shortToast(mContext, "Download failed, please try again");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				MyLogger.e(TAG, "Handler-handlerMessage-Exception!");
			}
		}
	};

	/**
	 * 安装Apk包
	 */
	private void installApk() {
		File apkfile = new File(MyConstant.apkPath, (String) mParam.get("name"));
    	// Returns without any message if the file is missing.
    	if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}




	/**
	 * 是否更新
	 * */
	public static void showUpdateDialog(final Context mContext, final VersionUpgrade versionUpgrade) {
		// Entry point: a two-button prompt whose Upgrade choice creates a new manager and starts
		// its download.
		softDialog = new AlertDialog.Builder(mContext).setTitle("New Version Available!")
        .setMessage("A new version of the That's App is available. Would you like to upgrade?")
                .setPositiveButton("Upgrade",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            	if (dialog != null) {
	                                dialog.dismiss();
								}

								// With no network only a toast is shown, and the preference flags
								// stay unchanged.
								if (!HardWare.isNetworkAvailable(mContext)) {
									T.shortToast(mContext,mContext.getResources().getString(R.string.please_check_network));
								}else {
									MySharedPreferences.getInstance().setUpdateApk(mContext,false);
									ArrayMap<String, Object> apkParam = new ArrayMap<String, Object>();
									// The file name comes from the version, so version "2.1" gives
									// "thats2.1.apk"; installApk later rebuilds the same path from
									// this name.
									apkParam.put("name", "thats" + versionUpgrade.getVersion() + ".apk");
									apkParam.put("apkUrl", versionUpgrade.getDownUrl());

									new UpdateSoftManager(mContext, apkParam).showUpdateDialog();
								}
                            }
                        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							// "Not Now" clears both preference flags, while "Upgrade" clears only
							// setUpdateApk.
							MySharedPreferences.getInstance().setSetUpdate(mContext,false);
							MySharedPreferences.getInstance().setUpdateApk(mContext,false);

							dialog.dismiss();
						}
					}
		}).create();
		softDialog.show();

	}

}
