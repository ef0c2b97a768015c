/*
 * Lists the signed-in user's complaint and suggestion records page by page and opens a detail
 * screen for a tapped row. request fetches one page for the current user through NetworkRequest
 * and hands the returned list to notifiData. getView builds or reuses a row and binds a Suggest
 * into it through the holder. Each holder keeps the last bound Suggest, so the click listener set
 * once in its constructor always sends the record the recycled row currently shows.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.manager.ManagerLifeDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Property;
import com.wellatec.model.User;
import com.wellatec.model.manager.Suggest;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 投诉建议
 * 
 */
public class ManagerSuggetAdapter extends BaseListViewAdapter<Suggest>{

	public ManagerSuggetAdapter(Context context) {
		super(context);
	}

	@Override
	public void request(int currentPage) {
		// With no signed-in user no request is made, so the list keeps whatever it already held.
		User user = DRApplication.getInstance().getUser_2();
		if (user == null)
			return;
		NetworkRequest.getInstance().suggestList(user.id, currentPage, new Callback<BaseSequenceType<Suggest>>() {

			@Override
			public void failure(RetrofitError arg0) {
			}

			@Override
			public void success(BaseSequenceType<Suggest> suggest, Response response) {
				notifiData(suggest.getList());
			}
		});
	}
	
	@Override
	protected View getView(int postion, View convertView) {
		ViewHolder holder = null;
		// A new row is inflated and given a holder only once; recycled rows carry their holder in
		// the tag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.manager_life_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs on every call, new or recycled, so a reused row never keeps the previous
		// item's text.
		holder.init(getItem(postion));
		
		return convertView;
	}
	
	private static class ViewHolder{
		
		private TextView dateView;//日期
		private TextView tagView;//状态
		
		private TextView titleView;//标题
		private TextView contentView;//内容
		private Suggest suggest;
		private Context context;
		
		public ViewHolder(final Context context,View view) {
			this.context=context;
			dateView = (TextView) view.findViewById(R.id.manager_life_item_date);
			tagView = (TextView) view.findViewById(R.id.manager_life_item_type_tv);
			titleView = (TextView) view.findViewById(R.id.manager_life_item_title_tv);
			contentView = (TextView) view.findViewById(R.id.manager_life_item_content_tv);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The extras are read when the row is tapped, so the Suggest sent is the one
					// last passed to init, not the one bound when the holder was built.
					Intent intent=new Intent(context, ManagerLifeDetailActivity.class);
					intent.putExtra("type", Property.TYPE_COPLAINTS);
					intent.putExtra("Suggest", suggest);
					context.startActivity(intent);
				}
			});
		}
		
		public void init(Suggest suggest){
			this.suggest=suggest;
			dateView.setText(suggest.createDate);
			int status=suggest.state;
			// States 0, 1 and 2 each pick their own string; any other value, for example 5, falls
			// through to the cancel string.
			if (status == 0) {
				tagView.setText(context.getString(R.string.tips_smart_clock_unoperate));
			} else if (status == 1) {
				tagView.setText(context.getString(R.string.tips_smart_clock_operate));
			}else if (status == 2) {
				tagView.setText(context.getString(R.string.tips_smart_clock_process));
			}else{
				tagView.setText(context.getString(R.string.tips_smart_clock_cancel));
			}
			
			
			// Only state 0 is drawn in blue; every other state, including values that show the
			// cancel text, is gray.
			tagView.setTextColor(context.getResources().getColor(suggest.state == 0 ? R.color.color_blue:R.color.gray_color));
			titleView.setText(suggest.type);
			contentView.setText(suggest.content);
			
		}
		
		
	}
}
