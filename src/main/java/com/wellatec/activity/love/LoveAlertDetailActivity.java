/*
 * Shows the details of one wristband alarm together with the watch's last known position. onCreate
 * reads the "baby" and "alarmId" extras, starts the MapView with the saved state, binds the views,
 * and then sends two independent requests. One request fills the handling text, a vertical
 * timeline of states and a row of thumbnails from the alarm record. The other request centres the
 * map on the watch's latest latitude and longitude and drops a marker there. Every Activity
 * lifecycle callback is passed on to the MapView, which the map needs in order to pause, resume,
 * save its state and release its resources.
 */
package com.wellatec.activity.love;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.ImagePagerActivity;
import com.wellatec.model.love.WristsrapAlarm;
import com.wellatec.model.manager.ManagerState;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.NetworkRequest;
import com.wellatec.network.net.LoveNetwork;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 守护者状态页面
 */
public class LoveAlertDetailActivity extends HeaderActivity {
    private MapView mapView;
    /**
     * Cached by init(); the location callback calls mapView.getMap() directly instead of reading
     * this field.
     */
    private AMap aMap;
    /**
     * Holds the last alarm returned by getWriststrapAlarm; it is null until that request succeeds
     * with an object.
     */
    private WristsrapAlarm alarm;
    private String alarmId;
    /**
     * Receives one inflated row per ManagerState and is cleared each time initStateLayout runs.
     */
    private LinearLayout stateLayout;
    /**
     * Thumbnails are appended here and never cleared, so a second load would add a second set.
     */
    private LinearLayout stateContentLayout;
    private TextView contentView;
    /**
     * Supplies the account id, token and watch device id for the location request; it is set only
     * when the intent carries "baby".
     */
    private Baby baby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_alert_detail);

        if (getIntent() != null && getIntent().hasExtra("baby")) {
            baby = (Baby) getIntent().getSerializableExtra("baby");
        }

        // When the extra is absent this is null, and it is passed unchanged to the alarm request.
        alarmId = getIntent().getStringExtra("alarmId");

        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved bundle before its map is obtained, so
        // this comes before init().
        mapView.onCreate(savedInstanceState);

        // initView runs before both requests, so the views that the callbacks write to are already
        // bound.
        init();
        initView();
        getWriststrapAlarm();
        getCurrentLocation();
    }


    private void getCurrentLocation() {

        // A GET with an empty body; for example, a watchDeviceId of "W1" gives the path
        // "logon/watchLocation/W1/last".
        LoveNetwork.getInstance().execute(baby.accountId, baby.token, "logon/watchLocation/" + baby.watchDeviceId + "/last", "", "GET", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int code, String content, String action) {
                // Empty content leaves the map at its default camera with no marker.
                if (!TextUtils.isEmpty(content)) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (object != null) {

                        try {
                            // Both keys are required; a missing key throws a JSONException that
                            // the catch below absorbs, so no marker is drawn.
                            LatLng latLng = new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
                            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.position(latLng);
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
                            // Each response adds one more marker, and earlier markers are not
                            // removed.
                            mapView.getMap().addMarker(markerOption);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        stateLayout = (LinearLayout) findViewById(R.id.state_lt);
        stateContentLayout = (LinearLayout) findViewById(R.id.state_content_lt);
        contentView = (TextView) findViewById(R.id.state_content_tv);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_love_detail));
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard keeps the first map instance if init() is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        // Each lifecycle hook calls super first and then forwards the same event to mapView.
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the map state into the bundle that onCreate later hands back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void getWriststrapAlarm() {
        NetworkRequest.getInstance().getWriststrapAlarm(alarmId, new retrofit.Callback<BaseObjectType<WristsrapAlarm>>() {
            @Override
            public void success(BaseObjectType<WristsrapAlarm> object, Response response) {
                // A null object means no text, timeline or images are set.
                alarm = object.getObject();
                if (alarm != null) {
                    contentView.setText(alarm.handleDetail);
                    final String[] images = alarm.handleImgs;
                    List<ManagerState> managerStates = alarm.times;
                    // The alert section is hidden only when both lists are missing or empty; for
                    // example, one image with times null keeps it visible, and initStateLayout
                    // then draws nothing.
                    if ((images == null || images.length == 0) && (managerStates == null || managerStates.size() == 0)) {
                        findViewById(R.id.alert_lt).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.alert_lt).setVisibility(View.VISIBLE);
                        initStateLayout(alarm.times);
                        initImageLayout(alarm.handleImgs);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }

        });
    }

    /**
     * Turns each URL into a 180×180 thumbnail with 10 px of left padding, loaded by Universal
     * Image Loader. The view's tag stores its index so that a tap can open the pager at that
     * image.
     */
    private void initImageLayout(String[] images) {
        if (images != null) {
            final String[] urls = images;
            int length = urls.length;
            for (int i = 0; i < length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setPadding(10, 0, 0, 0);
                // These sizes are raw pixels, not dp.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(180, 180);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(urls[i], imageView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.IMAGE));
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view's measured size is passed through a static field before
                        // the pager starts. Tapping the third thumbnail opens the pager at
                        // position 2 with the full URL list.
                        ImagePagerActivity.imageSize = new ImageSize(v.getMeasuredWidth(), v.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(LoveAlertDetailActivity.this, Arrays.asList(urls), (Integer) imageView.getTag());
                    }
                });
                stateContentLayout.addView(imageView);
            }
        }
    }

    // 初始化流程状态布局
    private void initStateLayout(List<ManagerState> managerStates) {
        stateLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (managerStates != null) {
            int length = managerStates.size();
            for (int i = 0; i < length; i++) {
                ManagerState state = managerStates.get(i);
                View stateItem = inflater.inflate(R.layout.manager_life_detail_state_item_layout, null);
                TextView tvState = (TextView) stateItem.findViewById(R.id.manager_life_detail_state_tv);
                TextView tvStateName = (TextView) stateItem.findViewById(R.id.manager_life_detail_state_name_tv);
                TextView tvStateDate = (TextView) stateItem.findViewById(R.id.manager_life_detail_state_date_tv);
                ImageView stateIcon = (ImageView) stateItem.findViewById(R.id.manager_life_detail_state_iv);
                // An empty name hides the name view, but its text is still set with the operator
                // format.
                if (TextUtils.isEmpty(state.name)) {
                    tvStateName.setVisibility(View.GONE);
                }
                tvStateName.setText(getString(R.string.operator_str, state.name));
                if (TextUtils.isEmpty(state.date)) {
                    tvStateDate.setVisibility(View.GONE);
                }

                tvStateDate.setText(state.date);

                stateLayout.addView(stateItem);
                if (i == 0) {
                    tvState.setTextColor(getResources().getColor(R.color.color_blue));
                    tvStateName.setTextColor(getResources().getColor(R.color.color_blue));
                    tvStateDate.setTextColor(getResources().getColor(R.color.color_blue));
                    stateIcon.setImageResource(R.drawable.blue_icon);
                    stateItem.findViewById(R.id.manager_life_detail_state_line_top).setVisibility(View.INVISIBLE);
                }
                if (i == length - 1) {
                    stateItem.findViewById(R.id.manager_life_detail_state_line_bottom).setVisibility(View.INVISIBLE);
                }
                // The step label depends on the total count. With one row it is step1. With two
                // rows, row 0 gets step4 when status is 3 and step2 otherwise, and row 1 gets
                // step1. With three rows the labels are step3, step2 and step1. With more than
                // three rows the layout's own text stays.
                if (length == 1) {
                    tvState.setText(getString(R.string.tips_love_alert_step1));
                } else if (length == 2) {
                    if (i == 0) {
                        tvState.setText(state.status == 3 ? getString(R.string.tips_love_alert_step4) : getString(R.string.tips_love_alert_step2));
                    } else {
                        tvState.setText(getString(R.string.tips_love_alert_step1));
                    }
                } else if (length == 3) {
                    if (i == 0) {
                        tvState.setText(getString(R.string.tips_love_alert_step3));
                    } else if (i == 1) {
                        tvState.setText(getString(R.string.tips_love_alert_step2));
                    } else {
                        tvState.setText(getString(R.string.tips_love_alert_step1));
                    }
                }

            }
        }
    }
}
