/*
 * Shows a share sheet anchored to the bottom of the screen, with one icon per platform, and sends
 * the content passed in through the launching Intent to the platform whose icon is tapped.
 * onCreate first reads the Intent extras into fields, sizes the window, and prepares the Facebook
 * dialog, the Twitter client and the progress dialog; only then does it wire each icon to share()
 * with a fixed entry of displaylist. share() hands Twitter, WhatsApp and Facebook to their own
 * helpers and builds a Umeng ShareAction for the other platforms. Twitter posts run on a worker
 * thread and report back through MyHandler. When no Twitter token is stored, the browser is opened
 * for authorization, and onNewIntent finishes the post when the callback URI comes back.
 */
package com.torvibex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WhatsAppShareContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class MyShareActivity extends FragmentActivity {
	private static final String TAG = "MyShareActivity";
	private String key;
	/**
	 * Holds the same object as activity; both are simply this instance, used where a Context or an
	 * Activity is expected.
	 */
	private Context mContext = this;
    private MyHandler myHandler;
    private String text;
    private String imageUrl;
    private String targetUrl;
    private Bitmap bitmap;
    private String filePath;
    private boolean useLogo;
    private Activity activity = this;
    /**
     * Static, but init replaces it on every onCreate. gotoTwitter shows it and MyHandler dismisses
     * it once a Twitter result arrives.
     */
    private static ProgressDialog mProgressDialog = null;
	private static Handler mHandler;
	/**
	 * getIntentData overwrites this, and falls back to ShareType.ONLY_TEXT when the extra is
	 * absent, so 0 is never seen after onCreate.
	 */
	private int shareType = 0;

    private Twitter twitter;
    /**
     * Passed as the OAuth callback in gotoTwitter and matched as a prefix in onNewIntent, so both
     * uses must keep the same value.
     */
    private String twitterCallback = "thats://shareactivity";
    private ImageView ivWeixin;
    private ImageView ivMoment;
    private ImageView ivFacebook;
    private ImageView ivTwitter;
    private ImageView ivSms;
    private ImageView ivWhatapp;
    private ImageView ivEmail;
    private ImageView ivWeibo;
    private TextView tvCancel;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /** 所有分享的平台 */
	private static final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER,
        SHARE_MEDIA.SMS, SHARE_MEDIA.WHATSAPP, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SINA
    };
	/**
	 * Fetched again on each onResume rather than once in onCreate.
	 */
	private Tracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshare);
		// init must run first because it fills the fields that the click handlers read. findViews
		// must come before setListeners, which dereferences the views.
		init();  //初始化数据
		findViews();
		setListeners();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume so that Umeng can pair the start and
		// end of the page.
		MobclickAgent.onPageEnd(getResources().getString(R.string.analyze_share));
		MobclickAgent.onPause(this);
	}
	private void findViews(){
		ivWeixin = (ImageView)findViewById(R.id.weixin);
		ivMoment = (ImageView)findViewById(R.id.moment);
		ivFacebook = (ImageView)findViewById(R.id.facebook);
		ivTwitter = (ImageView)findViewById(R.id.twitter);
		ivSms = (ImageView)findViewById(R.id.sms);
		ivWhatapp = (ImageView)findViewById(R.id.whatapp);
		ivEmail = (ImageView)findViewById(R.id.email);
		ivWeibo = (ImageView)findViewById(R.id.weibo);
		tvCancel = (TextView)findViewById(R.id.tv_cancel);
	}
	/**
	 * Each icon passes a hard-coded index into displaylist, so reordering that array changes which
	 * platform an icon opens. For example, index 3 is TWITTER, which share() routes to
	 * gotoTwitter.
	 */
	private void setListeners(){
		ivWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(displaylist[0]);
			}
		});
		ivMoment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(displaylist[1]);
			}
		});
		ivFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(displaylist[2]);
			}
		});
		ivTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(displaylist[3]);
			}
		});
		ivSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(displaylist[4]);
			}
		});
		ivWhatapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(displaylist[5]);
			}
		});
		ivEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(displaylist[6]);
			}
		});
		ivWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(displaylist[7]);
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without the exit animation that onKeyDown applies for the back key.
				finish();
			}
		});
	}
	@Override
    protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first display, so the slide-in animation is requested
		// each time.
		overridePendingTransition(R.anim.down_in, R.anim.alpha_out);
		MobclickAgent.onPageStart(getResources().getString(R.string.analyze_share)); //友盟的页面统计方法
		MobclickAgent.onResume(this);   //友盟应用统计
		
		// Assumes the application object is a MyApplication; any other Application subclass would
		// throw ClassCastException here.
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_share));
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
    
	/**
	 * Only the Umeng paths report through this listener, meaning the generic branch of share() and
	 * gotoWhatsApp. Twitter results go through MyHandler, and Facebook results are only logged.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		// 分享结果的回调接口

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.share_success),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			throwable.printStackTrace();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.share_fail),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.share_cancel),
					Toast.LENGTH_SHORT).show();
		}
	};

    /**
     * Any exception thrown while building or starting a share is printed and swallowed, so the
     * user gets no toast for it.
     */
    private void share(SHARE_MEDIA platform){
		try {

			if (platform == SHARE_MEDIA.TWITTER) {
				gotoTwitter();
			} else if (platform == SHARE_MEDIA.WHATSAPP) {
				gotoWhatsApp(platform);
			} else if (platform == SHARE_MEDIA.FACEBOOK) {
				gotoFacebook();
			} else {
				ShareAction shareAction = new ShareAction(activity)
						.setPlatform(platform).setCallback(umShareListener);
				// Text is attached only for WEIXIN, WEIXIN_CIRCLE and SINA, so SMS and EMAIL go
				// out without it. For both WeChat targets a TEXT_IMAGE share skips the text
				// entirely; for example, shareType 4 on WEIXIN sends media only.
				if (Validator.isEffective(text)) {
					MyLogger.i(TAG,"text:" + text);
					if (platform == SHARE_MEDIA.WEIXIN){
						if(shareType != ShareType.TEXT_IMAGE){
							shareAction.withText(text);//文字内容
						}
					}
					else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
						if(shareType != ShareType.TEXT_IMAGE){
							shareAction.withTitle(text);
							shareAction.withText(text);
						}
					} else if (platform == SHARE_MEDIA.SINA) {
						shareAction.withTitle(text);
						shareAction.withText(text);
					}
				}
				// At most one image is attached, in the priority order logo, imageUrl, bitmap,
				// filePath. When both imageUrl and filePath are set, only the network image is
				// used.
				if (useLogo) {
					UMImage umImage = new UMImage(activity,
							R.drawable.share_logo);
					shareAction.withMedia(umImage);
				} else if (Validator.isEffective(imageUrl)) {
					UMImage umImage = new UMImage(activity, imageUrl);// 网络图片
					shareAction.withMedia(umImage);
				} else if (bitmap != null) {
					UMImage umImage = new UMImage(activity, bitmap);// 本地图片
					shareAction.withMedia(umImage);
				} else if (Validator.isEffective(filePath)) {
					File file = new File(filePath);
					UMImage umImage = new UMImage(activity, file);
					shareAction.withMedia(umImage);
				}

				if (Validator.isEffective(targetUrl)) {
					shareAction.withTargetUrl(targetUrl);
				}
				shareAction.share();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the dialog can show link content, and inside that check only
	 * TEXT_ICON_TARGET and TEXT_IMAGE build anything, so other share types produce no dialog.
	 * Results reach only the logging callback registered in initFacebook.
	 */
	private void gotoFacebook() {
		 if (ShareDialog.canShow(ShareLinkContent.class)) {
			 if(shareType == ShareType.TEXT_ICON_TARGET){
		            ShareLinkContent.Builder build = new ShareLinkContent.Builder()
		                .setContentTitle(text);
		            // The preview image is optional; the link title always comes from text.
		            if(Validator.isEffective(imageUrl)){
		            	build.setImageUrl(Uri.parse(imageUrl));
		            }
		            build.setContentUrl(Uri.parse(targetUrl));
		            ShareLinkContent linkContent = build.build();
		            shareDialog.show(linkContent);  
			 }else if(shareType == ShareType.TEXT_IMAGE){
				 // Decodes the file at the path that HardWare.getImagePath derives from imageUrl,
				 // so that image must already exist on the device.
				 Bitmap image = BitmapFactory.decodeFile(
						 HardWare.getImagePath(imageUrl));
				SharePhoto photo = new SharePhoto.Builder()
				    .setBitmap(image)
				    .build();
				SharePhotoContent content = new SharePhotoContent.Builder()
				    .addPhoto(photo)
				    .build();
				shareDialog.show(content);
			 }
	        }
	}
	
	/**
	 * Text and target URL are both added when both pass Validator.isEffective; otherwise text
	 * alone is added when present. The image always comes from filePath, through a ShareContent
	 * set on the action.
	 */
	private void gotoWhatsApp(SHARE_MEDIA platform){
		MyLogger.i(TAG,"gotoWhatsApp");
		ShareAction shareAction = new ShareAction(activity)
		.setPlatform(platform).setCallback(umShareListener);
			if (Validator.isEffective(text) && Validator.isEffective(targetUrl)) {
				MyLogger.i(TAG,"text:" + text + "shareurl:" + targetUrl);
				shareAction.withText(text).withTargetUrl(targetUrl);
			} else if (Validator.isEffective(text)) {
				MyLogger.i(TAG,"text:" + text);
				shareAction.withText(text);// 文字内容
			}
			
			ShareContent shareContent = new ShareContent();
			new WhatsAppShareContent(shareContent);
			UMImage umImage = new UMImage(mContext, filePath);
			shareContent.mMedia = umImage;
			shareAction.setShareContent(shareContent);			
			shareAction.share();
	}

	/**
	 * twitter4j calls block on the network, and Android forbids network work on the main thread,
	 * so the whole exchange runs on a new thread. UI work inside it is posted back with
	 * runOnUiThread.
	 */
	private void gotoTwitter() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = MySharedPreferences.getInstance()
							.getAccessToken(activity);
					if (accessToken != null) {
						// The dialog is a View-backed UI object, so it is shown from the main
						// thread; it appears only when a token already exists.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.setMessage("Is sharing...");
									mProgressDialog.show();
								}
							}
						});
						MyLogger.i(TAG,"accessToken != null");
						twitter.setOAuthAccessToken(accessToken);
						StatusUpdate statusUpdate = null;
						// Builds the status text from whichever of text and targetUrl are set,
						// joining them with one space. For example, text "Hi" and targetUrl "u"
						// give "Hi u".
						if (Validator.isEffective(text)
								&& Validator.isEffective(targetUrl)) {
							statusUpdate = new StatusUpdate(text + " "
									+ targetUrl);
						} else if (Validator.isEffective(text)) {
							statusUpdate = new StatusUpdate(text);
						} else if (Validator.isEffective(targetUrl)) {
							statusUpdate = new StatusUpdate(targetUrl);
						} else {
							statusUpdate = new StatusUpdate(null);
						}

						// A local file is attached whenever filePath is set, before the branches
						// below, which may also supply media from a stream.
						if (Validator.isEffective(filePath)) {
							File file = new File(filePath);
							statusUpdate.setMedia(file);
						}

						// Replaces the bitmap field with the logo, then re-encodes it as JPEG at
						// quality 100 into an in-memory stream for upload.
						if (useLogo) {
							bitmap = BitmapFactory.decodeResource(
									activity.getResources(),
									R.drawable.share_logo);

							/*
							 * 转换为 ByteArrayInputStream
							 */
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos);
							InputStream sbs = new ByteArrayInputStream(
									baos.toByteArray());
							statusUpdate.setMedia(text, sbs);

						} else if (Validator.isEffective(imageUrl)) {
							/**
							 * 网络图片转化为 InputStream
							 */
							URL url = new URL(imageUrl);
							// Streams the remote image straight from the connection into the
							// upload instead of saving it first.
							HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
							statusUpdate.setMedia(text,
									connection.getInputStream());
						} else if (bitmap != null) {
							/*
							 * 转换为 ByteArrayInputStream
							 */
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos);
							InputStream sbs = new ByteArrayInputStream(
									baos.toByteArray());
							statusUpdate.setMedia(text, sbs);
						}

						MyLogger.i(TAG,"statusUpdate : " + statusUpdate.toString());
						// Blocks until the post completes. A returned status with a user counts as
						// success and is reported as 1; a status without one is reported as 0.
						Status resultStatus = twitter.updateStatus(statusUpdate);
						User user = resultStatus.getUser();
						if (user != null) {
							MessageDispatcher.sendMessage(myHandler,
									MessageType.SHARE_RESULT,
									1);
						} else {
							MessageDispatcher.sendMessage(myHandler,
									MessageType.SHARE_RESULT,
									0);
						}
					} else {
						// With no stored token, the code fetches a request token and opens the
						// authorization page in the browser. The post itself resumes in
						// onNewIntent once the browser returns through twitterCallback.
						MyLogger.i(TAG,"accessToken == null");
						RequestToken requestToken = twitter
								.getOAuthRequestToken(twitterCallback);

						MyLogger.i(TAG,"request token:" + requestToken.getToken()
								+ "url:" + requestToken.getAuthenticationURL());
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(requestToken.getAuthenticationURL())));
					}
				} catch (Exception e) {
					// Any failure, including network errors and a missing token response, is
					// reported to MyHandler as 0 so that the progress dialog is dismissed.
					e.printStackTrace();
					MessageDispatcher.sendMessage(myHandler, MessageType.SHARE_RESULT, 0);
				}
			}
		}).start();
	}
	
    /**
     * The back key closes the sheet with the reverse of the entry animation; other keys fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.down_out);

            consumed = true;
        }

        if(!consumed){
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }
    
    /**
     * Handles the Twitter callback URI when it is delivered to this running instance. The verifier
     * is exchanged for an access token, which is saved so later gotoTwitter calls skip
     * authorization, and the status is then posted. Here the status text combines text with
     * imageUrl, and no filePath media is attached.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        MyLogger.i(TAG,"onNewIntent");
        super.onNewIntent(intent);

        Uri uri = intent.getData();
        if(uri != null && uri.toString().startsWith(twitterCallback)){
            String verifier = uri.getQueryParameter("oauth_verifier");
            try {
                // Without a twitter client or a usable verifier, nothing is posted and no result
                // message is sent.
                if(twitter != null && Validator.isEffective(verifier)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs on the worker thread because both the token exchange and
                                // updateStatus make network calls.
                                AccessToken accessToken = twitter.getOAuthAccessToken(verifier);
                                MySharedPreferences.getInstance().saveAccessToken(mContext, accessToken);
                                StatusUpdate statusUpdate = null;
                                if(Validator.isEffective(text) && Validator.isEffective(imageUrl)){
                                    statusUpdate = new StatusUpdate(text + " " + imageUrl);
                                }else if (Validator.isEffective(text)) {
                                    statusUpdate = new StatusUpdate(text);
                                } else if(Validator.isEffective(imageUrl)){
                                    statusUpdate = new StatusUpdate(imageUrl);
                                } else {
                                    statusUpdate = new StatusUpdate(null);
                                }
                                
                                if(useLogo){
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.share_logo);
                                    
                                    /*
                                     * 转换为 ByteArrayInputStream
                                     */
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    InputStream sbs = new ByteArrayInputStream(baos.toByteArray()); 
                                    statusUpdate.setMedia(text, sbs);
                                    
                                }else if(Validator.isEffective(imageUrl)){
                                    /**
                                     * 网络图片转化为 InputStream
                                     */
                                    URL url = new URL(imageUrl);
                                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                                    statusUpdate.setMedia(text, connection.getInputStream());
                                    
                                }else if(bitmap != null){
                                    /*
                                     * 转换为 ByteArrayInputStream
                                     */
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    InputStream sbs = new ByteArrayInputStream(baos.toByteArray()); 
                                    statusUpdate.setMedia(text, sbs);
                                }
                                // Reports 1 or 0 through MyHandler in the same way as gotoTwitter.
                                Status resultStatus = twitter.updateStatus(statusUpdate);
                                User user = resultStatus.getUser();
                                if(user != null){
                                    MessageDispatcher.sendMessage(myHandler, MessageType.SHARE_RESULT, 1);
                                } else{
                                    MessageDispatcher.sendMessage(myHandler, MessageType.SHARE_RESULT, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MessageDispatcher.sendMessage(myHandler, MessageType.SHARE_RESULT, 0);
                            } 
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageDispatcher.sendMessage(myHandler, MessageType.SHARE_RESULT, 0);
            }
        }
    }
    
    /**
     * Stretches the window to the full display width and pins it to the bottom edge, so the
     * activity appears as a sheet over the previous screen.
     */
    private void initWindow(){
        //屏幕宽度
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int)(d.getWidth() * 1.0); //设置宽度为屏幕宽度
        lp.gravity=Gravity.BOTTOM;
        this.getWindow().setAttributes(lp);
    }
    
    /**
     * Runs initWindow and initFacebook first, then getIntentData, which fills the fields later
     * read by share(). The Twitter client and the progress dialog are created last, once per
     * onCreate.
     */
    private void init(){
        initWindow();
        initFacebook();
		key = "" + hashCode();
		getIntentData();
		myHandler = new MyHandler(activity);
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
    }
    
    private void initFacebook(){
    	// The SDK is initialized before the ShareDialog is created, because the dialog depends on
    	// it.
    	FacebookSdk.sdkInitialize(getApplicationContext());
    	callbackManager = CallbackManager.Factory.create();
    	shareDialog = new ShareDialog(this);
    	// All three outcomes are only logged, so a Facebook share shows the user no toast.
    	shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    	MyLogger.i(TAG,"onSuccess");
                    }

                    @Override
                    public void onCancel() {
                    	MyLogger.i(TAG,"onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                    	MyLogger.i(TAG,"onError");
                    }
                });
    }
	/**
	 * Missing string extras leave their fields null, a missing flag leaves useLogo false, and a
	 * missing type falls back to ONLY_TEXT.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		text = intent.getStringExtra("share_text");
		imageUrl = intent.getStringExtra("share_imageurl");
		bitmap = (Bitmap)intent.getParcelableExtra("share_bitmap");
		filePath = intent.getStringExtra("share_filepath");
		targetUrl = intent.getStringExtra("share_targeturl");
		useLogo = intent.getBooleanExtra("share_uselogo", false);
		shareType = intent.getIntExtra("share_type", ShareType.ONLY_TEXT);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so that a message still in the queue does not keep a finished
	 * activity alive. If the activity is already gone, the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity mActivity) {
			mActivityReference = new WeakReference<Activity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				final MyShareActivity activity = (MyShareActivity) mActivityReference
						.get();
				if (activity != null) {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageType.SHARE_RESULT: // Twitter 分享结果
						
						// Reads the result from msg.obj as an Integer, where 1 shows the success
						// toast.
						if ((Integer) msg.obj == 1) {
							T.shortToast(
									activity,
									activity.getResources().getString(
											R.string.share_success));
						}else if (msg.arg1 == 0) {
							T.shortToast(activity, activity.getResources()
									.getString(R.string.share_fail));
						}
						// Dismissed after every Twitter result message, whether the share
						// succeeded or failed.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
                // Any exception while handling a message, such as a failed cast, is logged and
                // dropped.
                MyLogger.e(TAG, "handleMessage Exception!");
			}
		}
	}
	/**
	 * Values passed as the "share_type" extra. In this class only TEXT_ICON_TARGET and TEXT_IMAGE
	 * change behaviour; the other two follow the default paths.
	 */
	public interface ShareType{
		int ONLY_TEXT=1;
		int TEXT_ICON_TARGET=2;
		int TEXT_TARGET=3;
		int TEXT_IMAGE=4;
	}
}
