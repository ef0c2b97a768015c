/*
 * Loads the camera channels of one channel type for the current user and lists their names.
 * channelType and titleId are hooks: this class answers 1 and the child title, and subclasses
 * override them to reuse the same loading and list. The channel objects and the adapter's names
 * are cleared and refilled together, so a row index always maps to the same channel. A tap passes
 * that channel to the live-view activity.
 */
package com.wellatec.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 儿童安防: the cameras of channel type 1 (the children's places); a row opens its live view.
 */
public class ChildSecurityActivity extends HeaderActivity implements AdapterView.OnItemClickListener {

	/**
	 * Kept in the same order and length as the adapter's names; only the success callback changes
	 * it.
	 */
	private final List<SecurityChannel> channels = new ArrayList<SecurityChannel>();
	private ArrayAdapter<String> adapter;

	/**
	 * Channel type sent to the server; subclasses return their own.
	 */
	protected int channelType() {
		return 1;
	}

	protected int titleId() {
		return R.string.title_child_security;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alert);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		listView.setEmptyView(findViewById(R.id.empty_view));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		NetworkRequest.getInstance().getSecurityChannel(DRApplication.getInstance().userID, channelType(),
				new Callback<BaseSequenceType<SecurityChannel>>() {
					@Override
					public void success(BaseSequenceType<SecurityChannel> sequence, Response response) {
						// Clearing both first keeps them aligned, and a null or empty reply leaves
						// an empty list.
						channels.clear();
						adapter.clear();
						if (sequence != null && sequence.getList() != null) {
							for (SecurityChannel channel : sequence.getList()) {
								channels.add(channel);
								adapter.add(channel.getChannelName());
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showShortToast(getString(R.string.tips_load_failed));
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the pull-to-refresh list counts its header as row 0
		int index = position - ((ListView) parent).getHeaderViewsCount();
		// Example: with one header row, position 1 gives index 0, the first channel; a tap on the
		// header (index -1) or past the end does nothing.
		if (index >= 0 && index < channels.size()) {
			Intent intent = new Intent(this, magnifymonitorActivity.class);
			intent.putExtra("channel", channels.get(index));
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, getString(titleId()));
	}
}
