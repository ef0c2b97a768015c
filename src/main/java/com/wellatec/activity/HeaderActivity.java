/*
 * Base screen that wires a shared title bar and routes its clicks. onStart looks up the title,
 * back and right views through initHeaderView. Subclasses therefore set their layout in onCreate
 * and style the header with initHeaderStyle only from onStart onward. Every click reaching onClick
 * goes to onLeftClick for the back button, to onRightClick for the right button, and to
 * performClick for anything else the subclass registered with this listener. It also offers a
 * lazily created progress dialog, toast and tip helpers, and pull-to-refresh label setup.
 */
package com.wellatec.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.network.DRActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class HeaderActivity extends DRActivity implements View.OnClickListener {

    public TextView titleView;
    public ImageButton right;
    public ImageButton left;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The thread policy only logs disk and network access on the main thread, but the VM
        // policy kills the process when a SQLite object is leaked.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog()
                .penaltyDeath().build());
    }

    /**
     * Expects the layout to contain title, back and right views; an override must call super
     * first, as DataActivity does, before styling the header.
     */
    protected void initHeaderView() {
        titleView = (TextView) findViewById(R.id.title);
        left = (ImageButton) findViewById(R.id.back);
        left.setOnClickListener(this);
        right = (ImageButton) findViewById(R.id.right);
        right.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the header views are looked up again after each return to the
        // screen, and setup placed after super.onStart can use them.
        initHeaderView();
    }

    public enum HeaderStyle {
        BOTH, LEFT, RIGHT, NONE

    }

    public void initHeaderStyle(HeaderStyle style, String title) {
        updateHeaderStyle(style);
        titleView.setText(title);
    }

    public void setLeftImg(int resourceID) {
        left.setImageResource(resourceID);
    }

    public void setRightImg(int resourceID) {
        right.setVisibility(View.VISIBLE);
        right.setImageResource(resourceID);
    }

    public void initHeaderStyle(HeaderStyle style, int title) {
        updateHeaderStyle(style);
        titleView.setText(title);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden button's space, so the title stays in place
     * whatever the style; NONE and any other value hide both buttons.
     */
    private void updateHeaderStyle(HeaderStyle style) {
        if (style == HeaderStyle.LEFT) {
            right.setVisibility(View.INVISIBLE);
            left.setVisibility(View.VISIBLE);

        } else if (style == HeaderStyle.BOTH) {
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);

        } else if (style == HeaderStyle.RIGHT) {
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.INVISIBLE);

        } else {
            right.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Behaves exactly like initHeaderStyle with a string resource id.
     */
    public void initHeaderStyleOne(HeaderStyle style, int title) {
        updateHeaderStyle(style);
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                onLeftClick(v);
                break;
            case R.id.right:
                onRightClick(v);
                break;
            default:
                performClick(v);
                break;
        }
    }

    /**
     * Does nothing by default; subclasses override it for their own views, because onClick sends
     * every id other than back and right here.
     */
    protected void performClick(View view) {
    }

    protected void onRightClick(View view) {
    }


    /**
     * The back button closes the screen unless a subclass overrides this.
     */
    protected void onLeftClick(View v) {
        finish();
    }

    public void showShortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public static void initRefreshListView(Context context, PullToRefreshListView xListView) {
        // (true, false) selects the labels at the list start, shown when pulling down; (false,
        // true) below selects the end labels, shown when pulling up.
        ILoadingLayout startLabels = xListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(context.getString(R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(context.getString(R.string.release_loading));// 刷新时
        startLabels.setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = xListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(context.getString(R.string.release_load));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(context.getString(R.string.release_down_loading));// 刷新时
        endLabels.setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));// 上拉达到一定距离时，显示的提示
    }

    /**
     * 显示圈圈
     *
     * @param mContext
     */
    public void showDialog(Context mContext) {
        // Created once with the first context given and reused afterwards; later calls just show
        // it again, and the user can cancel it.
        if (dialog == null) {
            dialog = ProgressDialog.show(mContext, "提示", "正在加载..",
                    true);
            dialog.setCancelable(true);

        }

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing when the screen is destroyed.
        dismissDialog();
    }

    /**
     * 取消圈圈
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    public static void showTips(Context context) {
        // Shows a fixed notice that the feature is not available yet.
        showTips(context, "暂未开通此功能，敬请期待");
    }

    public static void showTips(Context context, String msg) {
        GrantDialog dialog = new GrantDialog(context,
                R.style.dialog);
        dialog.show(msg);
    }
}
