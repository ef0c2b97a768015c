/*
 * Lists the areas under parentId through getArea, one row per Province name. The page number given
 * to request is not sent, so each load fetches the same list under that parentId. The String base
 * constructor starts no load, so this constructor starts one after storing parentId.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.Province;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CityAdapter extends BaseListViewAdapter<Province> {

	private String parentId;

	public CityAdapter(Context mContext, String parentId) {
		super(mContext, parentId);
		this.parentId = parentId;
		// Must follow the assignment above, because refreshUp calls request straight away and
		// request reads parentId.
		this.refreshUp(null);
	}

	@Override
	public void request(int page) {
		NetworkRequest.getInstance().getArea(parentId, new Callback<BaseSequenceType<Province>>() {

			// currentPage is 1 here, so the empty result also clears any areas shown before.
			@Override
			public void failure(RetrofitError arg0) {
				// End the load with no items so the refresh state completes.
				notifiData(new ArrayList<Province>());
			}

			@Override
			public void success(BaseSequenceType<Province> sequence, Response arg1) {
				notifiData(sequence.getList());
			}
		});
	}

	@Override
	protected View getView(int postion, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.text_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(postion));
		return convertView;
	}

	private static class ViewHolder {

		private Context context;
		private TextView titleView;

		public ViewHolder(Context context, View convertView) {
			this.context = context;
			// The root view of text_item_layout is cast directly, so that layout's root must be a
			// TextView.
			titleView = (TextView) convertView;
		}

		public void init(Province province) {
			titleView.setText(province.name);

		}
	}
}
