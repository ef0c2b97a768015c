/*
 * Shows one neighborhood post followed by its comments in a single list. Row 0 renders the post
 * passed to the constructor, and each later row renders one loaded comment. The constructor copies
 * the post's dynamicId, which request uses to fetch pages of comments from NetworkRequest; each
 * successful page's list goes to notifiData in the base adapter. getCount adds one row for the
 * post, and getView shifts the position down by one to index the comments. Tapping a comment's
 * text passes that comment to the listener set through setOnClickCommentListener, if one is set.
 */
package com.wellatec.adapter.neighborhood;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.neighbor.NeighborComment;
import com.wellatec.model.neighbor.NeighborZoneDetail;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.MGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeighborCommentAdapter extends BaseListViewAdapter<NeighborComment> {
    /**
     * The post shown in row 0. It also decides in getCount whether the list has any rows at all.
     */
    private NeighborZoneDetail zone;
    private String dynamicId;
    /**
     * Receives taps on comment rows. It may stay null, and then taps do nothing.
     */
    private OnClickCommentListener listener;

    public NeighborCommentAdapter(Context context, NeighborZoneDetail zone) {
        super(context, "");
        this.zone = zone;
        this.dynamicId = zone.dynamicId;
        // This call comes after both fields are assigned, so anything it triggers back into
        // request already sees the post's dynamicId.
        refreshUp(null);
    }

    public void setOnClickCommentListener(OnClickCommentListener listener) {
        this.listener = listener;
    }

    @Override
    public void request(int page) {
        // Asks for the given page of comments on this post. A successful response's list goes to
        // notifiData; a failure changes nothing here, so the loaded comments stay as they were.
        NetworkRequest.getInstance().commentList(dynamicId, page, new Callback<BaseSequenceType<NeighborComment>>() {
            @Override
            public void success(BaseSequenceType<NeighborComment> baseSequenceType, Response response) {
                notifiData(baseSequenceType.getList());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public int getCount() {
        // One extra row holds the post itself, so 3 loaded comments give 4 rows, and the post row
        // still shows when there are no comments.
        return zone == null ? 0 : entities.size() + 1;
    }

    @Override
    protected View getView(int postion, View convertView) {
        // Row 0 and the comment rows use different layouts, and the passed-in convertView could be
        // of either kind. So a fresh view is inflated on every call instead of reusing it.
        if (postion == 0) {
            convertView = layoutInflater.inflate(R.layout.neighbor_zone_item_layout, null);
            ImageView headerView;
            TextView tagView;
            TextView nameView;
            TextView dateView;
            TextView contentView;
            MGridView nineGridView;
            headerView = (ImageView) convertView.findViewById(R.id.neighbor_item_iv);
            tagView = (TextView) convertView.findViewById(R.id.tag_tv);
            nameView = (TextView) convertView.findViewById(R.id.neighbor_item_name_tv);
            dateView = (TextView) convertView.findViewById(R.id.neighbor_item_date_tv);
            contentView = (TextView) convertView.findViewById(R.id.neighbor_item_introduction_tv);
            nineGridView = (MGridView) convertView.findViewById(R.id.grid_view);
            ImageLoader.getInstance().displayImage(zone.memberAvatar, headerView);
            int type = zone.type;
            // Type 0 and type 1 each get their own label and tag background. Any other value falls
            // back to a third pair.
            if (type == 0) {
                tagView.setText("活动召集");
                tagView.setBackgroundResource(R.mipmap.activity_tag_icon);
            } else if (type == 1) {
                tagView.setText("邻里互帮");
                tagView.setBackgroundResource(R.mipmap.neighbor_tag_icon);
            } else {
                tagView.setText("其他");
                tagView.setBackgroundResource(R.mipmap.other_tag_icon);
            }
            nameView.setText(zone.memberName);
            dateView.setText(zone.createDate);
            contentView.setText(zone.content);

            String[] images = zone.images;
            // The grid is shown only when the post has at least one image path. A new
            // NineGridViewAdapter is built over those paths each time row 0 is drawn.
            if (images != null && images.length > 0) {
                NineGridViewAdapter nineGridViewAdapter = new NineGridViewAdapter(mContext, Arrays.asList(images));
                nineGridView.setAdapter(nineGridViewAdapter);
                nineGridView.setVisibility(View.VISIBLE);
            } else {
                nineGridView.setVisibility(View.GONE);
            }
        } else {
            convertView = layoutInflater.inflate(R.layout.neighbor_comment_item, null);
            // Comment rows start at position 1, so position 1 reads entities[0].
            final NeighborComment comment = entities.get(postion - 1);
            TextView contentView;
            contentView = (TextView) convertView.findViewById(R.id.comment_item_content_tv);
            // A non-empty replyId marks a reply. The line then reads replyMemberName, a
            // three-character reply marker, memberName, a colon and replyContent.
            if (!TextUtils.isEmpty(comment.replyId)) {
                String text = comment.replyMemberName + " 回复" + comment.memberName + "：" + comment.replyContent;
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4dabf5")), 0, comment.replyMemberName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second span starts just after the marker and ends one past memberName, so it
                // also colors the colon. For example, with replyMemberName "Li" and memberName
                // "Wang", the spans cover indices 0–2 and 5–10, and the second one takes in "Wang"
                // plus the colon.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4dabf5")), comment.replyMemberName.length() + 3, comment.replyMemberName.length() + 2 + comment.memberName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
            } else {
                String text = comment.memberName + "：" + comment.content;
                SpannableString ss = new SpannableString(text);
                // The end index memberName.length() + 1 takes in the colon too. With "Wang",
                // indices 0 up to 5 (exclusive) are colored: the name and the colon.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4dabf5")), 0, comment.memberName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
            }
            // The listener captures this row's comment, so a tap reports the comment the row was
            // built from.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickComment(comment);
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView contentView;
        private NeighborComment comment;
        private Context context;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            contentView = (TextView) convertView.findViewById(R.id.comment_item_content_tv);
        }

        public void init(final NeighborComment comment) {
            this.comment = comment;
            if (!TextUtils.isEmpty(comment.replyId)) {
                String text = comment.replyMemberName + " 回复" + comment.memberName + "：" + comment.replyContent;
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4dabf5")), 0, comment.replyMemberName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4dabf5")), comment.replyMemberName.length() + 3, comment.replyMemberName.length() + 2 + comment.memberName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
            } else {
                String text = comment.memberName + "：" + comment.content;
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4dabf5")), 0, comment.memberName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickComment(comment);
                    }
                }
            });
        }
    }

    /**
     * Callback for taps on a comment row. It receives the comment that was tapped.
     */
    public interface OnClickCommentListener {
        public void onClickComment(NeighborComment comment);
    }
}
