/*
 * Shows courier entries with an image, name and phone number, and lets the user open a phone
 * dialog for a row. request ignores the page number and fetches the list through
 * NetworkRequest.getExpress, passing the result to notifiData. getView reuses rows by keeping a
 * ViewHolder in each row's tag. The holder remembers the bound Express, so the call button, wired
 * once, uses the number of the entry currently shown.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.convenientlife.PackageDeliveryActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.PhoneDialog;
import com.wellatec.model.Express;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 快递列表
 */
public class PackageDelivryAdapter extends BaseListViewAdapter<Express> {

	public PackageDelivryAdapter(Context context) {
		super(context);
	}

	@Override
	public void request(int currentPage) {
		// currentPage is not sent, so the same call is made whatever page is asked for.
		NetworkRequest.getInstance().getExpress(new Callback<BaseSequenceType<Express>>() {

			@Override
			public void failure(RetrofitError arg0) {

			}

			@Override
			public void success(BaseSequenceType<Express> result, Response arg1) {
				notifiData(result.getList());
			}
		});

	}

	@Override
	protected View getView(int postion, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.package_delivery_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(postion));

		return convertView;
	}

	private class ViewHolder {

		private ImageView imageView;
		private TextView nameView;
		private TextView phoneView;
		private Express express;
		private Context context;

		public ViewHolder(Context context, View view) {
			this.context=context;
			imageView = (ImageView) view.findViewById(R.id.header_iv);
			nameView = (TextView) view.findViewById(R.id.title_tv);
			phoneView = (TextView) view.findViewById(R.id.phone_tv);

			// Only the phone icon responds to taps, not the whole row.
			view.findViewById(R.id.phone_iv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PhoneDialog dialog = new PhoneDialog(context, R.style.dialog);
					// The cast needs the adapter's Context to be a PackageDeliveryActivity; any
					// other Context throws ClassCastException when the icon is tapped.
					dialog.show(((PackageDeliveryActivity) context), express.phone);
				}
			});
		}

		public void init(Express express) {
			this.express = express;
			// Universal Image Loader fills the image asynchronously using the rectangle display
			// options from ImageLoaderUtils.
			ImageLoader.getInstance().displayImage(express.image, imageView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
			nameView.setText(express.name);
			phoneView.setText(express.phone);
		}

	}
}
