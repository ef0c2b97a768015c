/*
 * Lists the contacts stored for one watch and lets the user delete them. request sends a GET to
 * logon/watchContact for the baby's watchDeviceId. On status 200 with a non-empty body, it parses
 * the JSON array with Gson and hands the result to notifiData. Each row's delete button carries
 * its contact as a tag. Confirming the dialog sends a DELETE for that contact's id, and on status
 * 200 calls refreshUp. The constructor starts the first load itself by calling refreshDown(null).
 */
package com.wellatec.adapter.love;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.love.Baby;
import com.wellatec.activity.love.WatchContact;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.DeleteWatchContactDialog;
import com.wellatec.network.DRViewHolder;
import com.wellatec.network.net.LoveNetwork;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LoveContactAdapter extends BaseListViewAdapter<WatchContact> {


    public WatchContact contact;
    private LayoutInflater layoutInflater;
    private Baby baby;

    public LoveContactAdapter(Context context, Baby baby) {
        super(context);
        this.baby = baby;
        layoutInflater = LayoutInflater.from(mContext);
        // The first load begins during construction, before any list view exists, so null is
        // passed.
        refreshDown(null);
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.love_contact_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        // The baby supplies the account id, token and watch id for the call; without it nothing is
        // requested.
        if (baby != null) {
            LoveNetwork.getInstance().execute(baby.accountId, baby.token
                    , "logon/watchContact?watchDeviceId=" + baby.watchDeviceId, "", "GET", new LoveNetwork.OnContentCallback() {
                        @Override
                        public void onCallback(int statusCode, String content, String action) {
                            // A non-200 status or an empty body leaves the current rows untouched.
                            if (!TextUtils.isEmpty(content) && statusCode == 200) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken keeps the generic
                                // ArrayList<WatchContact> type, which erasure would lose with a
                                // plain class literal, so Gson builds WatchContact objects.
                                List<WatchContact> contacts = gson.fromJson(content, new TypeToken<ArrayList<WatchContact>>() {
                                }.getType());
                                notifiData(contacts);
                            }
                        }
                    });
        }
    }

    /**
     * Inner, not static, so onClick can read baby and call refreshUp on the enclosing adapter.
     */
    private class ViewHolder extends DRViewHolder<WatchContact> implements View.OnClickListener {

        private TextView name, phone, delete;

        public ViewHolder(View convertView) {
            super(convertView);
            name = (TextView) findViewById(convertView, R.id.love_contact_item_name_tv);
            phone = (TextView) findViewById(convertView, R.id.love_contact_item_phone_tv);
            delete = (TextView) findViewById(convertView, R.id.delete);
            delete.setOnClickListener(this);
        }

        @Override
        public void init(WatchContact watchContact) {
            name.setText(watchContact.getName());
            phone.setText(watchContact.getPhoneNumber());
            // The tag is rewritten on each bind, so a click on a recycled row reads the contact
            // shown now.
            delete.setTag(watchContact);
        }

        @Override
        public void onClick(View v) {
            // The contact is read from the tag at click time and captured for the confirm callback
            // below.
            final WatchContact contact = (WatchContact) v.getTag();
                DeleteWatchContactDialog deleteWatchContactDialog = new DeleteWatchContactDialog(v.getContext(), R.style.dialog);
                deleteWatchContactDialog.setConfirmClickListener(new DeleteWatchContactDialog.OnConfirmFindListener() {
                    @Override
                    public void onConfirmFind() {
                        //执行删除操作
                        LoveNetwork.getInstance().execute(baby.accountId, baby.token
                                , "logon/watchContact/" + contact.getId(), "", "DELETE", new LoveNetwork.OnContentCallback() {
                                    @Override
                                    public void onCallback(int statusCode, String content, String action) {
                                        // The DELETE path ends with the contact id; for example,
                                        // id 42 gives "logon/watchContact/42". Any status other
                                        // than 200 shows the failure toast; 200 shows the success
                                        // toast and calls refreshUp(null).
                                        if(statusCode != 200 ){
                                            Toast.makeText(v.getContext(), "删除联系人失败", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(v.getContext(), "删除联系人成功", Toast.LENGTH_SHORT).show();
                                            refreshUp(null);
                                        }
                                    }
                                });
                    }
                });
                // Nothing is sent to the server until the user confirms in this dialog.
                deleteWatchContactDialog.show();
        }
    }
}
