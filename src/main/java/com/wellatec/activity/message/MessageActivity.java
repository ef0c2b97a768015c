/*
 * Shows a fixed menu of message categories, one row per entry of the message_titles string array,
 * each with the icon at the same index in images. For each row the adapter queries the local
 * push-message store for the signed-in user. The first stored message of that category fills the
 * name and date texts, and any unread message of it makes the tag view visible. Tapping a row
 * opens MessageListActivity with type position+1. Rows are rebuilt on restart and whenever a push
 * message arrives, so the preview and unread tag pick up new data.
 */
package com.wellatec.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MessageActivity extends HeaderActivity{

	private String[] titles;
	/**
	 * Ten icons; getView indexes this array with the same position as titles, so message_titles
	 * must not have more than ten entries.
	 */
	private int[] images = new int[] { R.mipmap.message_life_icon,
			R.mipmap.message_fee_icon, R.mipmap.message_life2_icon,
			R.mipmap.message_alert_icon, R.mipmap.message_family_icon,
			R.mipmap.message_tech_icon, R.mipmap.message_market_icon,
			R.mipmap.message_order_icon, R.mipmap.message_sport_icon,
			R.mipmap.message_system_icon };

	private PullToRefreshListView listView;
	private MAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		titles = getResources().getStringArray(R.array.message_titles);

		listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		TextView emptyView = (TextView) findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		adapter = new MAdapter(this);

		// Refresh gestures are off: the rows are fixed, and updates come only from
		// notifyDataSetChanged.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-runs getView for every row, so the preview text and unread tag are queried again
		// after returning from another screen.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, "信息查询");
	}
	
	@Override
	protected void handlePushMessage(PushMessage msg) {
		super.handlePushMessage(msg);
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void performClick(View v) {
		super.performClick(v);
	}

	private class MAdapter extends BaseAdapter {
		/**
		 * Read once, when the adapter is built; if it is null, rows show only icon and title, and
		 * both database queries are skipped.
		 */
		private User user = DRApplication.getInstance().getUser_2();
		private PushMessageService pushMessageService;

		public MAdapter(Context context) {
			pushMessageService = PushMessageService.getService(context);
		}

		@Override
		public int getCount() {
			// A null titles array gives an empty list rather than a crash.
			return titles == null ? 0 : titles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so every field below is set from scratch,
			// including the cleared texts in the empty case.
			View view = LayoutInflater.from(MessageActivity.this).inflate(
					R.layout.message_item_layout, null);
			View tagIv = view.findViewById(R.id.message_tag_iv);
			ImageView avaterIv = (ImageView) view
					.findViewById(R.id.message_item_iv);
			TextView titleTv = (TextView) view
					.findViewById(R.id.message_item_title_tv);
			TextView nameTv = (TextView) view
					.findViewById(R.id.message_item_name_tv);
			TextView dateTv = (TextView) view
					.findViewById(R.id.message_item_date_tv);

			avaterIv.setImageResource(images[position]);
			titleTv.setText(titles[position]);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(MessageActivity.this,
							MessageListActivity.class);
					// The type sent is 1-based. Row 0 sends 1, which getQueryTypes maps to
					// {"life_service"}, and MessageListActivity uses titles[0] as its header.
					intent.putExtra("type", position+1);
					startActivity(intent);
				}
			});
			if(user != null){
				// Only the first element of the result is shown as the row's preview.
				List<PushMessage> messages = pushMessageService.getAllMessage(user.id, getQueryTypes(position + 1));
				if(messages != null && !messages.isEmpty()){
					PushMessage message = messages.get(0);
					nameTv.setText(message.getAlertMessage());
					dateTv.setText(message.getMessageTime());
				}else{
					nameTv.setText("");
					dateTv.setText("");
				}
				// unread messages of this type
				List<PushMessage> unreadMessages = pushMessageService.getAllMessage(false, user.id, getQueryTypes(position + 1));
				if(unreadMessages != null && !unreadMessages.isEmpty()){
					tagIv.setVisibility(View.VISIBLE);
				}else{
					tagIv.setVisibility(View.GONE);
				}
			}
			return view;
		}
		
		/**
		 * Maps a 1-based category number to the message-type keys used for queries. Case 0
		 * ("notice") is never reached from getView, which passes position+1. Any number outside
		 * 0..10 returns null. Example: type 4 gives {"securityRecord"}.
		 */
		public String[] getQueryTypes(int type){
			String[] typs = null;
			switch (type) {
			case 0:
				typs = new String[]{"notice"};
				break;
			case 1:
				typs = new String[]{"life_service"};
				break;
			case 2:
				typs = new String[]{"payment"};
				break;
			case 3:
				typs = new String[]{"wisdom"};
				break;
			case 4:
				typs = new String[]{"securityRecord"};
				break;
			case 5:
				typs = new String[]{"family"};
				break;
			case 6:
				typs = new String[]{"technology"};
				break;
			case 7:
				typs = new String[]{"market"};
				break;
			case 8:
				typs = new String[]{"order"};
				break;
			case 9:
				typs = new String[]{"sport"};
				break;
			case 10:
				typs = new String[]{"system"};
				break;
			}
			return typs;
		}
	}
}
