/*
 * Shows one notice passed in as a serialized Message. Its title and content go into two text
 * views. Its img address is loaded into the header image through Universal Image Loader, or the
 * image view is hidden when no address is given.
 */
package com.wellatec.activity.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeDetailActivity extends HeaderActivity{

	private Message message;
	private ImageView headerView;
	private TextView messageTitleView;
	private TextView discriptView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		// The extra must be present: initView dereferences message right away, so a missing extra
		// throws NullPointerException.
		message = (Message)getIntent().getSerializableExtra("message");
		initView();
	}
	
	private void initView(){
		headerView = (ImageView)findViewById(R.id.header_iv);
		messageTitleView = (TextView)findViewById(R.id.product_title_tv);
		discriptView = (TextView)findViewById(R.id.discript_tv);
		messageTitleView.setText(message.title);
		discriptView.setText(message.content);
		String url = message.img;
		// TextUtils.isEmpty treats both null and "" as no image.
		if(TextUtils.isEmpty(url)){
			headerView.setVisibility(View.GONE);
		}else{
			ImageLoader.getInstance().displayImage(url,headerView);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, "详情");
	}
}
