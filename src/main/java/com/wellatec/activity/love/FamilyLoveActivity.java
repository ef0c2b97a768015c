/*
 * Shows a map with the watch wearer's last reported position, the fence circle, the battery level
 * and the address, and opens related screens from a toolbar. onCreate sets up the map, and only
 * when the session user passes checkLoveUseable does it bind the toolbar, the battery views and
 * the geocoder. Each onResume clears the map, resets the position and fence, and starts three
 * independent async requests. The position and fence callbacks both call updateLocateCircle, which
 * draws nothing until a position is known, so whichever response arrives second completes the
 * drawing. The position response also starts a reverse geocode that fills the address text, and
 * "family" push messages open a dialog whose confirm button posts a grant request.
 */
package com.wellatec.activity.love;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.LoveAuthorizeDialog;
import com.wellatec.greendao.PushMessage;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.network.net.LoveNetwork;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The click entry point is performClick, overridden from HeaderActivity; the LocationSource
 * callbacks only manage an AMapLocationClient and forward its fixes to the map.
 */
public class FamilyLoveActivity extends HeaderActivity implements LocationSource, AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;

    /**
     * Read again on every onResume; when it is null or checkLoveUseable fails, the views stay
     * unbound and no request is sent.
     */
    private User user;
    /**
     * Set by activate and cleared by deactivate; fixes are forwarded to the map only while it is
     * non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily once in activate and destroyed and nulled in deactivate, so a later activate
     * builds a fresh client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Circle circle;
    private ProgressBar progress;
    private TextView progress_percent;

    // 宝贝信息
    private Baby baby;

    // 当前位置
    private LatLng currentLocation;

    // 位置
    private TextView addressView;
    private GeocodeSearch geocoderSearch;
    private Marker currentMarker;

    // 围栏
    private LocateCircle locateCircle;

    // 切换
    private ImageView toggleView;

    // 控制栏
    private LinearLayout toolBar;
    /**
     * Starts false, which matches the toolbar's untranslated position; toggleMap flips it after
     * each animation starts.
     */
    private boolean isLargeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_love);

        user = DRApplication.getInstance().getUser_2();

        // 地图初始化
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the saved state forwarded here before the map is used; the other lifecycle
        // methods forward resume, pause, save and destroy in the same way.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().setMyLocationEnabled(false);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        mapView.getMap().getUiSettings().setZoomGesturesEnabled(true);

        // 如果可用执行下列代码
        if (user != null && user.checkLoveUseable()) {
            // 切换
            toggleView = (ImageView) findViewById(R.id.map_toggle_iv);
            toggleView.setOnClickListener(this);

            // 工具栏
            findViewById(R.id.love_safe_tv).setOnClickListener(this);
            findViewById(R.id.love_call_tv).setOnClickListener(this);
            findViewById(R.id.love_history_tv).setOnClickListener(this);
            findViewById(R.id.love_lose_tv).setOnClickListener(this);
            findViewById(R.id.love_voice_tv).setOnClickListener(this);
            findViewById(R.id.love_setting_tv).setOnClickListener(this);
            findViewById(R.id.love_sport_tv).setOnClickListener(this);
            toolBar = (LinearLayout) findViewById(R.id.toolbar_lt);

            // 定位
            findViewById(R.id.location).setOnClickListener(this);
            progress = (ProgressBar) findViewById(R.id.progress);
            progress_percent = (TextView) findViewById(R.id.progress_percent);

            // 位置
            addressView = (TextView) findViewById(R.id.love_address_tv);

            // 地理
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * 获取宝贝圆形围栏
     */
    private void getLocateCircle() {
        // The fence is keyed by deviceCode, while the Baby request uses deviceId. A null or empty
        // body leaves the current fence unchanged.
        LoveNetwork.getInstance().execute(user.accountId, user.token, "logon/fence/" + user.deviceCode, "", "GET", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int id, String content, String errorContent) {
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    try {
                        locateCircle = gson.fromJson(content, LocateCircle.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    // Still runs after a parse failure, so the position marker is redrawn even
                    // without a fence.
                    updateLocateCircle();
                }
            }
        });
    }

    /**
     * Each call clears the map and redraws everything from currentLocation and locateCircle, so
     * repeated calls in either order end in the same picture.
     */
    private void updateLocateCircle() {
        if (currentLocation != null) {
            // 地图移除所有覆盖
            mapView.getMap().clear();
            // Zoom level 14 is applied in the same animation as the pan.
            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentLocation);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
            currentMarker = mapView.getMap().addMarker(markerOptions);

            // 绘制围栏圆
            if (locateCircle != null) {
                LatLng center = new LatLng(locateCircle.latitude, locateCircle.longitude);

                // Alpha 51 of 255 gives a 20% opaque fill, blue while inside and red when outside.
                int color = Color.argb(51, 77, 171, 245);
                // 判断当前点是否在圆之外
                boolean isOut = false;
                // A radius of 0 never counts as outside. For example, with a 500 m radius, a
                // position 650 m from the center is outside (red), and one 300 m away is inside
                // (blue).
                if (currentLocation != null && locateCircle.radius != 0) {
                    double interval = AMapUtils.calculateLineDistance(center, currentLocation);
                    if (interval > locateCircle.radius) {
                        isOut = true;
                    }
                }
                if (isOut) {
                    color = Color.argb(51, 249, 65, 67);
                }

                // 绘制当前的定位圆形
                circle = mapView.getMap().addCircle(new CircleOptions()
                        .center(center)
                        .radius(locateCircle.radius)
                        .strokeColor(Color.GREEN)
                        .fillColor(color)
                        .strokeWidth(2));

                // When a fence exists, a second marker is added over the green one, and
                // currentMarker then refers to this one.
                mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));

                MarkerOptions markerOptions2 = new MarkerOptions();
                markerOptions2.position(currentLocation);
                if (isOut) {
                    markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_red));
                } else {
                    markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
                }
                currentMarker = mapView.getMap().addMarker(markerOptions2);
            }
        }
    }

    /**
     * 获取宝贝信息
     */
    private void getBabyInfo() {
        // Null or empty content leaves baby null, and the toolbar buttons then only show the
        // loading toast.
        LoveNetwork.getInstance().execute(user.accountId, user.token, "logon/baby/" + user.deviceId, "", "GET", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int id, String content, String errorContent) {
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    baby = gson.fromJson(content, Baby.class);
                    // The session's token, account and device ids are copied in, so the Baby
                    // passed to the other screens carries them.
                    baby.token = user.token;
                    baby.accountId = user.accountId;
                    baby.id = user.deviceId;
                    baby.watchDeviceId = user.deviceCode;
                    progress_percent.setText(baby.battery + "%");
                    progress.setProgress(baby.battery);
                    progress.setMax(100);
                    // A battery value of 29 selects the red layer and the selected text state,
                    // while 30 and above use the blue layer.
                    if (baby.battery < 30) {
                        progress_percent.setSelected(true);
                        progress.setProgressDrawable(getResources().getDrawable(R.drawable.love_bettery_red_layer));
                    } else {
                        progress_percent.setSelected(false);
                        progress.setProgressDrawable(getResources().getDrawable(R.drawable.love_bettery_blue_layer));
                    }
                }
            }
        });
    }

    /**
     * 获取当前宝贝位置
     */
    private void getCurrentLocation() {
        // Asks for only the latest position of the device identified by deviceCode.
        LoveNetwork.getInstance().execute(user.accountId, user.token, "logon/watchLocation/" + user.deviceCode + "/last", "", "GET", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int id, String content, String errorContent) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject = null;
                    try {
                        // On a parse error jsonObject stays null, and nothing is updated.
                        jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        try {
                            // getDouble throws when a key is missing or not numeric, which skips
                            // both the redraw and the geocode.
                            currentLocation = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                            updateLocateCircle();

                            // 逆向地址
                            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(currentLocation.latitude, currentLocation.longitude), 200, "autonavi");
                            // The result arrives asynchronously in onRegeocodeSearched.
                            geocoderSearch.getFromLocationAsyn(query);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The header title and zoom settings are reapplied on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 顶部
        initHeaderStyle(HeaderStyle.LEFT, "家人关怀");

        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setZoomGesturesEnabled(true);
    }

    @Override
    public void performClick(View v) {
        // Every toolbar action except sport and location needs baby to be loaded first. The call
        // and lose buttons open the same LoveHistoryAlertActivity, with type 4 and type 3.
        switch (v.getId()) {
            case R.id.map_toggle_iv:
                toggleMap();
                break;
            case R.id.love_safe_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent safeIntent = new Intent(this, CircleSettingActivity.class);
                safeIntent.putExtra("baby", baby);
                startActivity(safeIntent);
                break;

            case R.id.love_call_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent callIntent = new Intent(this, LoveHistoryAlertActivity.class);
                callIntent.putExtra("baby", baby);
                callIntent.putExtra("type", 4);
                startActivity(callIntent);
                break;
            case R.id.love_history_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent histroyIntent = new Intent(this, LoveHistoryNotesActivity.class);
                histroyIntent.putExtra("baby", baby);
                startActivity(histroyIntent);
                break;
            case R.id.love_lose_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent loseIntent = new Intent(this, LoveHistoryAlertActivity.class);
                loseIntent.putExtra("baby", baby);
                loseIntent.putExtra("type", 3);
                startActivity(loseIntent);

                break;
            case R.id.love_voice_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent voiceIntent = new Intent(this, LoveVoiceActivity.class);
                voiceIntent.putExtra("baby", baby);
                startActivity(voiceIntent);
                break;
            case R.id.love_setting_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent settingIntent = new Intent(this, LoveSettingActivity.class);
                settingIntent.putExtra("baby", baby);
                startActivity(settingIntent);
                break;
            case R.id.love_sport_tv:
                Intent sportIntent = new Intent(this, LoveSportActivity.class);
                startActivity(sportIntent);
                break;
            case R.id.location:
                // Fetches the latest position again, which redraws the map and refreshes the
                // address.
                getCurrentLocation();
            default:
                break;
        }
    }

    /**
     * Resetting the map and state on each resume keeps a position or fence from earlier from being
     * drawn with fresh data from another device.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 地图
        mapView.onResume();

        user = DRApplication.getInstance().getUser_2();

        mapView.getMap().clear();
        locateCircle = null;
        currentLocation = null;

        // A user who becomes usable after onCreate skipped the bind step sends no requests,
        // because geocoderSearch is still null.
        if (user != null && user.checkLoveUseable() && geocoderSearch != null) {
            getCurrentLocation();
            getBabyInfo();
            getLocateCircle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the location client whenever the screen leaves the foreground.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling deactivate again is harmless, since it checks the client for null.
        deactivate();
        mapView.onDestroy();
    }

    /**
     * 定位改变
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        Toast.makeText(this, "位置移动了", Toast.LENGTH_SHORT).show();

        if (mListener != null && aMapLocation != null) {

            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {

        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * ACTION_CALL places the call directly; if it throws SecurityException, ACTION_DIAL opens the
     * dialer with the number filled in instead.
     */
    private void showPhoneDialog() {
        if (baby != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + baby.phoneNumber);
            intent.setData(data);

            //将包含了要拨打的电话号码的意图传递给系统,系统自动跳转拨号
            try {
                startActivity(intent);
            } catch (SecurityException e) {
                startActivity(new Intent(Intent.ACTION_DIAL, data));
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
        // The address text changes only when the result contains an address.
        if (address != null) {

            addressView.setText(address.getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    protected void handlePushMessage(PushMessage message) {
        super.handlePushMessage(message);

        // 如果是手表
        if (TextUtils.equals("family", message.getMessageType())) {
            if (!TextUtils.isEmpty(message.getExtend0())) {
                String messageTitle = null;
                if (TextUtils.equals("voice", message.getExtend1())) {
                    return;
                } else if (TextUtils.equals("SOS", message.getExtend1())) {
                    messageTitle = "SOS报警";
                } else if (TextUtils.equals("lowbat", message.getExtend1())) {
                    messageTitle = "低电量报警";
                } else if (TextUtils.equals("fence", message.getExtend1())) {
                    messageTitle = "闯出电子围栏报警";
                } else if (TextUtils.equals("remove", message.getExtend1())) {
                    messageTitle = "手环脱落";
                }

                LoveAuthorizeDialog dialog = new LoveAuthorizeDialog(this);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.confirm:
                                // The user is read again when the button is clicked, and this
                                // local variable hides the field.
                                User user = DRApplication.getInstance().getUser_2();
                                if (user != null) {
                                    wriststrapAlarmGrant(user.id, message.getExtend0());
                                }
                                break;
                        }
                    }
                });

                dialog.show(messageTitle, message.getAlertMessage());
            }
        }
    }

    /**
     * 手动授权
     */
    private void wriststrapAlarmGrant(String memberID, String alarmId) {
        NetworkRequest.getInstance().wriststrapAlarmGrant(memberID, alarmId, new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                // The server's message is shown on success. Failures show a toast.
                showShortToast(baseObjectType.message);
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast("授权失败");
            }
        });
    }

    /**
     * 切换地图
     */
    private void toggleMap() {
        // The image changes to narrow_icon when the map is enlarged and back to enlarge_icon when
        // it returns.
        if (isLargeMap) {
            closeLargeMap();
            isLargeMap = false;
            toggleView.setImageResource(R.mipmap.enlarge_icon);
        } else {
            showLargeMap();
            isLargeMap = true;
            toggleView.setImageResource(R.mipmap.narrow_icon);
        }
    }

    private void showLargeMap() {
        int[] positon = new int[2];
        toolBar.getLocationInWindow(positon);
        // Slides the toolbar down by its height minus the toggle's height. For example, a 400 px
        // toolbar and a 60 px toggle give a 340 px shift, leaving a 60 px strip visible.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(toolBar, "translationY", toolBar.getHeight() - toggleView.getHeight());
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(anim2);
        animSet.start();
    }

    private void closeLargeMap() {
        int[] positon = new int[2];
        toolBar.getLocationInWindow(positon);
        // Returns the toolbar to its laid-out position, accelerating over 300 ms.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(toolBar, "translationY", 0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.play(anim2);
        animSet.start();
    }
}
