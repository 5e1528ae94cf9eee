/*
 * Runs a form screen where a user enters a venue's names, addresses, category, city, a date,
 * contact details, a description and an optional picture, then sends it all as one update-venue
 * request. On creation it asks the application handler for directory data. The reply lands in
 * MyHandler, which stores the category tree and region list that the cascading category pickers
 * and the city popup read later. Submitting checks four required fields, copies the form into a
 * VenueInfo and a UserInfo, and dispatches them. MyHandler then drives the shared progress dialog
 * and, on success, a second request that uploads the picked photo against the server's target id
 * before the screen closes.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.user.ClipPictureActivity;
import com.torvibex.adapter.HolderType;
import com.torvibex.adapter.TreeAdapter;
import com.torvibex.base.calendar.Day;
import com.torvibex.base.calendar.MyCalendarView;
import com.torvibex.base.ui.MyListView;
import com.torvibex.bean.Node;
import com.torvibex.bean.UserInfo;
import com.torvibex.bean.VenueInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.DataConverter;
import com.torvibex.util.FileManager;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyLogger;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.torvibex.util.WheelDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity holds all form state. Every network exchange goes out through MessageDispatcher to
 * the application handler and comes back as messages to this screen's MyHandler, which calls
 * private methods here.
 */
public class UpdateVenueActivity extends FragmentActivity {
    private static final String TAG = "UpdateVenueActivity";

    /**
     * Shared by all instances: init and onResume point it at the current screen, and onDestroy
     * clears it only while it still points at the screen being destroyed.
     */
    private static Context mContext;
    private Activity mActivity;
    /**
     * Static so the static MyHandler can reach it. Each new instance's init overwrites it, so the
     * handler always uses the newest screen's dialog, until that screen's onDestroy clears it.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Created in init on the main thread, so its messages are handled there. Every request passes
     * it as CallBackHandler, and both TreeAdapters receive it too.
     */
    private MyHandler myHandler;

    private ImageView ivBack;
    private EditText etEnName, etChName;
    private EditText etAddress, etChAddress;
    private LinearLayout llCategory, llCity, llHours;
    private LinearLayout llCategory1, llCategory2, llCategory3, llCategory4;

    private TextView tvCategoryTitle, etCategory1, etCategory2, etCategory3, etCategory4, etCity, etHours;
    private EditText etListingPhone;
    private EditText etEmail, etWebsite;
    private EditText etDescription;

    private ImageView ivImageOrPhoto;
    private Button bnSelectImage;

    private EditText etYourName, etYourEmail, etYourPhone;

    private Button bnSubmit, bnCancel;

    private UserInfo userInfo;
    /**
     * Local file path of the picked image, null until a pick is made. Once set, it stays for the
     * life of the screen and decides whether a photo upload follows a successful submit.
     */
    private String imagePath;

    /**
     * These are category levels one to four. categoryList1 comes from the directory reply. Each
     * deeper list is the child list of the node picked one level up, and it is reset whenever a
     * level above changes. So a non-null deeper list always belongs to the current parent choice.
     */
    private List<Node> categoryList1;
    private List<Node> categoryList2;
    private List<Node> categoryList3;
    private List<Node> categoryList4;

    /**
     * Region nodes for the city popup. They are set only when the directory reply carries four
     * entries.
     */
    private List<Node> regionList;

    private TreeAdapter adapterRegion;
    private TreeAdapter adapterCategory;

    /**
     * Both popups are built on first use and then reused, under the two init flags below.
     */
    private PopupWindow regionPopupWindow;
    private PopupWindow categoryPopupWindow;

    /**
     * Collects the form values on each submit. When a required field fails, copying stops partway,
     * so fields checked before it hold the values from that attempt.
     */
    private VenueInfo venueInfo;

    /**
     * Per-instance prefix for each request's MapKey. init appends the hash code, so a MapKey is
     * that decimal string followed by the DataType number.
     */
    private String key = "";

    /**
     * Set true only when a popup was built while its list was non-null. A popup opened before the
     * data arrived is therefore built again on the next tap.
     */
    private boolean isCategoryPopupInited = false;
    private boolean isRegionPopupInited = false;
    /**
     * 谷歌分析
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before findViews, so the directory request goes out before any view is bound.
        // Its reply only stores lists, so it does not need the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_venue_activity);
        init();
        findViews();
        setListeners();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onDestroy of another copy of this screen may have cleared the static context.
        mContext = this;
        // The page start here pairs with the page end in onPause, both under the same string
        // resource.
        MobclickAgent.onPageStart(mActivity.getResources().getString(R.string.analyze_upload_venue));
        MobclickAgent.onResume(this);
        mTracker = ((MyApplication)getApplication()).getDefaultTracker();
        mTracker.setScreenName(mContext.getResources().getString(R.string.analyze_upload_venue));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getResources().getString(R.string.analyze_upload_venue));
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
        // key starts empty, so after this it is just the hash code as text.
        key += hashCode();
        mActivity = this;
        mContext = this;
        getIntent();
        // One VenueInfo per screen; every submit fills this same object again.
        venueInfo = new VenueInfo();
        // This may be null when no user is stored. findViews then leaves the contact fields blank,
        // and submit creates a new UserInfo.
        userInfo = MyConfig.getUserInfo(mContext);
        myHandler = new MyHandler(mActivity);
        // Each new instance replaces the shared dialog with its own.
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mContext);
        // 5: region tree, 3: category tree
        adapterRegion = new TreeAdapter(mActivity, HolderType.DIRECTORY_REGION, myHandler);
        adapterCategory = new TreeAdapter(mActivity, HolderType.DIRECTORY_CATEGORY, myHandler);
        // The request goes out at once and the reply may come at any later point. Until it does,
        // tapping a category row does nothing and the city popup has no regions.
        startGetData();
    }

    /**
     * Binds the views and prefills the submitter fields. It must run after init, because it reads
     * userInfo.
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etEnName = (EditText) findViewById(R.id.et_en_name);
        etChName = (EditText) findViewById(R.id.et_ch_name);
        etAddress = (EditText) findViewById(R.id.et_address);
        etChAddress = (EditText) findViewById(R.id.et_ch_adress);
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
        etListingPhone = (EditText) findViewById(R.id.et_listing_phone);
        llHours = (LinearLayout) findViewById(R.id.ll_hours);
        etHours = (TextView) findViewById(R.id.et_hours);
        etEmail = (EditText) findViewById(R.id.et_email);
        etWebsite = (EditText) findViewById(R.id.et_website);
        etDescription = (EditText) findViewById(R.id.et_description);
        // The ImageSpan covers only index 0, so the first space shows as the paint icon and the
        // second space separates it from the word.
        SpannableString ss = new SpannableString("  Description");
        Drawable d = getResources().getDrawable(R.drawable.icon_paint);
        // A drawable drawn by an ImageSpan needs bounds set, or it draws at zero size. Here it
        // uses its own intrinsic size.
        d.setBounds(0, 0,d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        etDescription.setHint(ss);


        ivImageOrPhoto = (ImageView) findViewById(R.id.iv_photo);
        bnSelectImage = (Button) findViewById(R.id.bn_select_photo);
        etYourName = (EditText) findViewById(R.id.et_your_name);
        etYourEmail = (EditText) findViewById(R.id.et_your_email);
        etYourPhone = (EditText) findViewById(R.id.et_your_phone);
        bnSubmit = (Button) findViewById(R.id.bn_submit);
        bnCancel = (Button) findViewById(R.id.bn_cancel);

        // Prefills the submitter fields from the stored user. Any value Validator rejects leaves
        // its field blank.
        if (userInfo != null) {
            String name = userInfo.getUsername();
            if (Validator.isEffective(name)) {
                etYourName.setText(name);

            }
            String email = userInfo.getEmail();
            if (Validator.isEffective(email)) {
                etYourEmail.setText(email);
            }
            String phone = userInfo.getMobile();
            if (Validator.isEffective(phone)) {
                etYourPhone.setText(phone);
            }
        }
    }

    /**
     * Installs every click handler. The four category rows form a cascade: each level's choice
     * decides the list, the visibility and the text of the levels below it.
     */
    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        //显示目录，模式化处理
        llCategory1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the directory reply has filled categoryList1.
                if (categoryList1 != null) {
                    // Labels are collected in list order, so a label's index here equals its
                    // node's index in categoryList1.
                    final List<String> rootCategory = new ArrayList<String>();
                    for (int i = 0; i < categoryList1.size(); i++) {
                        rootCategory.add(categoryList1.get(i).getLabel());
                    }

                    // The wheel opens on the current choice when one is shown, otherwise on the
                    // first entry.
                    int defaultPos = 0;
                    if (Validator.isEffective(etCategory1.getText().toString().trim())) {
                        defaultPos = rootCategory.indexOf(etCategory1.getText().toString().trim());
                    }
                    WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new WheelDialogUtil.OnSingleSelectedListener() {
                        @Override
                        public void onSingleSelectedListener(String options) {
                            // The chosen text is mapped back through indexOf. With duplicate
                            // labels, the children of the first matching node are used.
                            int selectedPos = rootCategory.indexOf(options);
                            if (selectedPos >= 0) {
                                Node selectedNode = categoryList1.get(selectedPos);
                                if (selectedNode != null) {
                                    categoryList2 = selectedNode.getChildList();
                                    // With children, row two and the heading appear, and the
                                    // category block gets a padded, tinted frame. The padding
                                    // values are raw pixels. Levels three and four are cleared
                                    // because they belonged to the old parent.
                                    if (categoryList2 != null && categoryList2.size() > 0) {
                                        llCategory2.setVisibility(View.VISIBLE);
                                        tvCategoryTitle.setVisibility(View.VISIBLE);
                                        llCategory.setPadding(15, 15, 15, 20);
                                        llCategory.setBackgroundColor(mContext.getResources().getColor(R.color.color_2));
                                        categoryList3 = null;
                                        categoryList4 = null;
                                    } else {
                                        llCategory2.setVisibility(View.GONE);
                                        tvCategoryTitle.setVisibility(View.GONE);
                                        llCategory.setPadding(0, 0, 0, 0);
                                        llCategory.setBackgroundColor(mContext.getResources().getColor(R.color.bg_activity));
                                        categoryList2 = null;
                                        categoryList3 = null;
                                        categoryList4 = null;
                                    }
                                }
                            }
                            etCategory1.setText(options);

                            // All deeper texts are blanked and rows three and four hidden in
                            // either branch, since any earlier deeper choice no longer fits the
                            // new parent.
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
        // Same pattern one level down. The pick sets categoryList3 from the chosen node, shows row
        // three only if that node has children, and clears level four.
        llCategory2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryList2 != null) {
                    final List<String> rootCategory = new ArrayList<String>();
                    for (int i = 0; i < categoryList2.size(); i++) {
                        rootCategory.add(categoryList2.get(i).getLabel());
                    }

                    int defaultPos = 0;
                    if (Validator.isEffective(etCategory2.getText().toString().trim())) {
                        defaultPos = rootCategory.indexOf(etCategory2.getText().toString().trim());
                    }
                    WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new WheelDialogUtil.OnSingleSelectedListener() {
                        @Override
                        public void onSingleSelectedListener(String options) {
                            int selectedPos = rootCategory.indexOf(options);
                            if (selectedPos >= 0) {
                                Node selectedNode = categoryList2.get(selectedPos);
                                if (selectedNode != null) {
                                    categoryList3 = selectedNode.getChildList();
                                    if (categoryList3 != null && categoryList3.size() > 0) {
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

                            etCategory3.setText("");
                            etCategory4.setText("");

                            // Row four is hidden in either branch, because categoryList4 was just
                            // reset.
                            llCategory4.setVisibility(View.GONE);

                        }
                    });

                }
            }
        });
        // Level three controls only row four. Its own text is set and level four's text is
        // blanked.
        llCategory3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryList3 != null) {
                    final List<String> rootCategory = new ArrayList<String>();
                    for (int i = 0; i < categoryList3.size(); i++) {
                        rootCategory.add(categoryList3.get(i).getLabel());
                    }

                    int defaultPos = 0;
                    if (Validator.isEffective(etCategory3.getText().toString().trim())) {
                        defaultPos = rootCategory.indexOf(etCategory3.getText().toString().trim());
                    }
                    WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new WheelDialogUtil.OnSingleSelectedListener() {
                        @Override
                        public void onSingleSelectedListener(String options) {
                            int selectedPos = rootCategory.indexOf(options);
                            if (selectedPos >= 0) {
                                Node selectedNode = categoryList3.get(selectedPos);
                                if (selectedNode != null) {
                                    categoryList4 = selectedNode.getChildList();
                                    if (categoryList4 != null && categoryList4.size() > 0) {
                                        llCategory4.setVisibility(View.VISIBLE);
                                    } else {
                                        llCategory4.setVisibility(View.GONE);
                                        categoryList4 = null;
                                    }
                                }
                            }
                            etCategory3.setText(options);
                            etCategory4.setText("");
                        }
                    });

                }
            }
        });
        // Level four is the last. The pick only sets the text, and processCategoryId later maps
        // that text back to a node id.
        llCategory4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryList4 != null) {
                    final List<String> rootCategory = new ArrayList<String>();
                    for (int i = 0; i < categoryList4.size(); i++) {
                        rootCategory.add(categoryList4.get(i).getLabel());
                    }

                    int defaultPos = 0;
                    if (Validator.isEffective(etCategory4.getText().toString().trim())) {
                        defaultPos = rootCategory.indexOf(etCategory4.getText().toString().trim());
                    }
                    WheelDialogUtil.showSingleDialog(mActivity, "", defaultPos, rootCategory, new WheelDialogUtil.OnSingleSelectedListener() {
                        @Override
                        public void onSingleSelectedListener(String options) {
                            int selectedPos = rootCategory.indexOf(options);
                            if (selectedPos >= 0) {
                                Node selectedNode = categoryList4.get(selectedPos);
                            }
                            etCategory4.setText(options);
                        }
                    });

                }
            }
        });

        //选择城市
        llCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the region list. What it shows depends on whether the directory reply has
                // arrived.
                showCityPopupWindow();
            }
        });
        //添加图片file
        bnSelectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks any app that can return an image. The result comes back to onActivityResult
                // under request code 4.
                Intent filePhotoIntent = new Intent();
                filePhotoIntent.setType("image/*");
                filePhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(filePhotoIntent, 4);
            }
        });
        llHours.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a calendar popup. The chosen day is written into etHours as text, which
                // submit stores with setHours.
                showStartTimePopupWindow();
            }
        });

        //提交按钮
        bnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Four required fields are checked in this order: English name, Chinese name,
                // English address, Chinese address. The first empty one gets a toast and nothing
                // is sent, though the fields before it are already in venueInfo.
                String enName = etEnName.getText().toString().trim();
                if (!Validator.isEffective(enName)) {
                    T.shortToast(mContext, getResources().getString(R.string.english_name_can_not_empty));

                } else {
                    venueInfo.setEnName(enName);
                    String chName = etChName.getText().toString().trim();
                    if (!Validator.isEffective(chName)) {
                        T.shortToast(mContext, getResources().getString(R.string.chinese_name_can_not_empty));

                    } else {
                        venueInfo.setChName(chName);
                        String enAddress = etAddress.getText().toString().trim();
                        if (!Validator.isEffective(enAddress)) {
                            T.shortToast(mContext, getResources().getString(R.string.address_can_not_empty));

                        } else {
                            venueInfo.setEnAddress(enAddress);
                            String chAddress = etChAddress.getText().toString().trim();
                            if (!Validator.isEffective(chAddress)) {
                                T.shortToast(mContext, getResources().getString(R.string.chinese_address_can_not_empty));

                            } else {
                                venueInfo.setChAddress(chAddress);
                                // The category id is resolved only once all four required fields
                                // pass, and it comes from the deepest filled level.
                                processCategoryId(venueInfo);
                                etCategory1.getText().toString().trim();
                                etCity.getText().toString().trim();
                                // The optional fields are stored as typed, empty strings included.
                                String listingPhone = etListingPhone.getText().toString().trim();
                                venueInfo.setListingPhone(listingPhone);
                                String hours = etHours.getText().toString().trim();
                                venueInfo.setHours(hours);
                                String email = etEmail.getText().toString().trim();
                                venueInfo.setEmail(email);
                                String website = etWebsite.getText().toString().trim();
                                if (Validator.isEffective(website)) {
                                    if (!website.contains("http://") && !website.contains("https://")) {
                                        website = "http://" + website;
                                    }
                                }
                                venueInfo.setWebsite(website);
                                String description = etDescription.getText().toString().trim();
                                venueInfo.setDescription(description);

                                // This is null when no image was picked, and then no photo upload
                                // follows a successful submit.
                                venueInfo.setImagePath(imagePath);

                                // The submitter fields overwrite the user's values, even with
                                // empty strings.
                                if (userInfo == null) {
                                    userInfo = new UserInfo();
                                }
                                String yourName = etYourName.getText().toString().trim();
                                userInfo.setUsername(yourName);
                                String yourEmail = etYourEmail.getText().toString().trim();
                                userInfo.setEmail(yourEmail);
                                String yourPhone = etYourPhone.getText().toString().trim();
                                userInfo.setMobile(yourPhone);

                                commitUpdateVenue();
                            }
                        }

                    }
                }
            }
        });

        //取消按钮
        bnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Picks the deepest category row that has text and finds the node whose label equals that
     * text, then sets its id. Level four wins over three, three over two, and two over one. If the
     * label is not found or the list is null, categoryId keeps its old value, which may come from
     * processCategorySearch or an earlier submit.
     */
    private void processCategoryId(VenueInfo venueInfo) {
        if (Validator.isEffective(etCategory4.getText().toString().trim())) {
            if (categoryList4 != null) {
                for (int i = 0; i < categoryList4.size(); i++) {
                    String title = categoryList4.get(i).getLabel();
                    if (Validator.isEffective(title)) {
                        if (title.equals(etCategory4.getText().toString().trim())) {
                            Node node = categoryList4.get(i);
                            venueInfo.setCategoryId(node.getId());
                            break;
                        }
                    }
                }
            }
        } else if (Validator.isEffective(etCategory3.getText().toString().trim())) {
            if (categoryList3 != null) {
                for (int i = 0; i < categoryList3.size(); i++) {
                    String title = categoryList3.get(i).getLabel();
                    if (Validator.isEffective(title)) {
                        if (title.equals(etCategory3.getText().toString().trim())) {
                            Node node = categoryList3.get(i);
                            venueInfo.setCategoryId(node.getId());
                            break;
                        }
                    }
                }
            }
        } else if (Validator.isEffective(etCategory2.getText().toString().trim())) {
            if (categoryList2 != null) {
                for (int i = 0; i < categoryList2.size(); i++) {
                    String title = categoryList2.get(i).getLabel();
                    if (Validator.isEffective(title)) {
                        if (title.equals(etCategory2.getText().toString().trim())) {
                            Node node = categoryList2.get(i);
                            venueInfo.setCategoryId(node.getId());
                            break;
                        }
                    }
                }
            }
        } else if (Validator.isEffective(etCategory1.getText().toString().trim())) {
            if (categoryList1 != null) {
                for (int i = 0; i < categoryList1.size(); i++) {
                    String title = categoryList1.get(i).getLabel();
                    if (Validator.isEffective(title)) {
                        if (title.equals(etCategory1.getText().toString().trim())) {
                            Node node = categoryList1.get(i);
                            venueInfo.setCategoryId(node.getId());
                            break;
                        }
                    }
                }
            }
        }
        MyLogger.e(TAG, "categoryId :" + venueInfo.getCategoryId());
    }

    /**
     * 获取目录和城市列表
     */
    private void startGetData() {
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        // The reply arrives in MyHandler as arg1 UPLOAD_ITEM and fills categoryList1 and, when present,
        // regionList.
        param.put("DataType", DataType.UPLOAD_ITEM);
        // The cat_id value selects the directory data. MapKey pairs this instance's key with the
        // DataType.
        param.put("cat_id", "directory");
        param.put("MapKey", key + DataType.UPLOAD_ITEM);
        param.put("CallBackHandler", myHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(),
                MessageType.REQUIRE_DATA, param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4, the image picker, is handled, and any non-null data intent is used.
        switch (requestCode) {
            case 4:
                if (data != null) {
                    try {
                        Uri imageUri = data.getData();
                        // The URI is turned into a file path. If no file exists at that path, the
                        // path is URL-decoded (for example %20 becomes a space) and kept as it
                        // comes out.
                        imagePath = HardWare.getFilePathByUri(mContext, imageUri);
                        if (!FileManager.isFileExist(imagePath)) {
                            imagePath = DataConverter.urlDecode(imagePath);
                        }

                        // Decoded at 1024 px a side at most: a full-size camera photo can run out of memory.
                        Bitmap bitmap = ClipPictureActivity.loadBitmap(imagePath);
                        // imagePath is already set here. If loading or showing the bitmap throws,
                        // the path is still kept and still sent with the venue.
                        ivImageOrPhoto.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        MyLogger.e(TAG, "onActivityResult Exception!");
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the category popup on first use and reuses it. The list shows the level-one nodes
     * through the category TreeAdapter. Picks arrive in MyHandler as SELECT_CATEGORY with arg1
     * DIRECTORY_CATEGORY and go to processCategorySearch.
     */
    private void showCategorywithPopupWindow() {
        if (isCategoryPopupInited) {
            // 设置popWin的显示位置
            categoryPopupWindow.showAsDropDown(llCategory1, 0, 0);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.directory_category_popupwindow, null);
            final MyListView lvCategory = (MyListView) contentView
                    .findViewById(R.id.lv_category);
            lvCategory.setAdapter(adapterCategory);
            adapterCategory.setData(categoryList1);
            adapterCategory.notifyDataSetChanged();
            int width = HardWare.getScreenWidth(mContext);
            HardWare.getScreenHeight(mContext);
            // The width is the screen width minus the density value times 60/160. For a 1080 px
            // screen and a density value of 480, that is 1080 - 180 = 900 px.
            int pWidth = (int) (width - HardWare.getDensityDpi(mContext) * 60 / 160.0);
            double ratio = 8.0 / 8.0;

            // The ratio is 1, so the popup is square: 900 by 900 in that example.
            int pHeight = (int) (pWidth * ratio);
            categoryPopupWindow = new PopupWindow(contentView,
                    pWidth, pHeight, true);
            categoryPopupWindow.setTouchable(true);

            categoryPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            categoryPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow));
            categoryPopupWindow.showAsDropDown(llCategory1, 0, 0);

            // The popup counts as built only if data was present. One shown empty is built again
            // on the next call.
            isCategoryPopupInited = categoryList1 != null;
        }
    }

    private void showCityPopupWindow() {
        MyLogger.i(TAG, "showCityPopupWindow");
        // The popup is built once regionList has arrived and then reused. The adapter gets
        // regionList as it is at that opening; one opened before the list is built again next time.
        if (isRegionPopupInited) {
            // 设置popWin的显示位置
            regionPopupWindow.showAsDropDown(llCity, 0, 0);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.popupwindow_common, null);
            final MyListView listView = (MyListView) contentView
                    .findViewById(R.id.lv);

            // regionList is null until the DataType.UPLOAD_ITEM reply with four entries has arrived.
            adapterRegion.setData(regionList);
            listView.setAdapter(adapterRegion);
            int width = HardWare.getScreenWidth(mContext);
            HardWare.getScreenHeight(mContext);
            // Same margin as the category popup. With a ratio of 3/4, a 900 px wide popup is 675
            // px tall.
            int pWidth = (int) (width - HardWare.getDensityDpi(mContext) * 60 / 160.0);
            double ratio = 3.0 / 4.0;
            int pHeight = (int) (pWidth * ratio);
            regionPopupWindow = new PopupWindow(contentView,
                    pWidth, pHeight, true);
            regionPopupWindow.setTouchable(true);

            regionPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });

            // 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
            regionPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));

            // 设置好参数之后再show
            regionPopupWindow.showAsDropDown(llCity, 0, 0);

            isRegionPopupInited = regionList != null;
        }
    }

    /**
     * Sends the form only when a network is available. Otherwise a toast appears and nothing
     * changes, so the user can submit again.
     */
    private void commitUpdateVenue() {
        if (!HardWare.isNetworkAvailable(mContext)) {
            T.shortToast(mContext,
                    getResources().getString(R.string.please_check_network));
        } else {
            ArrayMap<String, Object> param = new ArrayMap<String, Object>();
            // The reply arrives in MyHandler as arg1 UPDATE_VENUE, with the created venue's target id when
            // the result has three entries.
            param.put("DataType", DataType.UPDATE_VENUE);
            param.put("MapKey", key + DataType.UPDATE_VENUE);
            param.put("CallBackHandler", myHandler);
            param.put("venueifno", venueInfo);
            param.put("userinfo", userInfo);
            MessageDispatcher.sendMessage(MyApplication.getHandler(),
                    MessageType.REQUIRE_DATA, param);
        }
    }

    /**
     * Inflates a new popup and calendar on every tap rather than reusing one.
     */
    private void showStartTimePopupWindow() {
        MyLogger.i(TAG, "showStartTimePopupWindow");


        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popupwindow_date, null);
        final MyCalendarView cvDate = (MyCalendarView) contentView.findViewById(R.id.cv_popup);

        int width = HardWare.getScreenWidth(mContext);
        HardWare.getScreenHeight(mContext);
        int pWidth = (int) (width - HardWare.getDensityDpi(mContext) * 60 / 160.0);
        // The calendar's width is set as the fraction pWidth / width, for example 900 / 1080,
        // about 0.83, with a height factor of 1.0.
        HardWare.setViewLayoutParams(mContext, cvDate, pWidth * 1.0 / width, 1.0);


        // Its height wraps the calendar's content, unlike the fixed-height list popups.
        final PopupWindow popupWindow = new PopupWindow(contentView, pWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_untransparent_popupwindow));
        int i1 = (width - pWidth) / 2;
        // It opens right below the hours row, aligned to the row's left edge, with no offset.
        popupWindow.showAsDropDown(llHours, 0, 0);


        cvDate.setOnDayClickListener(new MyCalendarView.OnDayClickListener() {
            @Override
            public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
                MyLogger.i(TAG, "onDayClicked position:" + position + ",id:" + id + ", time:" + day.getYear() + "-" + (day.getMonth() + 1) + "-" + day.getDay());
                // The month is used plus one, so getMonth is taken as zero-based. Month and day
                // are padded to two digits, so a month index of 8 and day 7 give the year followed
                // by -09-07.
                String month = (day.getMonth() + 1 < 10) ? ("0" + (day.getMonth() + 1)) : (""+(day.getMonth() + 1));
                String dateStr = (day.getDay()< 10) ? ("0" + day.getDay()) : ("" + day.getDay());
                String date = day.getYear() + "-" + month + "-" + dateStr;
                if (Validator.isEffective(date)) {
                    etHours.setText(date);
                }
                // The popup closes once a day is picked.
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Called only after a successful venue reply. With both a picked image and a non-empty target
     * id, the dialog stays up and the photo upload runs. Otherwise the screen reports success and
     * closes.
     */
    private void modifySuccess(String targetId) {
        MyLogger.i(TAG, "modifySuccess ");
        if (Validator.isEffective(imagePath) && Validator.isEffective(targetId)) {
            uploadPhoto(targetId);
        } else {
            // No upload follows to close the dialog, which a picked image kept up.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            T.shortToast(mContext, "Successful operation");
            finish();
        }
    }

    /**
     * Reached only when the photo reply has status 1. On any other status the screen stays open,
     * and the upload's CLOSE_DIALOG message only hides the dialog.
     */
    private void uploadPhotoSuccess() {
        T.shortToast(mContext, "Successful operation");
        finish();
    }

    /**
     * The server's target id links the photo to the venue just created, under cat_id "venue". The
     * reply comes back as DataType.UPLOAD_VENUE_EVENT_PHOTO in MyHandler.
     */
    private void uploadPhoto(String targetId) {
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("DataType", DataType.UPLOAD_VENUE_EVENT_PHOTO);
        param.put("MapKey", key + DataType.UPLOAD_VENUE_EVENT_PHOTO);
        param.put("photopath", imagePath);
        param.put("cat_id", "venue");
        param.put("target_id", targetId);
        param.put("CallBackHandler", myHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(),
                MessageType.REQUIRE_DATA, param);
    }


    /**
     * 选择了目录
     *
     * @param node
     */
    private void processCategorySearch(Node node) {
        // Handles a pick in the category tree popup. It stores the node id straight into
        // venueInfo, shows the label in the level-one field and closes the popup. A node without a
        // valid id changes nothing and leaves the popup open. categoryList2 to 4 are left as they
        // are.
        if (node != null) {
            try {
                String id = node.getId();
                if (Validator.isEffective(id)) {
                    if (venueInfo != null) {
                        venueInfo.setCategoryId(id);
                    }
                    etCategory1.setText(node.getLabel());
                    if (categoryPopupWindow != null)
                        categoryPopupWindow.dismiss();
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "processCategorySearch Exception!");
            }
        }

    }

    // 处理城市列表被选择状态
    private void processRegionSearch(Node node) {
        // Sets the region id and the city text from the picked region node, then closes the popup.
        // A node without a valid id changes nothing.
        if (node != null) {
            try {
                String id = node.getId();
                if (Validator.isEffective(id)) {
                    if (venueInfo != null) {
                        venueInfo.setRegionId(id);
                    }
                    etCity.setText(node.getLabel());
                    if (regionPopupWindow != null)
                        regionPopupWindow.dismiss();
                }
            } catch (Exception e) {
                MyLogger.e(TAG, "processRegionSearch Exception!");
            }
        }

    }


    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * screen alive. Once the activity is collected, messages are ignored. It reaches the dialog
     * through the static field, not through the activity.
     */
    static class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        MyHandler(Activity mActivity) {
            mActivityReference = new WeakReference<Activity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The cast holds because init passes the activity itself to the constructor.
                final UpdateVenueActivity activity = (UpdateVenueActivity) mActivityReference
                        .get();
                if (activity != null) {
                    super.handleMessage(msg);
                    // Any exception in here, such as a result of an unexpected shape, is caught
                    // and only logged.
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED: {
                            // task succeeded
                            if (msg.arg1 == DataType.UPDATE_VENUE) {
                                // Index 2 holds the target id only when the result has exactly
                                // three entries. With any other size, targetId stays empty, so
                                // modifySuccess closes the screen without uploading a photo.
                                SparseArray<String> result = (SparseArray<String>) msg.obj;
                                String errno = result.get(0);
                                // Index 0 holds the server status. "1" is success; "-95" and
                                // "-150" get a toast; "0" and any other code show nothing.
                                // Only a success goes on to the photo upload, whose reply closes
                                // the dialog; any other reply closes it here.
                                if (!"1".equals(errno) && mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                if ("1".equals(errno)) {
                                    String targetId = "";
                                    if (result.size() == 3)
                                        targetId = result.get(2);
                                    activity.modifySuccess(targetId);
                                } else if ("-95".equals(errno)) {
                                    T.longToast(activity, "Your account is temporarily unavailable. Please check your email address first.");
                                } else if ("-150".equals(errno)) {
                                    T.shortToast(activity, "Data already exists");
                                } else if ("0".equals(errno)) {

                                }
                            } else if (msg.arg1 == DataType.UPLOAD_ITEM) {
                                // Index 2 holds the category root list, and a fourth entry at
                                // index 3 adds the region list. Any other size leaves both
                                // unchanged.
                                SparseArray<Object> result = (SparseArray<Object>) msg.obj;
                                String errno = (String) result.get(0);
                                if ("1".equals(errno)) {
                                    if (result != null) {
                                        if (result.size() == 3) {
                                            activity.categoryList1 = (List<Node>) result
                                                    .get(2);
                                        }
                                        if (result.size() == 4) {
                                            activity.categoryList1 = (List<Node>) result
                                                    .get(2);
                                            activity.regionList = (List<Node>) result
                                                    .get(3);
                                        }
                                    }
                                } else if ("-95".equals(errno)) {
                                    // A -95 status here shows the same account notice as the venue
                                    // request.
                                    T.longToast(activity, "Your account is temporarily unavailable. Please check your email address first.");
                                } else if ("0".equals(errno)) {

                                }
                            } else if (msg.arg1 == DataType.UPLOAD_VENUE_EVENT_PHOTO) {
                                SparseArray<String> result = (SparseArray<String>) msg.obj;
                                String errno = result.get(0);
                                if ("1".equals(errno)) {
                                    activity.uploadPhotoSuccess();
                                }
                            }
                        }
                        break;
                        case MessageType.SHOW_DIALOG: {
                            // task started
                            if (msg.arg1 == DataType.UPDATE_VENUE) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
                                    mProgressDialog.show();
                                }
                            }
                        }
                        break;
                        case MessageType.CLOSE_DIALOG: {
                            // task finished
                            if (msg.arg1 == DataType.UPDATE_VENUE) {
                                // When a photo was picked, the dialog stays up after the venue
                                // request finishes, because modifySuccess goes on to the upload.
                                // The UPLOAD_VENUE_EVENT_PHOTO finish branch below then dismisses it (a failed
                                // request, or one without a target id, closed it already).
                                if (!Validator.isEffective(activity.imagePath)) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            } else if (msg.arg1 == DataType.UPLOAD_VENUE_EVENT_PHOTO) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }
                        break;
                        case MessageType.SELECT_CATEGORY: {
                            // list item clicked in a tree popup
                            int type = msg.arg1;
                            Node node = (Node) msg.obj;
                            // The type is the value passed to the TreeAdapter constructor in init:
                            // DIRECTORY_REGION is the region adapter, DIRECTORY_CATEGORY the category adapter.
                            if (type == HolderType.DIRECTORY_REGION) {
                                activity.processRegionSearch(node);
                            } else if (type == HolderType.DIRECTORY_CATEGORY) {
                                activity.processCategorySearch(node);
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
