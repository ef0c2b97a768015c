/*
 * Shows the signed-in user's history of visitor access codes, fetched page by page. Each row shows
 * the visitor name, use count, a status label and the creation, start and expiry dates, plus a
 * delete icon for codes still active. Tapping the row fetches the code's full record and opens
 * DoorQcodeActivity with it. Tapping the icon asks for confirmation, deletes the code on the
 * server and then reloads the list.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.door.DoorQcodeActivity;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.dialog.DeleteQcodeDialog;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QCodeHistoryAdapter extends BaseListViewAdapter<QCode> {


    public QCodeHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.qcode_history_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        // Requests need DRApplication's userID. With none set nothing is fetched, and failures are
        // ignored.
        if (DRApplication.getInstance().userID != null) {
            NetworkRequest.getInstance().qcodeList(DRApplication.getInstance().userID, page, new Callback<BaseSequenceType<QCode>>() {
                @Override
                public void success(BaseSequenceType<QCode> qCodeBaseSequenceType, Response response) {
                    notifiData(qCodeBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private class ViewHolder implements View.OnClickListener {

        /**
         * These views are found once when the row is inflated and reused for every code the row
         * later shows.
         */
        private TextView name, count, status, date, startDate, expireDate;

        private ImageView delete;

        private View view;

        private QCode code;

        private Context context;

        public ViewHolder(Context context, View convertView) {
            view = convertView;
            this.context = context;

            name = (TextView) convertView.findViewById(R.id.name);
            count = (TextView) convertView.findViewById(R.id.count);
            status = (TextView) convertView.findViewById(R.id.status);
            date = (TextView) convertView.findViewById(R.id.datetime);
            startDate = (TextView) convertView.findViewById(R.id.start_date);
            delete = (ImageView) convertView.findViewById(R.id.delete);
            expireDate = (TextView) convertView.findViewById(R.id.endDate);

            // One handler serves both targets. onClick tells them apart by id and treats any view
            // other than the delete icon as the row itself.
            view.setOnClickListener(this);
            delete.setOnClickListener(this);
        }


        public void init(QCode code) {
            this.code = code;

            // The count is shown as the number followed by a fixed unit suffix.
            count.setText(code.count + "次");
            name.setText(code.visitorName);
            // Status labels are chosen in priority order: status 2 first in gray, then an expired
            // code in gray, otherwise the normal label in blue. For example, a code with status 2
            // that is also expired still shows the status-2 label.
            if (code.status == 2) {
                status.setText("已废除");
                status.setTextColor(context.getResources().getColor(R.color.gray_color));
            } else if (code.isExpire) {
                status.setText("已过期");
                status.setTextColor(context.getResources().getColor(R.color.gray_color));
            } else {
                status.setText("正常");
                status.setTextColor(context.getResources().getColor(R.color.blue));
            }
            date.setText(code.createDate);
            // TextUtils.isEmpty treats null and the empty string alike, so either one hides the
            // line. Otherwise the line shows the date after a fixed prefix.
            if (TextUtils.isEmpty(code.startDate)) {
                startDate.setVisibility(View.GONE);
            } else {
                startDate.setText("开始日期：" + code.startDate);
                startDate.setVisibility(View.VISIBLE);
            }

            // The delete icon shows only for an unexpired code with status 0. For example, status
            // 1 and not expired shows the blue normal label but hides the icon.
            if (code.isExpire || code.status != 0) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
            expireDate.setText(code.expireDate);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                DeleteQcodeDialog dialog = new DeleteQcodeDialog(mContext,
                        R.style.dialog);
                dialog.setConfirmClickListener(new DeleteQcodeDialog.OnConfirmFindListener() {
                    @Override
                    public void onConfirmFind() {
                        // This call runs only from the dialog's confirm callback and identifies
                        // the code by codeId.
                        NetworkRequest.getInstance().deleteQcode(code.codeId, new Callback<BaseObjectType>() {
                            @Override
                            public void success(BaseObjectType qCodeBaseObjectType, Response response) {
                                Toast.makeText(context, "废除成功", Toast.LENGTH_SHORT).show();
                                // On success a toast is shown and refreshUp is called with no list
                                // view, the same entry point a pull-down gesture uses.
                                refreshUp(null);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(context, "废除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                dialog.show();
            } else {
                // The row's own data is not passed on. The full record is fetched first, and only
                // a successful reply opens the screen, so a failed lookup shows nothing.
                NetworkRequest.getInstance().lookQcode(code.codeId, new Callback<BaseObjectType<QCode>>() {
                    @Override
                    public void success(BaseObjectType<QCode> qCodeBaseObjectType, Response response) {
                        Intent intent = new Intent(context, DoorQcodeActivity.class);
                        intent.putExtra("qcode", qCodeBaseObjectType.getObject());
                        context.startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }
    }
}
