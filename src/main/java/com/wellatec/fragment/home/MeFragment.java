/*
 * Profile tab: shows the version name and the stored user's round avatar, and routes taps to
 * personal screens, logout and an update check. Personal rows get click listeners only when
 * isVisitor(false) is false; the logout and version rows always respond. Logout opens the login
 * screen, clears the stored user and user name, then finishes the host activity. The version check
 * sends the installed version code. When the reply's version status is true, a confirm dialog
 * hands the APK url to the system DownloadManager, which saves it into the public Downloads
 * folder.
 */
package com.wellatec.fragment.home;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.LoginActivity;
import com.wellatec.activity.me.MyCarActivity;
import com.wellatec.activity.me.MyCouponActivity;
import com.wellatec.activity.me.MyDataActivity;
import com.wellatec.activity.me.MyMarketActivity;
import com.wellatec.activity.me.MyOrderActivity;
import com.wellatec.activity.device.technology.MyOrderActivityTwo;
import com.wellatec.activity.me.MyWalletActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.fragment.BaseFragment;
import com.wellatec.model.User;
import com.wellatec.model.Version;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AppUtils;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Avatar view, filled in onStart rather than onCreateView so the picture is reloaded each time
     * the fragment starts.
     */
    private ImageView headerView;
    private TextView versionView;

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        versionView = (TextView) view.findViewById(R.id.version_tv);
        view.findViewById(R.id.my_logout_tv).setOnClickListener(this);
        // For visitors these rows get no listener, so taps on them do nothing. The check runs only
        // at view creation, so a later status change takes effect only when the view is rebuilt.
        if (!DRApplication.getInstance().isVisitor(false)) {
            view.findViewById(R.id.my_header_lt).setOnClickListener(this);
            view.findViewById(R.id.my_market_tv).setOnClickListener(this);
            view.findViewById(R.id.my_order_tv).setOnClickListener(this);
            view.findViewById(R.id.my_technology_tv).setOnClickListener(this);
            view.findViewById(R.id.my_car_tv).setOnClickListener(this);
            view.findViewById(R.id.my_wallet_tv).setOnClickListener(this);
            view.findViewById(R.id.my_coupon_tv).setOnClickListener(this);
        }

        view.findViewById(R.id.version_lt).setOnClickListener(this);
        headerView = (ImageView) view.findViewById(R.id.my_header_iv);
        // The version name is set once, at view creation.
        versionView.setText("当前版本：" + AppUtils.getVersionName(getActivity()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no stored user, the avatar keeps whatever the layout shows.
        User system = DRApplication.getInstance().getUser_2();
        if (system != null) {
            ImageLoader.getInstance().displayImage(system.img, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.ROUND_IMAGE));
        }
    }

    @Override
    public String getTitle() {
        return "我的";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_header_lt:
                Intent userIntent = new Intent(getActivity(), MyDataActivity.class);
                startActivity(userIntent);
                break;
            case R.id.my_market_tv:
                Intent productIntent = new Intent(getActivity(), MyMarketActivity.class);
                startActivity(productIntent);
                break;
            case R.id.my_order_tv:
                Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(orderIntent);
                break;
            case R.id.my_technology_tv:
                Intent technologyIntent = new Intent(getActivity(), MyOrderActivityTwo.class);
                startActivity(technologyIntent);
                break;
            case R.id.my_car_tv:
                Intent carIntent = new Intent(getActivity(), MyCarActivity.class);
                startActivity(carIntent);
                break;
            case R.id.my_wallet_tv:
                Intent walletIntent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(walletIntent);
                break;
            case R.id.my_coupon_tv:
                Intent couponIntent = new Intent(getActivity(), MyCouponActivity.class);
                startActivity(couponIntent);
                break;
            case R.id.my_logout_tv:
                // Logging out happens only through the dialog's listener, not on this tap.
                showLogoutDialog();
                break;
            case R.id.version_lt:
                checkVersion();
                break;
        }
    }

    private void showLogoutDialog() {
        ExitDialog dialog = new ExitDialog(getActivity());
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        dialog.show(0);
    }

    private void logout() {
        // Starts login first, then clears the stored user and user name, then finishes the host
        // activity so Back does not return to it.
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
        DRApplication.getInstance().setUser(null);
        DRApplication.getInstance().setUserName(null);
        getActivity().finish();
    }

    private void checkVersion() {
        // The installed version code goes with the request, and the reply decides whether an
        // update exists.
        NetworkRequest.getInstance().checkVersion(AppUtils.getVersionCode(getActivity()), 0, new Callback<BaseObjectType<Version>>() {
            @Override
            public void success(BaseObjectType<Version> item, Response response) {
                // A nonzero status or a null version ends silently, with neither dialog nor toast.
                if (item.status == 0) {
                    final Version version = item.getObject();
                    if (version != null) {
                        // True opens the confirm dialog, whose listener downloads version.url.
                        // False gives the no-update toast.
                        if (version.status) {
                            ExitDialog dialog = new ExitDialog(getActivity());
                            dialog.show("确定更新？");
                            dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downLoadAPK(version.url);
                                }
                            });
                        } else {
                            showShortToast("暂无版本可更新！");
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast("检查版本失败，请稍后重试！");
            }
        });
    }

    private void downLoadAPK(String url) {
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download is listed in the system Downloads UI, and its notification stays visible
        // during and after completion.
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved under the public Downloads directory with a fixed file name; this method neither
        // opens nor installs the file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "A+智慧社区.apk");
        // enqueue returns at once, and the system performs the download in the background.
        manager.enqueue(request);
    }
}
