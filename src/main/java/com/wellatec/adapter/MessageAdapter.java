/*
 * Lists locally stored push messages of one category for the signed-in user, reading them from
 * PushMessageService rather than the network. The constructor loads data at once through refresh,
 * which maps the adapter's type to a category string via getQueryTypes. Tapping a row marks its
 * message read. Swiping a row reveals a delete button that removes the message from the store and
 * reloads the list.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseListViewAdapter<PushMessage> {

    private LayoutInflater layoutInflater;

    private List<PushMessage> datas = new ArrayList<>();

    private PushMessageService pushMessageService;

    /**
     * Captured once at construction. If no user is signed in at that moment, refresh never loads
     * anything and the list stays empty.
     */
    private User user;

    public MessageAdapter(Context context, int type) {
        super(context, type);
        layoutInflater = LayoutInflater.from(mContext);
        pushMessageService = PushMessageService.getService(context);
        user = DRApplication.getInstance().getUser_2();
        refresh();
    }

    /**
     * Rebuilds datas from two store queries for the same user and categories, with rows from the
     * call passing false first and rows from the call passing true after them. Clearing and
     * refilling keeps the same list instance that rows are bound from.
     */
    public void refresh() {
        if (user != null) {
            List<PushMessage> pushMessages = new ArrayList<>();
            pushMessages.addAll(pushMessageService.getAllMessage(false, user.id, getQueryTypes(type)));
            pushMessages.addAll(pushMessageService.getAllMessage(true, user.id, getQueryTypes(type)));
            if (pushMessages != null) {
                datas.clear();
                datas.addAll(pushMessages);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Maps a category index to a one-element array of category names; for example, 4 gives
     * securityRecord and 10 gives system. Any index outside 0 to 10 matches no case, so the method
     * returns null.
     */
    public String[] getQueryTypes(int type) {
        String[] typs = null;
        switch (type) {
            case 0:
                typs = new String[] {
                        "notice"
                };
                break;
            case 1:
                typs = new String[] {
                        "life_service"
                };
                break;
            case 2:
                typs = new String[] {
                        "payment"
                };
                break;
            case 3:
                typs = new String[] {
                        "wisdom"
                };
                break;
            case 4:
                typs = new String[] {
                        "securityRecord"
                };
                break;
            case 5:
                typs = new String[] {
                    "family"
                };
                break;
            case 6:
                typs = new String[] {
                    "technology"
                };
                break;
            case 7:
                typs = new String[] {
                    "market"
                };
                break;
            case 8:
                typs = new String[] {
                    "order"
                };
                break;
            case 9:
                typs = new String[] {
                    "sport"
                };
                break;
            case 10:
                typs = new String[]{
                        "system"
                };
                break;
        }
        return typs;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.message_list_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder keeps a reference to this same PushMessage object, so setIsRead in the click
        // handler also changes the entry held in datas.
        holder.init(datas.get(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
    }

    private class ViewHolder implements View.OnClickListener {
        private Context context;

        private TextView dateView;

        private TextView contentView;

        private PushMessage message;

        private SwipeLayout swipeLayout;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.message_item_swipe);
            dateView = (TextView) convertView.findViewById(R.id.message_list_item_date);
            contentView = (TextView) convertView.findViewById(R.id.message_list_item_content);
            convertView.findViewById(R.id.message_list_item_lt).setOnClickListener(this);
            convertView.findViewById(R.id.message_item_delete_btn).setOnClickListener(this);
        }

        public void init(PushMessage message) {
            this.message = message;
            // Read messages get the lighter gray and unread ones the darker gray-black.
            contentView.setTextColor( message.getIsRead() ? context.getResources().getColor(R.color.gray_color):context.getResources().getColor(R.color.gray_black));
            dateView.setText(message.getMessageTime());
            contentView.setText(message.getAlertMessage());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_list_item_lt:
                    // Tapping the row closes any open swipe, greys the text at once and rewrites
                    // the stored row with the read flag set. datas is not reloaded, but later
                    // binds still show the read color because the listed object itself was
                    // updated.
                    swipeLayout.close();
                    contentView.setTextColor(context.getResources().getColor(R.color.gray_color));
                    // re-insert the message to persist its read state
                    pushMessageService.deleteMessage(message);
                    message.setIsRead(true);
                    pushMessageService.insert(message);
                    break;
                case R.id.message_item_delete_btn:
                    // Deletion removes the row from the store and then reruns refresh, so the list
                    // matches the store again.
                    swipeLayout.close();
                    pushMessageService.deleteMessage(message);
                    refresh();
                    break;
            }
        }
    }
}
