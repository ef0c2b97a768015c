/*
 * Shows one neighbourhood post, named by the "dynamicId" extra, with its comments, and lets the
 * user comment on it or reply to a comment. initView wires the submit button and starts loadData.
 * Only after getDynamic succeeds with status 0 does initCommentView build the list and
 * NeighborCommentAdapter, so commentAdapter is null until then. replyId picks the submit path:
 * onClickComment sets it, reset clears it, and performClick sends a reply when it is set and a
 * plain comment otherwise. Successful submissions and incoming "dynamic" push messages refresh the
 * comments from the top.
 */
package com.wellatec.activity.neighborhood;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.neighborhood.NeighborCommentAdapter;
import com.wellatec.greendao.PushMessage;
import com.wellatec.model.User;
import com.wellatec.model.neighbor.NeighborComment;
import com.wellatec.model.neighbor.NeighborZoneDetail;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeighborZoneDetailActivity extends HeaderActivity implements NeighborCommentAdapter.OnClickCommentListener{

	private PullToRefreshListView commentListView;
	private NeighborCommentAdapter commentAdapter;
	private EditText commentEditText;
	private String dynamicId;
	/**
	 * Id of the comment or reply being answered; null or empty means the next submission is a
	 * plain comment on the post.
	 */
	private String replyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_zone_detail);
		dynamicId = this.getIntent().getStringExtra("dynamicId");
		initView();
	}

	private void initView(){
		commentEditText = (EditText)findViewById(R.id.comment_et);
		commentEditText.setFocusable(true);
		commentEditText.requestFocus();
		findViewById(R.id.commit_comment_tv).setOnClickListener(this);
        // Asynchronous: the comment list does not exist until the response arrives, and it is
        // never built if the request fails or returns a non-zero status.
        loadData();
	}

    private void initCommentView(NeighborZoneDetail zoneDetail){
        commentListView = (PullToRefreshListView) findViewById(R.id.base_listview);
        commentAdapter = new NeighborCommentAdapter(this,zoneDetail);
        commentListView.setAdapter(commentAdapter);
        commentAdapter.setOnClickCommentListener(this);
        // Both gestures are on: pulling down calls refreshUp and pulling up calls refreshDown,
        // each given the list view.
        commentListView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(this, commentListView);
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentAdapter.refreshUp(commentListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentAdapter.refreshDown(commentListView);
            }
        });

        commentListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the post row (position 1, after the pull-to-refresh header) drops any
                // pending reply target and restores the plain comment hint.
                if(position == 1){
                    reset();
                }
            }
        });
    }

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.BOTH, getString(R.string.neighbor_zone_detail_str));
		setRightImg(R.mipmap.report_icon);
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		// Visitors tapping the report icon get no screen and no message.
		if(!DRApplication.getInstance().isVisitor()){
			Intent intent = new Intent(this,NeighborhoodReportActivity.class);
			intent.putExtra("dynamicId",dynamicId);
			startActivity(intent);
		}
	}

	@Override
	protected void performClick(View view) {
		super.performClick(view);
		switch (view.getId()){
			case R.id.commit_comment_tv:
				// Visitors cannot submit; the tap does nothing for them.
				if(!DRApplication.getInstance().isVisitor()){
					AppUtils.closeSoftInputFromWindow(this,commentEditText);
					String commet = commentEditText.getText().toString();
					// Only an empty field is rejected; text made only of spaces still gets sent.
					if(TextUtils.isEmpty(commet)){
						showShortToast(getString(R.string.neighbor_comment_empty_str));
					}else{
						if(!TextUtils.isEmpty(replyId)){
							dynamicReply(commet);
						}else{
							commitComment(commet);
						}
					}
				}
				break;
		}
	}

	private void commitComment(String commet){
		User user = DRApplication.getInstance().getUser_2();
		if(user == null){
			showShortToast(getString(R.string.unsign_str));
		}else{
			// On status 0, reset clears the text and replyId before the refresh. Any other status
			// only shows the server message and keeps the text. A network failure is ignored, and
			// the typed text stays in place.
			NetworkRequest.getInstance().dynamicComment(dynamicId, user.id, commet, new Callback<BaseObjectType>() {
				@Override
				public void success(BaseObjectType baseObjectType, Response response) {
					showShortToast(baseObjectType.message);
					if(baseObjectType.status == 0){
						reset();
						AppUtils.closeSoftInputFromWindow(NeighborZoneDetailActivity.this,commentEditText);
						// Null when the post itself failed to load, in which case there is no list
						// to refresh.
						if(commentAdapter != null){
							commentAdapter.refreshUp(null);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
	}

	private void dynamicReply(String commet){
		User user = DRApplication.getInstance().getUser_2();
		if(user == null){
			showShortToast(getString(R.string.unsign_str));
		}else{
			NetworkRequest.getInstance().dynamicReply(user.id, replyId, commet, new Callback<BaseObjectType>() {
				@Override
				public void success(BaseObjectType baseObjectType, Response response) {
					showShortToast(baseObjectType.message);
					if(baseObjectType.status == 0){
						reset();
						AppUtils.closeSoftInputFromWindow(NeighborZoneDetailActivity.this,commentEditText);
						// replyId is only set in onClickComment, which is registered on
						// commentAdapter, so the adapter exists on this path.
						commentAdapter.refreshUp(null);
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
	}

	@Override
	public void onClickComment(NeighborComment comment) {
		User user = DRApplication.getInstance().getUser_2();
		if(user != null){
			if(TextUtils.isEmpty(comment.replyId)){
				if(!TextUtils.equals(user.id,comment.memberId)){
					replyId = comment.commentId;
					commentEditText.setHint("回复"+comment.memberName+"：");
				}
			}else{
				if(!TextUtils.equals(user.id,comment.replyMemberId)){
					replyId = comment.replyId;
					commentEditText.setHint("回复"+comment.replyMemberName+"：");
				}
			}
			AppUtils.showSoftInput(this,commentEditText);
		}
	}

	/**
	 * Returns the input to plain-comment mode; it is called after a successful submission and when
	 * the post row is tapped.
	 */
	private void reset(){
		replyId = null;
		commentEditText.setText("");
		commentEditText.setHint("请输入评论");
	}

	@Override
	protected void handlePushMessage(PushMessage msg) {
		super.handlePushMessage(msg);
		// Only "dynamic" messages reload the comments, and only once the list has been built.
		if(TextUtils.equals(msg.getMessageType(),"dynamic") && commentAdapter != null){
			commentAdapter.refreshUp(null);
		}
	}

    private void loadData(){
        NetworkRequest.getInstance().getDynamic(dynamicId, new Callback<BaseObjectType<NeighborZoneDetail>>() {
            @Override
            public void success(BaseObjectType<NeighborZoneDetail> baseObjectType, Response response) {
                if(baseObjectType.status == 0){
                    final NeighborZoneDetail zoneDetail = baseObjectType.getObject();
                    // The list is built only here, so every use of commentListView and
                    // commentAdapter depends on this success path.
                    initCommentView(zoneDetail);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
