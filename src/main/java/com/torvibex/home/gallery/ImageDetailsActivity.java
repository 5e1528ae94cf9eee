/*
 * Shows a swipeable, zoomable full-screen gallery of the photos passed in through the launching
 * Intent, with the caption, page counter and photo date drawn over them. onCreate runs init,
 * findViews and setListener in that order: init reads the extras that findViews needs to build the
 * pager and the first caption, and setListener needs the views that findViews looked up. The pager
 * adapter loads each image from a local file cache, or downloads it and caches it. onPageSelected
 * keeps imagePosition, which the share button reads, in step with the page on screen. Favouriting
 * goes out as a message to the application handler, and its reply comes back through MyHandler.
 */
package com.torvibex.home.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.Request;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.base.http.OKHttpClientManager;
import com.torvibex.base.ui.ZoomImageView;
import com.torvibex.constant.DataType;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.DataConverter;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MyShareActivity;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.UMShareUtil;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Of the page-change callbacks, only onPageSelected does any work; scroll progress and scroll
 * state are ignored.
 */
public class ImageDetailsActivity extends Activity implements OnPageChangeListener {
    private static final String TAG = "ImageDetailsActivity";

    /**
     * Passed as the CallBackHandler of the favourite request, and also handles dialog and
     * share-result messages.
     */
    private MyHandler mHandler;

    private ImageView ivBack, ivThumb;
    private ImageView ivCollection, ivTextSize, ivShare;
    private LinearLayout llControl;
    private ImageView ivTextSizeUp, ivTextSizeDown, ivTextDistanceUp, ivTextDistanceDown;
    private TextView tvTime, tvTitle, pageText;

    private ViewPager viewPager;
    private ProgressDialog mProgressDialog;
    private String giid, photoDate;
    private List<PhotoInfo> photoInfoList;
    private int imagePosition;
    private UMShareUtil umShareUtil;
    private UMImage shareUmImage;
    /**
     * key is built once in init from this instance's hashCode and prefixes the MapKey of each
     * request sent from here.
     */
    private String shareTitle, imageUrl, shareImagePath, twitterCallback, key;
    private Context mContext;
    private Activity mActivity;
    private Tracker mTracker;
    public ImageDetailsActivity() {
        twitterCallback = "thats://imagedetailsactivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_details);
        init();
        findViews();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so each visit is counted as one page
        // view in Umeng. A Google Analytics screen view is sent on every resume as well.
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_image_detail));
        MobclickAgent.onResume(this);
        mTracker =  ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_image_detail));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_image_detail));
        MobclickAgent.onPause(this);
    }

    private void init() {
        mContext = this;
        mActivity = this;
        // A per-instance string, so request keys made from it differ between two open copies of
        // this screen unless their hash codes happen to be equal.
        key = hashCode() + "";
        mHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);
        Intent intent = getIntent();
        imagePosition = intent.getIntExtra("image_position", 0);
        giid = intent.getStringExtra("giid");
        photoDate = intent.getStringExtra("photo_date");
        // Unchecked cast of the serialized extra; the result is null when the extra is missing,
        // and findViews then shows an empty pager with no counter or title.
        photoInfoList = (List<PhotoInfo>) intent.getSerializableExtra("photoinfo_list");
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        ivTextSize = (ImageView) findViewById(R.id.iv_textsize);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        llControl = (LinearLayout) findViewById(R.id.ll_control);
        ivTextSizeUp = (ImageView) findViewById(R.id.iv_text_up);
        ivTextSizeDown = (ImageView) findViewById(R.id.iv_text_down);
        ivTextDistanceUp = (ImageView) findViewById(R.id.iv_distance_up);
        ivTextDistanceDown = (ImageView) findViewById(R.id.iv_distance_down);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        pageText = (TextView) findViewById(R.id.page_text);
        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        adapter.setData(photoInfoList);
        // The adapter must be set before setCurrentItem, because the pager can only move to a
        // position the adapter reports through getCount.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        if (photoInfoList != null) {
            // The counter is one-based, so for example imagePosition 0 in a list of 5 photos reads
            // "1 of 5".
            pageText.setText((imagePosition + 1) + " of " + photoInfoList.size());
            PhotoInfo photoInfo = photoInfoList.get(imagePosition);
            if (photoInfo != null) {
                // The date line is filled only when photoDate passes Validator.isEffective;
                // otherwise tv_time keeps whatever text the layout gives it.
                if (Validator.isEffective(photoDate)) {
                    tvTime.setText("Photo date: " + photoDate);
                }
                String title = photoInfo.getTitle();
                // Concatenating with an empty string turns a null title into the text "null"
                // rather than passing null to setText.
                tvTitle.setText("" + title);
            }
        }
    }

    private void setListener() {
        ivBack.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ImageDetailsActivity.this.finish();
            }
        });
        ivThumb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ImageDetailsActivity.this.finish();
            }
        });
        ivCollection.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Favouriting needs a logged-in user; otherwise the login screen is opened and no
                // request is sent.
                if (!MyConfig.isLogined(mContext)) {
                    HardWare.gotoLogin(mActivity);
                } else {
                    collectionGallery();
                }
            }
        });
        ivTextSize.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Toggles the panel holding the four text-size and line-spacing buttons.
                if (llControl.getVisibility() == View.GONE) {
                    llControl.setVisibility(View.VISIBLE);
                } else {
                    llControl.setVisibility(View.GONE);
                }
            }
        });
        ivShare.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyShareActivity.class);
                intent.putExtra("share_type", MyShareActivity.ShareType.TEXT_IMAGE);
                // Shares the photo at imagePosition, which is the page on screen because
                // onPageSelected keeps that field updated.
                intent.putExtra("share_text", photoInfoList.get(imagePosition)
                        .getTitle());
                intent.putExtra("share_imageurl", photoInfoList.get(imagePosition)
                        .getImageUrl());
                startActivity(intent);
            }
        });
        ivTextSizeUp.setOnClickListener(new OnClickListener() {

            // getTextSize returns pixels, so the new size is set in COLLAPSE_UNIT_PX units to keep
            // the 2-pixel step exact instead of having it rescaled as sp.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                float timeSize = tvTime.getTextSize();
                float titleSize = tvTitle.getTextSize();
                float pageTextSize = pageText.getTextSize();
                MyLogger.i(TAG, "titleSize:" + titleSize);
                // The cap is checked before the step, so each view grows in 2-pixel steps until it
                // reaches 48 or more. For example, 46 becomes 48 and then stops, while 47 becomes
                // 49.
                if (timeSize < 48) {
                    tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize + 2);
                }
                if (titleSize < 48) {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize + 2);
                }
                if (pageTextSize < 48) {
                    pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageTextSize + 2);
                }
            }
        });
        ivTextSizeDown.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                float timeSize = tvTime.getTextSize();
                float titleSize = tvTitle.getTextSize();
                float pageTextSize = pageText.getTextSize();
                // The floor is checked before the step, so for example a size of 27 drops to 25
                // and then stops, and 26 never shrinks.
                if (timeSize > 26) {
                    tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize - 2);
                }
                if (titleSize > 26) {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize - 2);
                }
                if (pageTextSize > 26) {
                    pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageTextSize - 2);
                }
            }
        });
        ivTextDistanceUp.setOnClickListener(new OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                float k = 0;
                float j = 0;
                // The extra spacing is read back and passed through unchanged, so only the
                // multiplier moves. getLineSpacingExtra and getLineSpacingMultiplier need API 16,
                // which is why the annotation is there.
                k = tvTitle.getLineSpacingExtra();
                j = tvTitle.getLineSpacingMultiplier();
                // The multiplier rises in 0.1 steps while it is below 2, for example 1.0, then
                // 1.1, and so on. Only the title's spacing is changed.
                if (j < 2) {
                    MyLogger.i(TAG, "j:" + j);
                    j += 0.1F;
                    tvTitle.setLineSpacing(k, j);
                }
            }
        });
        ivTextDistanceDown.setOnClickListener(new OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                float k = 0;
                float j = 0;
                k = tvTitle.getLineSpacingExtra();
                j = tvTitle.getLineSpacingMultiplier();
                // The multiplier falls in 0.1 steps while it is above 0.8, so from 1.0 it reaches
                // about 0.8 after two taps and then stops.
                if (j > 0.8) {
                    MyLogger.i(TAG, "j:" + j);
                    j -= 0.1F;
                    tvTitle.setLineSpacing(k, j);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is handled here; every result just goes through to the superclass.
        switch (requestCode) {
            default:
                break;
        }

    }

    private void collectionGallery() {
        // The same add-favourite request as PhotoWallActivity's, for the gallery of the wall.
        if (Validator.isEffective(giid)) {
            // The request goes out as a parameter map. DataType tells the dispatcher what to
            // fetch, and MapKey is this instance's key joined with COLLECT.
            ArrayMap<String, Object> param = new ArrayMap<>();
            param.put("DataType", DataType.COLLECT);
            param.put("MapKey", key + DataType.COLLECT);
            param.put("target_id", giid);
            param.put("type_id", "4");
            // The reply is delivered to this handler as REQUIRE_DATA_FINISHED, with arg1 set to
            // DataType.COLLECT.
            param.put("CallBackHandler", mHandler);
            MessageDispatcher.sendMessage(MyApplication.getHandler(),
                    MessageType.REQUIRE_DATA, param);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        // keep the shared photo in step with the one on screen
        imagePosition = currentPage;
        // This assumes photoInfoList is non-null; pages exist only when the adapter got a list,
        // since getCount returns 0 otherwise.
        pageText.setText((currentPage + 1) + " of " + photoInfoList.size());
        PhotoInfo photoInfo = photoInfoList.get(currentPage);
        if (photoInfo != null) {
            String title = photoInfo.getTitle();
            tvTitle.setText("" + title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the list reference when the activity is destroyed.
        if (photoInfoList != null) {
            photoInfoList = null;
        }
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep a finished
     * activity in memory. Messages that arrive after the activity has been collected are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                ImageDetailsActivity mActivity = (ImageDetailsActivity) mActivityReference.get();
                if (mActivity != null) {
                    // Runs only while the activity is still reachable; otherwise the whole message
                    // is skipped.
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // add-favourite reply, as PhotoWallActivity takes it
                        case MessageType.REQUIRE_DATA_FINISHED:
                            if (msg.arg1 == DataType.COLLECT) {
                                SparseArray<Object> result = (SparseArray<Object>) msg.obj;
                                // The reply's SparseArray carries its status string at index 0,
                                // and only "1" counts as success.
                                if ("1".equals(result.get(0))) {
                                    T.shortToast(mActivity, "Collection success！");
                                    // Marking the button selected lets its state drawable show the
                                    // photo as favourited.
                                    mActivity.ivCollection.setSelected(true);
                                } else {
                                    T.shortToast(mActivity, "Collection failure！");
                                }
                            }
                            break;
                        // show progress dialog
                        case MessageType.SHOW_DIALOG:
                            if (mActivity.mProgressDialog != null) {
                                mActivity.mProgressDialog
                                        .setMessage(mActivity.getResources().getString(
                                                R.string.getting_data));
                                mActivity.mProgressDialog.show();
                            }
                            break;
                        // dismiss progress dialog
                        case MessageType.CLOSE_DIALOG:
                            if (mActivity.mProgressDialog != null) {
                                mActivity.mProgressDialog.dismiss();
                            }
                            break;
                        // share result
                        case MessageType.SHARE_RESULT:
                            // msg.obj must be an Integer here; anything else throws
                            // ClassCastException, which the catch below logs. A code of 1 shows
                            // success. Otherwise the failure toast appears only when arg1 is 0.
                            int code = (Integer) msg.obj;
                            if (code == 1) {
                                T.shortToast(mActivity, mActivity.getResources().getString(
                                        R.string.share_success));
                            } else if (msg.arg1 == 0) {
                                T.shortToast(mActivity, mActivity.getResources().getString(
                                        R.string.share_fail));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception while handling a message, such as a wrong payload type, is logged
                // and dropped, so the handler keeps running.
                MyLogger.e(TAG, "handleMessage Exception!");
            }

        }
    }

    /**
     * An inner class, so it can use the activity's mContext and resources; it gets its list
     * through setData before being attached to the pager.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<PhotoInfo> photoInfos;

        public void setData(List<PhotoInfo> photoInfos) {
            this.photoInfos = photoInfos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and then added by hand, because PagerAdapter expects
            // instantiateItem to add the page to the container itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.zoom_image_layout, null);
            final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            final String url = photoInfos.get(position).getImageUrl();
            // Looks first for a copy already saved at the local path that HardWare.getImagePath
            // derives from the URL.
            Bitmap bitmap = BitmapFactory.decodeFile(HardWare.getImagePath(url));
            if (bitmap == null) {
                // On a cache miss, the download runs in the background while the placeholder below
                // is shown at once. On error nothing happens and the placeholder stays.
                OKHttpClientManager.downImgAsync(url,new OKHttpClientManager.ResultCallback<Object>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Replaces the placeholder and saves the bitmap to the same path that
                        // instantiateItem reads, so later visits load it from disk.
                        Bitmap bitmap = (Bitmap) response;
                        zoomImageView.setImageBitmap(bitmap);
                        // 保存图片
                        DataConverter.saveBitmap(bitmap, HardWare.getImagePath(url));
                    }
                });
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_default);
            }
            zoomImageView.setImageBitmap(bitmap);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return photoInfos != null ? photoInfos.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so a plain identity
            // check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The view is removed only from the pager; nothing else holds it, including its
            // bitmap.
            container.removeView(view);
        }
    }
}
