/*
 * Has no layout of its own. It reads the saved monitoring switch and camera channel id, fetches
 * the user's type-2 channels, and forwards the matching channel to the live-view activity. Every
 * path ends in finish, either after starting the live view or after a toast through close, so this
 * activity never stays on screen.
 */
package com.wellatec.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.network.DRActivity;
import com.wellatec.utils.SecuritySharePreHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页监控: opens the live view of the camera picked in 安防设置 (monitoring on and a camera
 * chosen); otherwise it says what is missing and closes.
 */
public class SingleCameraPreviewActivity extends DRActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SecuritySharePreHelper helper = SecuritySharePreHelper.getInstance();
		// initialize is called before any getter, with the preference name "security".
		helper.initialize(this, "security");
		final String channelId = helper.getCameraChannelid();
		if (!helper.isMonitor() || TextUtils.isEmpty(channelId)) {
			close(R.string.tips_no_monitor_camera);
			return;
		}
		// Type 2 is the same channel type that FamilySecurityActivity lists.
		NetworkRequest.getInstance().getSecurityChannel(DRApplication.getInstance().userID, 2, new Callback<BaseSequenceType<SecurityChannel>>() {
			@Override
			public void success(BaseSequenceType<SecurityChannel> sequence, Response response) {
				if (sequence != null && sequence.getList() != null) {
					for (SecurityChannel channel : sequence.getList()) {
						// Ids are compared as strings, so a channel id 12 matches a saved "12".
						if (channelId.equals("" + channel.getChannelId())) {
							Intent intent = new Intent(SingleCameraPreviewActivity.this, magnifymonitorActivity.class);
							intent.putExtra("channel", channel);
							startActivity(intent);
							finish();
							return;
						}
					}
				}
				// Reached when the reply is empty or no channel has the saved id.
				close(R.string.tips_no_monitor_camera);
			}

			@Override
			public void failure(RetrofitError error) {
				close(R.string.tips_load_failed);
			}
		});
	}

	private void close(int tips) {
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
		finish();
	}
}
