/*
 * Lists the user's payment records as rows showing a title, order number, amount and date. The
 * type given to the constructor goes to the base adapter and is sent with each paymentList request
 * together with the user id and page. Results reach the list through notifiData. getView keeps one
 * ViewHolder per row view and rebinds it with init, which picks the title from the record's type
 * codes.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Cash;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalletNotesAdapter extends BaseListViewAdapter<Cash> {

	public WalletNotesAdapter(Context context,int type) {
		super(context,type);
	}

	@Override
	public void request(final int page) {
        // Without a user from getUser_2 nothing is requested.
        User user = DRApplication.getInstance().getUser_2();
        if(user!=null){
            NetworkRequest.getInstance().paymentList(user.id,type,page,new Callback<BaseSequenceType<Cash>>() {
                @Override
                public void success(BaseSequenceType<Cash> cashBaseSequenceType, Response response) {
                    // Only a successful response updates the list, by passing its getList result
                    // to notifiData in the base adapter.
                    notifiData(cashBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

	}

	@Override
	protected View getView(int postion, View convertView) {
		// Each holder is made once per inflated row and reused through the view tag, so a recycled
		// row only runs init.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.wallet_note_item_layout, null);
			viewHolder = new ViewHolder(mContext, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.init(getItem(postion));
		return convertView;
	}

	private class ViewHolder {

        private TextView titleView;
        private TextView noView;
        private TextView priceView;
        private TextView dateView;

		private Context context;

		public ViewHolder(Context context, View convertView) {
			this.context = context;
			titleView = (TextView) convertView.findViewById(R.id.note_item_name_tv);
			noView  =  (TextView) convertView.findViewById(R.id.note_item_no_tv);
			priceView = (TextView) convertView.findViewById(R.id.note_item_price_tv);
			dateView  =  (TextView) convertView.findViewById(R.id.note_item_date_tv);
		}

		public void init(Cash cash) {
			int type =cash.type;
			// The title comes from cash.type, and type 5 is split further by cash.payType; for
			// example, type 5 with payType 2 takes the payType 2 label. A type or payType outside
			// these branches sets no title and leaves the text as it was.
			if(type ==0){
                titleView.setText("订单支付");
			}else if(type==1){
                titleView.setText("充值");
			}else if(type==2){
                titleView.setText("停车费支付");
			}else if(type==3){
                titleView.setText("祝福光彩");
			}else if(type==4){
                titleView.setText("喷泉预约");
			}else if(type == 6){
                titleView.setText("退款");
            }else if(type==5){
                int payType =cash.payType;
                if(payType == 0){
                    titleView.setText("水费");
                }else if(payType==1){
                    titleView.setText("电费");
                }else if(payType==2){
                    titleView.setText("气费");
                }else if(payType==3){
                    titleView.setText("物管费");
                }else if(payType==4){
                    titleView.setText("停车费");
                }else if(payType==5){
                    titleView.setText("卫生费");
                }
            }
            // Number, amount and date are set for every record whatever its type; the amount is
            // shown as stored, after a currency sign.
            noView.setText("订单号："+cash.sn);
            priceView.setText("￥"+cash.amount);
            dateView.setText(cash.createDate);
		}
	}


}
