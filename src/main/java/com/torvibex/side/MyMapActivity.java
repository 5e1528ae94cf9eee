/*
 * Shows an AMap 2D map centred on the device's first good location fix and, unless the only_map
 * extra is true, pins stores fetched through the app-wide message dispatcher. onCreate runs init,
 * which wires the map, its location layer and the info-window adapter, then starts a location
 * client that reports every 2000 ms. onLocationChanged acts on the first successful fix only: it
 * saves the fix, stops the client, moves the camera and may call startGetData. The reply reaches
 * the static MyHandler, which passes the store data to getAroundMeFinished and initMarker, and
 * getInfoWindow maps a tapped marker back to its StoreInfo by its index in markerList.
 */
package com.torvibex.side;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvibex.MyApplication;
import com.torvibex.R;
import com.torvibex.constant.DataType;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.bean.StoreInfo;
import com.torvibex.message.MessageDispatcher;
import com.torvibex.message.MessageType;
import com.torvibex.util.DataConverter;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyLogger;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.ProgressDialogUtil;
import com.torvibex.util.T;
import com.torvibex.util.Validator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyMapActivity extends FragmentActivity implements LocationSource, AMapLocationListener, CompoundButton.OnCheckedChangeListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
    private static final String TAG = "MyMapActivity";
    /**
     * Both point at this instance once init has run; mContext is what the info window click uses
     * to open the web view.
     */
    private Activity mActivity;
    private Context mContext;
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged passes the first fix to it so
     * the map draws its own location dot, and skips that step while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private MapView mMapView;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;

    //标识，保证定位一次
    private boolean isFirstLocation = true;

    /**
     * Holds this screen only weakly and receives the data reply as well as the dialog show and
     * close messages.
     */
    private MyHandler mHandler;

    /**
     * Shown on MessageType.SHOW_DIALOG and dismissed on MessageType.CLOSE_DIALOG by the handler.
     */
    private ProgressDialog mProgressDialog;

    private ImageView ivBack;
    private TextView tvTitle;

    /**
     * Latest non-null store reply; the info window methods read its store list at the index of the
     * tapped marker.
     */
    private AroundMeHome home;
    // 经度
    private double lon;
    // 纬度
    private double lat;

    /**
     * Read from the aroundme_id extra and sent as type_id in the store request; it is null when
     * the extra is absent.
     */
    private String id;
    private String title;
    /**
     * Text form of this instance's hashCode, set in init; startGetData appends the DataType to it
     * to build MapKey.
     */
    private String key;

    /**
     * When true, no store data is requested and onResume picks a different analytics screen name.
     */
    private boolean onlyMap;


    private Tracker mTracker;
    /**
     * Chosen in onResume and reused in onPause, so onPageStart and onPageEnd receive the same
     * name.
     */
    private String trackName = "";

    /**
     * Markers in the order of the store list they were built from; null until initMarker runs,
     * which keeps the info window lookups empty.
     */
    private List<Marker> markerList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mMapView = (MapView) findViewById(R.id.map);
        // init has to come after the three findViewById calls because it uses mMapView, and after
        // it title holds the extra, so the header is set only when that extra is valid.
        init(savedInstanceState);
        if (Validator.isEffective(title)) {
            tvTitle.setText(title);
        }

        setListener();
    }

    private void init(Bundle savedInstanceState) {
        // For example a hashCode of 12345 gives "12345".
        key = hashCode() + "";
        mActivity = this;
        mContext = this;
        // Created before any request so startGetData can pass it as the callback handler.
        mHandler = new MyHandler(mActivity);
        mProgressDialog = ProgressDialogUtil.getProgressDialog(mActivity);

        Intent mIntent = getIntent();
        title = mIntent.getStringExtra("aroundme_name");
        id = mIntent.getStringExtra("aroundme_id");
        // Defaults to false, so a caller that leaves out the extra gets the store pins.
        onlyMap = mIntent.getBooleanExtra("only_map", false);

        // The MapView gets the saved state before getMap is called on it.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        //初始化地图控制器对象
        aMap = mMapView.getMap();

        aMap.setLocationSource(this);// 设置定位监听
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);

        // Needs aMap from the line above; it sets the location style before the location layer is
        // switched on.
        updateLocationMarker();
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
        // Map labels are requested in English.
        aMap.setMapLanguage("en");

        MySharedPreferences.getInstance().getMyLongitude(mContext);
        MySharedPreferences.getInstance().getMyLatitude(mContext);

        //初始化定位
        locationOperation();
    }

    /**
     *  更新地图上自己位置的marker
     */
    private void updateLocationMarker() {
        // The custom icon replaces the default dot, and the transparent stroke and fill hide the
        // accuracy circle, so only the icon marks the device.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.icon_location_marker));
        //设置定位蓝点的Style
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(getResources().getColor(R.color.transparent));
        // 自定义精度范围的圆形边框宽度，0 无宽度
        myLocationStyle.strokeWidth(0);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setLocationSource(this);// 设置定位监听

        // The map's own location button is shown on top of the custom style.
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }


    private void setListener() {
        // Tapping a store marker opens its info window, built by getInfoWindow below.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MyLogger.i(TAG, "onMarkerClick");
                marker.showInfoWindow();
                // Returning true marks the click as handled here, so the window is opened only by
                // the call above.
                return true;
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen runs onDestroy, which stops the location client.
                finish();
            }
        });
    }


    /**
     * 开始获取数据
     */
    private void startGetData() {
        // Asks the app-wide dispatcher for store data; the reply comes back to mHandler as what
        // MessageType.REQUIRE_DATA_FINISHED with arg1 DataType.AROUND_ME, matching the DataType set here.
        ArrayMap<String, Object> params = new ArrayMap();
        params.put("DataType", DataType.AROUND_ME);
        params.put("MapKey", key + DataType.AROUND_ME);
        // Null when the aroundme_id extra was missing.
        params.put("type_id", id);
        params.put("CallBackHandler", mHandler);
        MessageDispatcher.sendMessage(MyApplication.getHandler(), MessageType.REQUIRE_DATA, params);
    }

    /**
     * 获取附近商家数据完成
     * @param aroundMeHome
     */
    private void getAroundMeFinished(AroundMeHome aroundMeHome) {
        // A null reply is ignored, so home and the existing markers stay as they were.
        if (aroundMeHome != null) {
            home = aroundMeHome;
            initMarker();
        }
    }

    /**
     * 初始化商家marker
     */
    private void initMarker() {
        // A null store list adds no markers and leaves markerList as it was.
        List<StoreInfo> list = home.getStoreList();
        if (list != null) {
            int size = list.size();
            // A fresh list is built on each reply; its index j is meant to match store index j for
            // the info window lookup.
            markerList = new ArrayList();
            for (int i = 0; i < size; i++) {
                StoreInfo storeInfo = list.get(i);
                double tmpLat = storeInfo.getMaplat();
                double tmpLon = storeInfo.getMaplng();
                // The check reads the device fields lat and lon, not the store's, so it has the
                // same result for every store: either all stores get a marker, keeping indices
                // aligned with the store list, or none do.
                if (lat >= 0 && lon >= 0) {
                    // Every pin uses the red pin image and fixed title and snippet text; the
                    // custom info window shows the store's own fields instead.
                    Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(tmpLat, tmpLon))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_red_pin)))
                            .title("标题").snippet("内容")
                            .draggable(true).period(50));
                    markerList.add(marker);
                }
            }
        }
    }

    /**
     * Uses the application context for the client; the 2000 ms interval only matters until the
     * first successful fix, because onLocationChanged then stops the client, while failed fixes
     * keep it running.
     */
    private void locationOperation() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 销毁定位
     */
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed along with the screen.
        mMapView.onDestroy();
        // The null check and the reset below make a second call a no-op for the client.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();//停止定位
            mLocationClient.onDestroy();//销毁定位客户端
            mLocationClient = null;
        }
    }

    protected void onResume() {
        super.onResume();
        mMapView.onResume();// 此方法必须重写
        // The screen name depends on whether store pins were requested.
        if (onlyMap) {
            trackName = mActivity.getResources().getString(R.string.analyze_map);
        } else {
            trackName = mActivity.getResources().getString(R.string.analyze_around_me_map);
        }
        MobclickAgent.onPageStart(trackName);
        MobclickAgent.onResume(this);
        // The tracker is fetched from the application each time and sent a screen view under
        // trackName.
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName(trackName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void onPause() {
        super.onPause();
        // Pairs with mMapView.onResume above.
        mMapView.onPause();// 此方法必须重写
        MobclickAgent.onPageEnd(trackName);
        MobclickAgent.onPause(this);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its state in the bundle that init later passes back to onCreate.
        mMapView.onSaveInstanceState(outState);// 此方法必须重写
    }

    /**
     * 定位监听
     */
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is ignored.
        if (aMapLocation != null) {
            // Error code 0 is success; other codes are only logged and the client keeps reporting.
            if (aMapLocation.getErrorCode() == 0) {
                //首次定位时将地图移动到定位点
                if (isFirstLocation) {
                    // Cleared first, so any later successful callback does nothing.
                    isFirstLocation = false;
                    if (null != mListener) {
                        mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    }
                    //获取定位成功方式
                    aMapLocation.getLocationType();
                    lon = aMapLocation.getLongitude();//获取经度
                    lat = aMapLocation.getLatitude();//获取纬度
                    // Saving and the store request need both values above zero; for example
                    // longitude -0.12 with latitude 51.5 skips both, and the camera still moves
                    // below.
                    if (lon > 0 && lat > 0) {
                        MySharedPreferences.getInstance().setMyLongitude(mContext, lon);
                        MySharedPreferences.getInstance().setMyLatitude(mContext, lat);
                        if (!onlyMap) {
                            startGetData();
                        }
                    }
                    MyLogger.i(TAG, "经度：" + lon);
                    MyLogger.i(TAG, "纬度：" + lat);
                    // Only the first good fix is wanted, so periodic reporting stops here.
                    mLocationClient.stopLocation();
                    // Zoom level 14 around the fix, applied even when the saving step above was
                    // skipped.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 14));
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                MyLogger.e(TAG,"location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 激活定位
     */
    public void activate(LocationSource.OnLocationChangedListener listener) {
        MyLogger.i(TAG, "activate");
        // Stored so the first fix can be forwarded to the map's location layer.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        MyLogger.i(TAG, "deactivate");
        // After this, onLocationChanged skips forwarding to the map.
        mListener = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call; the tapped marker is found by a linear search with
        // equals, and its index selects the StoreInfo.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        int i = -1;
        if (markerList != null) {
            int size = markerList.size();
            for (int j = 0; j < size; j++) {
                if (marker.equals(markerList.get(j))) {
                    i = j;
                    break ;
                }
            }
            // If the marker is not in markerList (i stays -1) or no store data exists, the blank
            // layout is returned.
            if (i >= 0 && i < size && home != null && home.getStoreList() != null) {
                final StoreInfo storeInfo = home.getStoreList().get(i);
                if (storeInfo != null) {
                    ImageView ivLogo = (ImageView) infoWindow.findViewById(R.id.iv_logo);
                    String coverUrl = storeInfo.getCoverpic();
                    if (Validator.isEffective(coverUrl)) {
                        // Converts 80 dp to pixels: a density of 320 dpi gives 160, 480 dpi gives
                        // 240.
                        int size80 = (int) (HardWare.getDensityDpi(mActivity) * 80 / 160.0);
                        // The cover URL is rewritten to request a square image of that pixel size.
                        coverUrl = DataConverter.getCutImageUrl(coverUrl, size80, size80, 0);
                        // Until Glide finishes loading, the logo shows bg_default.
                        Glide.with(mActivity).load(coverUrl).dontAnimate().placeholder(R.drawable.bg_default).into(ivLogo);
                    }

                    TextView tvName = (TextView) infoWindow.findViewById(R.id.tv_name);
                    String name = storeInfo.getFulltitle();
                    if (Validator.isEffective(name)) {
                        tvName.setText(name);
                    }

                    TextView tvAddress = (TextView) infoWindow.findViewById(R.id.tv_address);
                    String address = storeInfo.getEnaddress();
                    if (Validator.isEffective(address)) {
                        tvAddress.setText(address);
                    }

                    TextView tvPhone = (TextView) infoWindow.findViewById(R.id.tv_phone);
                    String phone = storeInfo.getPhone();
                    if (Validator.isEffective(phone)) {
                        tvPhone.setText(phone);
                    }

                    TextView tvDistance = (TextView) infoWindow.findViewById(R.id.tv_distance);
                    String distance = storeInfo.getDistance();
                    if (Validator.isEffective(distance)) {
                        // The raw distance string is formatted by DataConverter before display.
                        tvDistance.setText(DataConverter.getStringByDistance(distance));
                    }


                    // A click anywhere on the window opens the store's link in the in-app web
                    // view, and only when the link is valid.
                    infoWindow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = storeInfo.getLink();
                            if (Validator.isEffective(url)) {
                                MyWebViewActivity.startWebViewActivity(mContext, url);
                            }
                        }
                    });
                }
            }
        }
        // Also returned when no store matched, so the window is never null.
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Builds the same views as getInfoWindow but adds no click listener to open the link.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        int i = -1;
        if (markerList != null) {
            int size = markerList.size();
            for (int j = 0; j < size; j++) {
                if (marker.equals(markerList.get(j))) {
                    i = j;
                    break ;
                }
            }
            if (i >= 0 && i < size && home != null && home.getStoreList() != null) {
                final StoreInfo storeInfo = home.getStoreList().get(i);
                if (storeInfo != null) {
                    ImageView ivLogo = (ImageView) infoWindow.findViewById(R.id.iv_logo);
                    String coverUrl = storeInfo.getCoverpic();
                    if (Validator.isEffective(coverUrl)) {
                        int size80 = (int) (HardWare.getDensityDpi(mActivity) * 80 / 160.0);
                        coverUrl = DataConverter.getCutImageUrl(coverUrl, size80, size80, 0);
                        Glide.with(mActivity).load(coverUrl).dontAnimate().placeholder(R.drawable.bg_default).into(ivLogo);
                    }

                    TextView tvName = (TextView) infoWindow.findViewById(R.id.tv_name);
                    String name = storeInfo.getFulltitle();
                    if (Validator.isEffective(name)) {
                        tvName.setText(name);
                    }

                    TextView tvAddress = (TextView) infoWindow.findViewById(R.id.tv_address);
                    String address = storeInfo.getEnaddress();
                    if (Validator.isEffective(address)) {
                        tvAddress.setText(address);
                    }

                    TextView tvPhone = (TextView) infoWindow.findViewById(R.id.tv_phone);
                    String phone = storeInfo.getPhone();
                    if (Validator.isEffective(phone)) {
                        tvPhone.setText(phone);
                    }

                    TextView tvDistance = (TextView) infoWindow.findViewById(R.id.tv_distance);
                    String distance = storeInfo.getDistance();
                    if (Validator.isEffective(distance)) {
                        tvDistance.setText(DataConverter.getStringByDistance(distance));
                    }
                }
            }
        }
        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MyLogger.i(TAG, "onInfoWindowClick");
        // Clicking the window only shows it again.
        marker.showInfoWindow();
    }

    /**
     * Static, with a weak reference to the screen, so queued messages do not keep a closed screen
     * in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;
        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                // If the screen has been collected, the message is dropped.
                final MyMapActivity activity = (MyMapActivity) mActivityReference.get();
                if (activity != null) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MessageType.REQUIRE_DATA_FINISHED: {
                            if (msg.arg1 == DataType.AROUND_ME) {
                                MyLogger.i(TAG, "handleMessage REQUIRE_DATA_FINISHED DataType.AROUND_ME");
                                SparseArray<Object> array = (SparseArray<Object>) msg.obj;
                                // The reply is a SparseArray: index 0 holds the result code, where
                                // "1" means success, and index 2 holds the AroundMeHome.
                                String result = (String) array.get(0);
                                if ("1".equals(result)) {//正确返回值
                                    AroundMeHome aroundMeHome = (AroundMeHome) array.get(2);
                                    if (null != aroundMeHome) {
                                        activity.getAroundMeFinished(aroundMeHome);
                                    }
                                } else {
                                    // Any other result code shows the busy-server toast.
                                    T.shortToast(activity.mContext, activity.getResources().getString(R.string.server_is_busy));
                                }
                            }
                        }
                        break;
                        case MessageType.SHOW_DIALOG: {
                            // Guards against a dialog that was never created.
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.getting_data));
                                activity.mProgressDialog.show();
                            }
                        }
                        break;

                        case MessageType.CLOSE_DIALOG: {
                            if (activity.mProgressDialog != null) {
                                activity.mProgressDialog.dismiss();
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a cast error on an unexpected reply, is logged and
                // swallowed.
                MyLogger.e(TAG, "handleMessage Exception!");
            }
        }
    }

}
