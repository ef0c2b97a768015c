/*
 * Shows a family-care screen for a linked watch: a map with the watch's last reported position,
 * its fence circle, the battery level, and links to history, voice, sport, phone and settings.
 * onCreate starts three independent GET requests through LoveNetwork (location, baby info, fence),
 * but only when the user exists and checkLoveUseable() is true. The location response drops a
 * marker and starts a reverse geocode, whose result fills the address view. The baby info response
 * fills the shared `baby` field, which later screens receive as the "baby" extra; several actions
 * show a loading toast while it is still null. MapView lifecycle calls are forwarded, and "family"
 * push messages open an authorization dialog whose confirm button posts a grant request.
 */
package com.wellatec.activity.love;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wellatec.R;
import com.wellatec.activity.shopping.BaseShoppingActivity;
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
 * 家人关怀
 */
public class LoveActivity extends BaseShoppingActivity implements
        LocationSource, AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {


    private MapView mapView;
    /**
     * Set by activate() and cleared by deactivate(); onLocationChanged forwards fixes to the map
     * only while this is non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate(), then stopped, destroyed and nulled in deactivate(), so a later
     * activate() builds a fresh client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private User user;
    private ProgressBar progress;
    private TextView progress_percent;
    private TextView addressView;
    /**
     * Null until the getBabyInfo callback parses a response; it carries the identity fields other
     * love screens use for their own requests.
     */
    private Baby baby;

    /**
     * Built only when the love features are usable, and before getCurrentLocation runs, because
     * that callback issues a query on it.
     */
    private GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love);
        // Taken from the application singleton and may be null, which the gate below checks.
        user = DRApplication.getInstance().getUser_2();
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        // 此方法必须调用
        mapView.onCreate(savedInstanceState);
        // When this fails, no click listeners are set and no requests run, so progress,
        // addressView and geocoderSearch stay null and the map stays empty.
        if (user != null && user.checkLoveUseable()) {

            findViewById(R.id.love_sport_tv).setOnClickListener(this);
            findViewById(R.id.love_phone_tv).setOnClickListener(this);
            findViewById(R.id.love_voice_tv).setOnClickListener(this);
            findViewById(R.id.love_history_tv).setOnClickListener(this);
            progress = (ProgressBar) findViewById(R.id.progress);
            progress_percent = (TextView) findViewById(R.id.progress_percent);
            addressView = (TextView) findViewById(R.id.love_address_tv);
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);

            // Nothing waits for anything else here, so the three responses may arrive in any
            // order.
            getCurrentLocation();
            getBabyInfo();
            getLocateCircle();
        }
    }

    private void getLocateCircle() {
        // The fence is keyed by deviceCode, with an empty body and GET.
        LoveNetwork.getInstance().execute(user.accountId, user.token,
                "logon/fence/" + user.deviceCode, "", "GET", new LoveNetwork.OnContentCallback() {
                    @Override
                    public void onCallback(int statusCode, String returnString, String action) {
                        // An empty body draws nothing. A body Gson cannot parse is only logged and
                        // draws nothing.
                        if (!TextUtils.isEmpty(returnString)) {
                            Gson gson = new Gson();
                            try {
                                // Gson fills the latitude, longitude and radius fields that
                                // updateLocateCircle reads.
                                LocateCircle locateCircle = gson.fromJson(returnString, LocateCircle.class);
                                if (locateCircle != null) {
                                    updateLocateCircle(locateCircle);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    private void updateLocateCircle(LocateCircle locateCircle) {
        // Each call adds a new circle and leaves earlier ones in place. The fill alpha 0x33 is 51
        // of 255, about 20% opacity over RGB 0x4dabf5, and the radius is in metres, as AMap
        // circles expect.
        mapView.getMap().addCircle(new CircleOptions().center(new LatLng(locateCircle.latitude,locateCircle.longitude))
                .radius(locateCircle.radius).strokeColor(Color.GREEN)
                .fillColor(Color.argb(0X33, 0X4d, 0Xab, 0Xf5))  //0x4dabf5
                .strokeWidth(2));
    }

    private void getBabyInfo() {
        LoveNetwork.getInstance().execute(user.accountId, user.token,
                "logon/baby/" + user.deviceId, "", "GET", new LoveNetwork.OnContentCallback() {
                    @Override
                    public void onCallback(int statusCode, String returnString, String action) {
                        if (!TextUtils.isEmpty(returnString)) {
                            Gson gson = new Gson();
                            // After parsing, the identity fields are overwritten from the
                            // logged-in user. This lets screens that receive this Baby, such as
                            // the add-contact form, send authenticated requests with its
                            // accountId, token and watchDeviceId.
                            baby = gson.fromJson(returnString, Baby.class);
                            baby.token = user.token;
                            baby.accountId = user.accountId;
                            baby.id = user.deviceId;
                            baby.token = user.token;
                            // watchDeviceId takes the deviceCode, the same key the fence and
                            // location paths use.
                            baby.watchDeviceId = user.deviceCode;
                            // The battery value is treated as a percentage, for both the label and
                            // the bar with its max of 100.
                            progress_percent.setText(baby.battery + "%");
                            progress.setProgress(baby.battery);
                            progress.setMax(100);
                            // Values below 30 turn the label to its selected state and the bar
                            // red. For example, 29 shows red and 30 shows blue.
                            if(baby.battery < 30){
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

    private void getCurrentLocation() {
        LoveNetwork.getInstance().execute(user.accountId, user.token,
                "logon/watchLocation/" + user.deviceCode+"/last", "", "GET", new LoveNetwork.OnContentCallback() {
                    @Override
                    public void onCallback(int statusCode, String returnString, String action) {
                        if (!TextUtils.isEmpty(returnString)) {
                            JSONObject jsonObject = null;
                            try {
                                // If the body is not valid JSON, jsonObject stays null, so no
                                // marker, camera move or geocode happens.
                                jsonObject = new JSONObject(returnString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonObject != null) {
                                try {
                                    // getDouble throws JSONException when a key is missing or not
                                    // numeric; the catch below then skips everything after this
                                    // line.
                                    LatLng marker1 = new LatLng(jsonObject.getDouble("latitude"),jsonObject.getDouble("longitude"));
                                    // Zoom level 14 is applied in the same animation as the pan.
                                    mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(marker1, 14));
                                    //创建MarkerOptions对象
                                    MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.position(marker1);
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
                                    // Each response adds another marker and leaves earlier markers
                                    // in place.
                                    mapView.getMap().addMarker(markerOption);//adds the Marker to the map.

                                    // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(marker1.latitude,marker1.longitude), 200,
                                            GeocodeSearch.AMAP);
                                    // A 200 m search radius in AMap coordinates; the result
                                    // arrives in onRegeocodeSearched, which writes the address
                                    // text.
                                    geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. It sets the title, the history-alert icon that triggers
        // onRightClick and the settings icon that triggers onSubRightClick.
        initHeaderView("家人关怀", R.mipmap.history_alert_icon, R.mipmap.setting_icon);
        // Hides an order icon from the shopping base header that this screen does not use.
        findViewById(R.id.order_iv).setVisibility(View.GONE);
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        // Alert history needs the baby identity, so until getBabyInfo has filled it, only a
        // loading toast is shown.
        if (baby == null) {
            Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, LoveHistoryAlertActivity.class);
        intent.putExtra("baby", baby);
        startActivity(intent);
    }

    @Override
    protected void onSubRightClick(View view) {
        super.onSubRightClick(view);
        // Passes the current baby as the extra, with no loading check before it.
        Intent intent = new Intent(this, LoveSettingActivity.class);
        intent.putExtra("baby", baby);
        startActivity(intent);
    }

    @Override
    public void performClick(View v) {
        // History and voice need baby and toast while it loads. Sport opens without any extra.
        // Phone goes through showPhoneDialog, which does nothing silently while baby is null.
        switch (v.getId()) {
            case R.id.love_history_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent histroyIntent = new Intent(LoveActivity.this, LoveHistoryNotesActivity.class);
                histroyIntent.putExtra("baby", baby);
                startActivity(histroyIntent);
                break;
            case R.id.love_voice_tv:
                if (baby == null) {
                    Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent voiceIntent = new Intent(LoveActivity.this, LoveVoiceActivity.class);
                voiceIntent.putExtra("baby", baby);
                startActivity(voiceIntent);
                break;
            case R.id.love_sport_tv:
                Intent sportIntent = new Intent(LoveActivity.this, LoveSportActivity.class);
                startActivity(sportIntent);
                break;
            case R.id.love_phone_tv:
                showPhoneDialog();
                break;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and releases the location client while paused; it is rebuilt only when activate()
        // is called again.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client before the map is destroyed.
        deactivate();
        mapView.onDestroy();
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Shown on every callback, including failed fixes.
        Toast.makeText(this, "位置移动了", Toast.LENGTH_SHORT).show();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Only fixes with error code 0 reach the map and the address text. This overwrites
                // any address the reverse geocode has written.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                addressView.setText(amapLocation.getAddress());
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A repeated activate() while a client exists only swaps the listener; it does not start a
        // second client.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位，在deactivate()中停止并销毁
            mlocationClient.startLocation();
        }
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Nulling here is what lets the next activate() pass its null check and create a new
        // client.
        mlocationClient = null;
    }

    /**
     * 拨打电话
     */
    private void showPhoneDialog() {
        // Does nothing until getBabyInfo has filled baby. ACTION_CALL dials directly and needs the
        // CALL_PHONE permission; without it the dialer is opened with the number instead.
        if (baby != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");

            Uri data = Uri.parse("tel:" + baby.phoneNumber);
            intent.setData(data);
            try {
                startActivity(intent);
            } catch (SecurityException e) {
                startActivity(new Intent(Intent.ACTION_DIAL, data));
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A null result is ignored, and the result code in i is not checked before the address is
        // read.
        if (regeocodeResult == null) {
            return;
        }
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        if(regeocodeAddress != null){
            // Replaces the address text with AMap's formatted address for the watch's last
            // position.
            addressView.setText(regeocodeAddress.getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    protected void handlePushMessage(final PushMessage message) {
        super.handlePushMessage(message);
        // Reacts only to "family" messages that carry an alarm id in extend0; all other messages
        // get only the base handling.
        if (TextUtils.equals("family", message.getMessageType()) && !TextUtils.isEmpty(message.getExtend0())) {
            LoveAuthorizeDialog loveAuthorizeDialog = new LoveAuthorizeDialog(this);
            String title = null;
            // extend1 picks the title among SOS, low battery, fence exit and strap removed. Any
            // other value leaves the title null when the dialog is shown.
            if(TextUtils.equals("SOS",message.getExtend1())){
                title = "SOS报警";
            } else if(TextUtils.equals("lowbat",message.getExtend1())){
                title = "低电量报警";
            } else if(TextUtils.equals("fence",message.getExtend1())){
                title = "闯出电子围栏报警";
            } else if(TextUtils.equals("remove",message.getExtend1())){
                title = "手环脱落";
            }
            loveAuthorizeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the confirm button triggers a request; clicks on other views are
                    // ignored.
                    switch (view.getId()) {

                        case R.id.confirm:
                            // 允许授权接口
                            User user = DRApplication.getInstance().getUser_2();
                            if (user != null) {
                                // Sends user.id as the member id and extend0 as the alarm id.
                                wriststrapAlarmGrant(user.id, message.getExtend0());
                            }
                            break;
                    }
                }
            });

            loveAuthorizeDialog.show(title,message.getAlertMessage());

        }
    }

    private void wriststrapAlarmGrant(String memberID, String alarmId) {
        NetworkRequest.getInstance().wriststrapAlarmGrant(memberID, alarmId, new Callback<BaseObjectType>() {

            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                // On success the server's message is shown; on failure a fixed text is shown.
                showShortToast(baseObjectType.message);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showShortToast("授权失败");
            }
        });
    }
}
