/*
 * Lets the user view, move, resize, save and delete a circular geofence for one watch on an AMap
 * 2D map. onCreate reads the "baby" extra and fires two requests. The first fetches the watch's
 * last location and places a marker if no centre is set yet. The second fetches the saved fence,
 * which sets the centre and radius and redraws. Map taps move the centre, plus and minus change
 * the radius in steps of 100, ok posts the centre and radius, and delete removes the fence. The
 * fields latLng and radius are the shared state read by display, updateLocateCircle and commit.
 * The MapView lifecycle is forwarded from the activity callbacks.
 */
package com.wellatec.activity.love;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.wellatec.R;
import com.wellatec.activity.BaseActivity;
import com.wellatec.network.net.LoveNetwork;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleSettingActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener, AMap.OnMapClickListener {
    private MapView mapView;
    private Baby baby;
    /**
     * Circle radius given to the map and sent unchanged by commit. It starts at 0 until a saved
     * fence loads or the user changes it.
     */
    private int radius;
    public AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Fence centre. It stays null until the saved fence, the last watch location or a map tap
     * supplies one.
     */
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_setting_love);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("baby")) {
            // Every request below reads accountId, token and watchDeviceId from this object, so
            // the screen needs the "baby" extra.
            baby = (Baby) intent.getSerializableExtra("baby");
        }
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used, and the
        // later lifecycle calls are forwarded below.
        mapView.onCreate(savedInstanceState);
        // The client is released in stopLocate when the activity is destroyed.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        // Both requests are asynchronous, and their replies can arrive in either order. If the
        // fence reply lands first, latLng is already set and the last-location reply skips its
        // marker.
        getCurrentLocation();
        getLocateCircle();
        mapView.getMap().setOnMapClickListener(this);
        View plus = findViewById(R.id.plus);
        plus.setOnClickListener(this);
        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
        View delete = findViewById(R.id.delete);
        delete.setOnClickListener(this);
        View minus = findViewById(R.id.minus);
        minus.setOnClickListener(this);
    }


    private void display() {
        TextView number = (TextView) findViewById(R.id.number);
        number.setText("" + radius);
        // The radius text is updated even when no centre exists yet. In that case
        // updateLocateCircle draws nothing.
        updateLocateCircle();
    }

    private void startLocate() {
        // Requests one high-accuracy fix with address lookup and active Wi-Fi scanning, with mock
        // locations refused. The result arrives in onLocationChanged.
        mLocationOption  = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, "电子安全栅栏");
        // Zoom buttons are hidden while pinch zoom stays on.
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setZoomGesturesEnabled(true);
    }

    @Override
    protected void onRightClick(View tView) {
        super.onRightClick(tView);
    }

    @Override
    public void performClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                commit();
                break;
            case R.id.plus:
                // Plus and minus move the radius by 100 in either direction.
                changeSize(100);
                break;
            case R.id.minus:
                changeSize(-100);
                break;
            case R.id.delete:
                delete();
                break;
            default:
                break;
        }
    }

    private void commit() {
        // With no centre chosen, nothing is sent and no toast appears.
        if (latLng != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("latitude", latLng.latitude);
                json.put("longitude", latLng.longitude);
                json.put("radius", radius);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                    String.format("logon/fence/%s", baby.watchDeviceId), json.toString(), "POST", new LoveNetwork.OnContentCallback() {
                @Override
                public void onCallback(int httpCode, String json, String oper) {
                    System.out.println("fence:" + json);
                    // Only HTTP 200 counts as success. The raw reply is printed either way.
                    if (httpCode == 200) {
                        Toast.makeText(CircleSettingActivity.this, "设置围栏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CircleSettingActivity.this, "设置围栏失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void changeSize(int size) {
        // Example: a radius of 50 minus 100 gives -50, which is clamped to 0, and one plus then
        // gives 100.
        radius += size;
        if (radius < 0) {
            radius = 0;
        }
        display();
    }

    private void getCurrentLocation() {
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                "logon/watchLocation/" + baby.watchDeviceId + "/last", "", "GET", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int httpCode, String json, String oper) {
                // Replies other than 200 are ignored without a message.
                if (httpCode == 200) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A centre already set by the fence reply or a tap wins over the last
                        // watch location. This path draws only a marker, with no circle.
                        if (object != null && latLng == null) {
                            // getDouble throws if a field is missing. The catch below then leaves
                            // latLng null.
                            latLng = new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
                            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                            MarkerOptions option = new MarkerOptions();
                            option.position(latLng);
                            option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
                            mapView.getMap().clear();
                            mapView.getMap().addMarker(option);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getLocateCircle() {
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                "logon/fence/" + baby.watchDeviceId, "", "GET", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int httpCode, String json, String oper) {
                // This runs only for a 200 reply. An empty or unreadable body keeps the current
                // latLng and radius.
                if (httpCode == 200 && !TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    LocateCircle circle = null;
                    try {
                        circle = gson.fromJson(json, LocateCircle.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (circle == null) {
                        return;
                    }
                    latLng = new LatLng(circle.latitude, circle.longitude);
                    // The cast drops the fraction, so a stored radius of 250.7 becomes 250.
                    radius = (int) circle.radius;
                    display();
                }
            }
        });
    }

    private void updateLocateCircle() {
        if (latLng != null) {
            // The map is cleared first so only one marker and one circle are drawn.
            mapView.getMap().clear();
            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            MarkerOptions option = new MarkerOptions();
            option.position(latLng);
            option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
            mapView.getMap().clear();
            mapView.getMap().addMarker(option);
            // The stroke is opaque green 2 px wide, and the fill is blue at alpha 0x33.
            mapView.getMap().addCircle(new CircleOptions().center(latLng).radius(radius)
                    .strokeColor(0xFF00FF00).fillColor(Color.argb(0x33, 0x4d, 0xab, 0xf5)).strokeWidth(2));
        }
    }

    private void delete() {
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                String.format("logon/fence/%s", baby.watchDeviceId), "", "DELETE", new LoveNetwork.OnContentCallback() {
            @Override

            public void onCallback(int httpCode, String json, String oper) {
                if (httpCode == 200) {
                    // Only the radius resets. The centre is kept, so display redraws the marker
                    // with a zero-radius circle.
                    radius = 0;
                    Toast.makeText(CircleSettingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    display();
                } else {
                    Toast.makeText(CircleSettingActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The map is destroyed first, then the location client is stopped and released.
        stopLocate();
    }

    private void stopLocate() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Setting the field to null makes any later call skip the release.
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A nonzero error code leads to a short failure toast instead of a marker.
        if (amapLocation != null
                && amapLocation.getErrorCode() == 0) {
            displayLocation(amapLocation);
        } else {
            String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void displayLocation(AMapLocation amapLocation) {
        // This local point is used only for the camera and marker. It does not change the fence
        // centre field.
        LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        MarkerOptions option = new MarkerOptions();
        option.position(latLng);
        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_locate_green));
        mapView.getMap().clear();
        mapView.getMap().addMarker(option);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap moves the centre and redraws with the current radius. Nothing is saved until ok is
        // pressed.
        this.latLng = latLng;
        display();
    }
}
