/*
 * Settings screen with two checkboxes and a grid of the user's cameras. Both checkbox states and
 * the chosen camera are kept in SecuritySharePreHelper under the name "security". Each checkbox
 * change writes its flag at once. The grid lists the channels returned by the server and ticks the
 * one whose id matches the stored id. Tapping a camera stores it as the chosen one only while the
 * monitor option is on.
 */
package com.wellatec.activity.security;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.SecuritySharePreHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SecuritySettingActivity extends HeaderActivity implements CompoundButton.OnCheckedChangeListener{
	private CheckBox alarm;
	private CheckBox moniter;
	private GridView gridView;
	private MAdapter adapter;

	private SecuritySharePreHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_setting_safe);
		initView();
		loadCamera();
	}

	private void initView(){
		gridView = (GridView) findViewById(R.id.grid_view);
		adapter = new MAdapter(this);
		gridView.setAdapter(adapter);

		moniter = (CheckBox) findViewById(R.id.moniter);
		alarm = (CheckBox) findViewById(R.id.alarm);
		moniter.setOnCheckedChangeListener(this);
		alarm.setOnCheckedChangeListener(this);

		// The helper must be initialised before setChecked below, because setChecked fires
		// onCheckedChanged, which writes through the helper.
		helper = SecuritySharePreHelper.getInstance();
		helper.initialize(this, "security");

		// Restoring the boxes calls onCheckedChanged, which writes the same stored values back.
		alarm.setChecked(helper.isAlarm());
		moniter.setChecked(helper.isMonitor());
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		initHeaderStyle(HeaderStyle.LEFT, "功能设置");
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if(compoundButton == alarm){
			helper.setAlarm(isChecked);
		}else if(compoundButton == moniter){
			helper.setMonitor(isChecked);
		}
	}

	private void loadCamera(){
		NetworkRequest.getInstance().getSecurityChannel(DRApplication.getInstance().getUser_2().id, 2, new retrofit.Callback<BaseSequenceType<SecurityChannel>>() {
			@Override
			public void success(BaseSequenceType<SecurityChannel> securityChannelBaseSequenceType, Response response) {
				if(securityChannelBaseSequenceType != null && securityChannelBaseSequenceType.getSize() != 0){
					updateCamera(securityChannelBaseSequenceType.getList());
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	private void updateCamera(List<SecurityChannel> channels){
		// A null or empty list keeps whatever the grid already shows.
		if(channels == null || channels.size() == 0){
			return;
		}
		adapter.update(channels);
	}

	private class MAdapter extends BaseAdapter{
		private Context context;
		private List<SecurityChannel> list;

		public MAdapter(Context context){
			this.context = context;
			list = new ArrayList<>();
		}

		/**
		 * Clears the list before adding, so the grid shows exactly the new channels and not an
		 * accumulation.
		 */
		public void update(List<SecurityChannel> lists){
			list.clear();
			list.addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			view = LayoutInflater.from(context).inflate(R.layout.family_safe_item_layout, null);
			TextView title_tv = (TextView)view.findViewById(R.id.title_tv);
			ImageView tag_iv = (ImageView)view.findViewById(R.id.tag_iv);

			final SecurityChannel channel = (SecurityChannel) getItem(i);
			title_tv.setText(channel.getChannelName());
			// The id is turned into a string to match the stored one, e.g. channel id 7 becomes
			// "7" and is ticked when "7" is stored.
			tag_iv.setImageResource(("" + channel.getChannelId()).equals(helper.getCameraChannelid()) ? R.mipmap.choose_checked : R.mipmap.choose_nomarl);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With the monitor option off, a tap changes nothing.
					if(helper.isMonitor()){
						notifyDataSetChanged();
						// The refresh requested above rebuilds the rows from the stored id, so the
						// tick moves to the tapped camera.
						helper.setCameraChannel(channel.getChannelName());
						helper.setCameraChannelid("" + channel.getChannelId());
					}
				}
			});

			return view;
		}
	}

}
