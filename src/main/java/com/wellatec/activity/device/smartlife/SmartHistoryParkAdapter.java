/*
 * Shows the signed-in user's visitor parking bookings as a paged list and lets the user cancel a
 * pending booking or pay a visitor's fee from a row. request fetches one page from the server and
 * hands it to the base adapter, and getView reuses row views through a ViewHolder kept in the
 * view's tag. Each ViewHolder binds one CarPark by its status and stores it in a field that the
 * row's click handlers read. Paying takes two round trips: pay_tv asks for the amount, a
 * ParkPayDialog shows it, and its confirm leads to pay(). A successful cancel or payment reloads
 * the list.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.ParkPayDialog;
import com.wellatec.model.CarPark;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartHistoryParkAdapter extends BaseListViewAdapter<CarPark>{

    public SmartHistoryParkAdapter(Context context) {
        super(context);
    }

    /**
     * Loads page pageNO of the user's guest bookings. Without a user from getUser_2 nothing is
     * requested, and a failed call is ignored, so nothing new reaches notifiData.
     */
    @Override
    public void request(int pageNO) {
        User user=DRApplication.getInstance().getUser_2();
        if(user!=null){
            NetworkRequest.getInstance().guestList(user.id, pageNO, new Callback<BaseSequenceType<CarPark>>() {
                @Override
                public void success(BaseSequenceType<CarPark> carParkBaseSequenceType, Response response) {
                   notifiData(carParkBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    /**
     * A row is inflated only when convertView is null. Its ViewHolder is kept as the tag so a
     * recycled row skips the findViewById lookups. init runs on every pass because a recycled row
     * still shows its previous booking.
     */
    @Override
    protected View getView(int postion, View convertView) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.smart_history_park_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

  
    /**
     * Holds one row's views and the CarPark last bound to it. The cancel and pay listeners are
     * attached once in the constructor, so they act on whatever carPark init stored most recently;
     * that is what keeps a recycled row pointing at its current booking.
     */
    private class ViewHolder implements View.OnClickListener{
        private Context context;
       
        private TextView createDateView;
      
        private TextView tagView;
       
        private TextView numView;
       
        private TextView nameView;
       
        private TextView targetView;
       
        private TextView cancelView;
       
        private TextView payView;
       
        private TextView costTimeView;
       
        private TextView costMoneyView;
       
        private TextView actualCostTimeView;
       
        private TextView costMoneyView2;
       
        private TextView actualCostMoneyView;
       
        private TextView actualCostMoneyView2;
       
        private RelativeLayout actualMoneyLayout;
        private CarPark carPark;
        /**
         * Visitor purpose titles from the visitor_titles array, indexed by CarPark.objective.
         */
        private String[] visitors;
        public ViewHolder(Context context, View view) {
            this.context=context;
            visitors=context.getResources().getStringArray(R.array.visitor_titles);
            actualMoneyLayout = (RelativeLayout)view.findViewById(R.id.actual_cost_money_lt);
            createDateView = (TextView)view.findViewById(R.id.create_date_tv);
            tagView = (TextView)view.findViewById(R.id.tag_tv);
            numView = (TextView)view.findViewById(R.id.car_num_tv);
            nameView = (TextView)view.findViewById(R.id.car_name_tv);
            targetView = (TextView)view.findViewById(R.id.car_target_tv);
            cancelView = (TextView)view.findViewById(R.id.cancel_tv);
            payView = (TextView)view.findViewById(R.id.pay_tv);
            costTimeView = (TextView)view.findViewById(R.id.cost_time_tv);
            costMoneyView = (TextView)view.findViewById(R.id.cost_money_tv);
            actualCostTimeView = (TextView)view.findViewById(R.id.actual_cost_time_tv);
            costMoneyView2 = (TextView)view.findViewById(R.id.cost_money_tv2);
            actualCostMoneyView = (TextView)view.findViewById(R.id.actual_cost_money_tv);
            actualCostMoneyView2 = (TextView)view.findViewById(R.id.actual_cost_money_tv2);
            cancelView.setOnClickListener(this);
            payView.setOnClickListener(this);
        }

        /**
         * Sets which parts of the row show according to status. 0 shows only the cancel button. 1
         * shows actual times, the paid amount and the pay button. 2 hides both buttons and the
         * actual-cost block. Any other value, 3 included, shows actual times and cost with a label
         * and no buttons. The booking cost line at the end is set for every status.
         */
        private void init(CarPark carPark) {
                this.carPark=carPark;
                createDateView.setText(carPark.createDate);
                numView.setText(context.getString(R.string.tips_smart_car_num,carPark.carNum));
                int status=carPark.status;//0:预约成功 1：到达，2：预约取消，3：到达并结束
             
                costTimeView.setText(context.getString(R.string.tips_smart_park_time,carPark.achieveDate,carPark.endDate));
                // Gender 0 prints the male character; any other value prints the female one.
                nameView.setText("访客："+carPark.guestName+" "+(carPark.gender==0?"男":"女"));
                int objective=carPark.objective;
                // An objective at or past the array length shows only the prefix instead of
                // throwing. For example, if the array held four titles, an objective of 4 would
                // give an empty purpose.
                targetView.setText("目的："+(objective<visitors.length?visitors[objective]:""));
                // These views are reset before branching because rows are recycled. Status 1 never
                // touches actualCostMoneyView, so a status-1 row reused from a status-3 row would
                // otherwise keep showing the actual-cost label.
                actualCostTimeView.setVisibility(View.GONE);
                actualCostMoneyView.setVisibility(View.GONE);
                if(status==0){
                    tagView.setText(context.getString(R.string.tips_smart_park_unarrive));
                    tagView.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                  
                    actualCostTimeView.setVisibility(View.GONE);
                    actualMoneyLayout.setVisibility(View.GONE);
                    cancelView.setVisibility(View.VISIBLE);
                 
                    payView.setVisibility(View.GONE);
                    
                }else if(status==1){
                    // Arrived but not finished: the fee can now be paid, so pay is shown and
                    // cancel hidden. The actual-cost label stays hidden, which leaves only the
                    // amount inside actualMoneyLayout.
                    tagView.setText("已到达");
                    tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                  
                    actualCostTimeView.setVisibility(View.VISIBLE);
                    actualMoneyLayout.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    payView.setVisibility(View.VISIBLE);
                    actualCostTimeView.setText("实际停车时间:"+carPark.actualStart+"至"+carPark.actualEnd);
                    // An empty or null amountPaid shows as 0, so "" becomes "0元".
                    actualCostMoneyView2.setText((TextUtils.isEmpty(carPark.amountPaid)?"0":carPark.amountPaid)+"元");
                  
                   
                }else if(status==2){
                    tagView.setText(context.getString(R.string.tips_smart_park_cancel));
                    tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                    actualCostTimeView.setVisibility(View.GONE);
                    actualMoneyLayout.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    payView.setVisibility(View.GONE);
                 
                }else {
                    // Reached for status 3 and also for any unlisted code, so an unexpected status
                    // renders as a finished visit.
                    payView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    tagView.setText(context.getString(R.string.tips_smart_park_arrive));
                    tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                    actualCostTimeView.setVisibility(View.VISIBLE);
                    actualMoneyLayout.setVisibility(View.VISIBLE);
                    actualCostMoneyView.setVisibility(View.VISIBLE);
                    actualCostTimeView.setText("实际停车时间:"+carPark.actualStart+"至"+carPark.actualEnd);
                    actualCostMoneyView.setText("实际产生费用:");
                    String amountPaid=carPark.amountPaid;
                    if(TextUtils.isEmpty(amountPaid)){
                        amountPaid="0";
                    }
                    actualCostMoneyView2.setText(amountPaid+"元");
                }
                // The booked cost uses the same empty-to-0 rule as the paid amount and is filled
                // for every status.
                costMoneyView.setText("预约产生费用：");
                String amount=carPark.amount;
                if(TextUtils.isEmpty(amount)){
                    amount="0";
                }
                costMoneyView2.setText(amount+"元");
              
        }

        @Override
        public void onClick(View view) {
              // Three ids reach this handler: the row's cancel and pay views, and confirm. confirm
              // is not looked up in the row. The holder passes itself to ParkPayDialog as its
              // click listener, so confirm arrives from that dialog and starts the real payment.
              switch (view.getId()){
                  case R.id.cancel_tv:
                      cancelGuest();break;
                  case R.id.confirm:
                      pay();break;
                  case R.id.pay_tv:
                      // First step of paying: the server is asked what is owed for this member and
                      // guest. The user then confirms that amount in the dialog before pay() runs.
                      NetworkRequest.getInstance().calculatePayAmount(carPark.memberId, carPark.guestId, new Callback<BaseObjectType<String>>() {
                          @Override
                          public void success(BaseObjectType<String> baseObjectType, Response response) {
                              if(baseObjectType!=null){
                                  // Status 0 carries the amount text that the dialog shows. Any
                                  // other status shows the server's message and opens no dialog.
                                  if(baseObjectType.status==0){
                                      ParkPayDialog dialog = new ParkPayDialog(context);
                                      dialog.setOnClickListener(ViewHolder.this);
                                      String money = baseObjectType.getObject();
                                      dialog.show(money);
                                  }else{
                                      Toast.makeText(context,baseObjectType.message, Toast.LENGTH_SHORT).show();
                                  }
                              }
                          }

                          @Override
                          public void failure(RetrofitError error) {
                              Toast.makeText(context,R.string.tips_pay_unsuccessful, Toast.LENGTH_SHORT).show();
                          }
                      });
                      break;

                  default:break;

              }

        }

        /**
         * The server's message is shown whatever the status, but the list reloads only on status
         * 0. Nothing is sent without a signed-in user.
         */
        private void cancelGuest() {
            User user=DRApplication.getInstance().getUser_2();
            if(user!=null){
                NetworkRequest.getInstance().guestCancel(user.id, carPark.guestId, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                         if(baseObjectType!=null){
                             Toast.makeText(mContext,baseObjectType.message,Toast.LENGTH_SHORT).show();
                             if(baseObjectType.status==0){
                                 // Same reload a pull-down uses, passed null because no
                                 // pull-to-refresh view started it.
                                 refreshUp(null);
                             }
                         }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(mContext,"取消失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * Final payment step, reached only through the dialog's confirm. On status 0 it tells the
         * user the visitor's fee was paid on their behalf and that leaving after 30 minutes incurs
         * a new fee, then reloads. Otherwise it shows the server's message.
         */
        private void pay() {
            User user=DRApplication.getInstance().getUser_2();
            if(user!=null){
                NetworkRequest.getInstance().guestPay(user.id, carPark.guestId, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if(baseObjectType!=null){
                            if(baseObjectType.status==0){
                                Toast.makeText(mContext,"温馨提醒：访客的停车费已代付成功，30分钟后离场将产生新的停车费。",Toast.LENGTH_SHORT).show();
                                refreshUp(null);
                            }else{
                                Toast.makeText(mContext,baseObjectType.message,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(mContext,R.string.tips_pay_unsuccessful,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
