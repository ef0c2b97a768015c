/*
 * Lists parcels held for the logged-in user and lets the user request delivery or confirm receipt.
 * request fetches pages through NetworkRequest.expressList and passes them to the base adapter.
 * The inner ViewHolder maps each package's sign, delivery, status and verify fields to a tag
 * label, its colour, and which of the two action buttons show. The commit button sends the
 * package's no to handleExpress, and the receipt button sends its expressId to expressReceipt.
 * When either call returns status 0, the server message is toasted and refreshUp(null) is called
 * on the adapter.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.manager.ManagerPackage;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManagerPackageAdapter extends BaseListViewAdapter<ManagerPackage> {

    public ManagerPackageAdapter(Context context) {
        super(context);

    }

    @Override
    public void request(int page) {

        User user = DRApplication.getInstance().getUser_2();
        if (user == null)
            return;

        NetworkRequest.getInstance().expressList(user.id, page, new Callback<BaseSequenceType<ManagerPackage>>() {
            @Override
            public void success(BaseSequenceType<ManagerPackage> managerHistoryFeeBaseSequenceType, Response response) {
                notifiData(managerHistoryFeeBaseSequenceType.getList());
            }

            // Failures are ignored, and the list keeps its current rows.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.manager_package_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.init(getItem(postion));

        return convertView;
    }

    /**
     * Inner rather than static so it can reach the adapter's mContext and refreshUp.
     */
    private class ViewHolder {

        private Context context;
        private TextView dateView;
        private TextView tagView, titleView, noView;
        private TextView contentView;
        private TextView commitBtn, receiptBtn;

        private ManagerPackage managerPackage;

        public ViewHolder(Context context, View convertView) {
            this.context = context;

            dateView = (TextView) convertView.findViewById(R.id.manager_package_item_date);
            tagView = (TextView) convertView.findViewById(R.id.manager_package_item_tag);
            titleView = (TextView) convertView.findViewById(R.id.manager_package_item_title);
            noView = (TextView) convertView.findViewById(R.id.manager_package_item_no);
            contentView = (TextView) convertView.findViewById(R.id.manager_package_item_content);
            commitBtn = (TextView) convertView.findViewById(R.id.manager_package_item_tv);
            receiptBtn = (TextView) convertView.findViewById(R.id.manager_package_receipt_item_tv);

            // Both listeners are set once per inflated view and read managerPackage at click time,
            // so they act on the package the row currently shows. This one passes the package's no
            // field, not its expressId.
            commitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExpress(managerPackage.no);
                }
            });

            receiptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expressReceipt(managerPackage.expressId);
                }
            });

        }

        public void init(ManagerPackage managerPackage) {
            this.managerPackage = managerPackage;
            dateView.setText(managerPackage.createDate);
            titleView.setText("您有新包裹");
            noView.setText(mContext.getString(R.string.manager_express_delivery_no_str, managerPackage.no));
            contentView.setText("尊敬的业主您好，已有一个包裹在小区收发室，请及时处理，谢谢合作！");

            // Every branch sets the tag text, its colour and the commit button's visibility, and
            // both outer paths set the receipt button. This matters because a recycled row may
            // still carry the previous package's state. Signed packages show 配送完成 (delivered) with
            // both buttons hidden.
            if (managerPackage.isSign) {
                tagView.setText("配送完成");
                tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                commitBtn.setVisibility(View.GONE);
                receiptBtn.setVisibility(View.GONE);

            } else {
                // Any unsigned package offers the receipt button.
                receiptBtn.setVisibility(View.VISIBLE);
                // Once delivery has been requested the commit button is hidden. Status 0 shows
                // 已核实分配 (verified and assigned) when isVerify is true, otherwise 待配送 in blue.
                // Status 1 shows 配送中 (in delivery), status 2 shows 配送完成, and any other status
                // shows 已取消 (cancelled).
                if (managerPackage.isDelivery) {
                    if (managerPackage.status == 0) {
                        if (managerPackage.isVerify) {
                            tagView.setText("已核实分配");
                            tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                            commitBtn.setVisibility(View.GONE);
                        } else {
                            tagView.setText("待配送");
                            tagView.setTextColor(context.getResources().getColor(R.color.blue));
                            commitBtn.setVisibility(View.GONE);
                        }
                    } else if (managerPackage.status == 1) {
                        tagView.setText("配送中");
                        tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                        commitBtn.setVisibility(View.GONE);
                    } else if (managerPackage.status == 2) {
                        tagView.setText("配送完成");
                        commitBtn.setVisibility(View.GONE);
                        tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                    } else {
                        tagView.setText("已取消");
                        tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                        commitBtn.setVisibility(View.GONE);
                    }
                } else {
                    // With no delivery requested yet, the package shows 待配送 (awaiting delivery) in
                    // blue and keeps the commit button available.
                    tagView.setText("待配送");
                    tagView.setTextColor(context.getResources().getColor(R.color.blue));
                    commitBtn.setVisibility(View.VISIBLE);
                }
            }

        }

        private void handleExpress(String expressId) {

            NetworkRequest.getInstance().handleExpress(expressId, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    // A null body is ignored. Only status 0 counts as success and triggers the
                    // toast and the refresh; other statuses show nothing.
                    if (baseObjectType == null)
                        return;
                    if (baseObjectType.status == 0) {
                        Toast.makeText(mContext, baseObjectType.message, Toast.LENGTH_SHORT).show();
                        refreshUp(null);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void expressReceipt(String expressId) {

            // Same handling as handleExpress, but through the expressReceipt call.
            NetworkRequest.getInstance().expressReceipt(expressId, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    if (baseObjectType == null)
                        return;
                    if (baseObjectType.status == 0) {
                        Toast.makeText(mContext, baseObjectType.message, Toast.LENGTH_SHORT).show();
                        refreshUp(null);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
