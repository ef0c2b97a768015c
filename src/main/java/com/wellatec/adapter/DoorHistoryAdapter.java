/*
 * Paged list of door access records for the application's current userID. Page 1 is requested
 * while the adapter is being built, through BaseListViewAdapter's Context constructor. After each
 * response, success or failure, the current item count is passed to the hosting
 * DoorHistoryActivity, so the context must be that activity. Each row shows the time, the door
 * type, an icon chosen by operationType and an in/out label. Tapping a row with operationType "0"
 * looks up its code and opens DoorQcodeActivity.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.door.DoorHistoryActivity;
import com.wellatec.activity.device.door.DoorQcodeActivity;
import com.wellatec.activity.device.model.DoorHistory;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoorHistoryAdapter extends BaseListViewAdapter<DoorHistory> {

	public DoorHistoryAdapter(Context mContext) {
		// The super constructor calls request(1) at once, so DRApplication's userID is read while
		// this adapter is being constructed.
		super(mContext);
	}

	@Override
	protected View getView(int postion, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.door_history_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(postion));
		System.out.println("position : " + postion);
		return convertView;
	}

	@Override
	public void request(int page) {
		NetworkRequest.getInstance().doorHistory(DRApplication.getInstance().userID, page, new Callback<BaseSequenceType<DoorHistory>>() {

			@Override
			public void failure(RetrofitError arg0) {
				Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				if (plv != null) {
					plv.onRefreshComplete();
				}
				((DoorHistoryActivity) mContext).update(getCount());
			}

			@Override
			public void success(BaseSequenceType<DoorHistory> sequence, Response data) {
				// notifiData runs before update, so the count passed on already includes this
				// page, or 0 after an empty first page.
				notifiData(sequence.getList());
				((DoorHistoryActivity) mContext).update(getCount());
			}
		});
	}

	private static class ViewHolder implements View.OnClickListener {

		private TextView type;
		private ImageView operator_flag;

		private ImageView type_flag;
		private TextView date;
		private TextView operator;

		private DoorHistory history;
		private Context context;

		public ViewHolder(Context context, View view) {
			this.context = context;
			date = (TextView) view.findViewById(R.id.date);
			operator_flag = (ImageView) view.findViewById(R.id.operator_flag);
			operator = (TextView) view.findViewById(R.id.operator);
			type = (TextView) view.findViewById(R.id.type);
			type_flag = (ImageView) view.findViewById(R.id.type_flag);
			// Holders are reused with their views, so a click acts on whatever history init bound
			// last.
			view.setOnClickListener(this);
		}

		public void init(DoorHistory history) {
			this.history = history;

			// If parsing fails, c keeps the current time from Calendar.getInstance, so the row
			// shows the present moment. The displayed form drops the seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(sdf.parse(history.date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			date.setText(AndroidCalendarWidgets.getFormat("yyyy-MM-dd HH:mm", c));
			type.setText(history.getDoorType());

			// "0" gets the qcode icon, "1" the command icon, and any other value the rock icon.
			if ("0".equals(history.operationType)) {
				type_flag.setImageResource(R.mipmap.qcode_flag);
			} else if ("1".equals(history.operationType)) {
				type_flag.setImageResource(R.mipmap.command_flag);
			} else {
				type_flag.setImageResource(R.mipmap.rock_flag);
			}

			// operation "0" shows 进 with the in icon; any other value shows 出 with the out icon.
			if (history.operation.equals("0")) {
				operator.setText("进");
				operator_flag.setImageResource(R.mipmap.in);
			} else {
				operator.setText("出");
				operator_flag.setImageResource(R.mipmap.out);
			}
		}

		@Override
		public void onClick(View v) {
			// Only rows with operationType "0" react to taps. A failed lookup does nothing.
			if ("0".equals(history.operationType)) {
				NetworkRequest.getInstance().lookQcode(history.codeId, new Callback<BaseObjectType<QCode>>() {

					@Override
					public void failure(RetrofitError arg0) {
					}

					@Override
					public void success(BaseObjectType<QCode> result, Response arg1) {
						Intent intent = new Intent(context, DoorQcodeActivity.class);
						// The looked-up QCode is passed under the "qcode" extra.
						intent.putExtra("qcode", result.getObject());
						context.startActivity(intent);

					}
				});
			}
		}
	}
}
