/*
 * Shared base for the app's fragments. Subclasses override getTitle and isShowTitleBar to describe
 * their title bar. The static helpers let any screen show the grant dialog or a not-yet-open
 * notice, or set the pull labels of a pull-to-refresh list.
 */
package com.wellatec.fragment;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.GrantDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseFragment extends Fragment {

    /**
     * Null by default, meaning no title text; MeFragment returns its own.
     */
    public String getTitle() {
        return null;
    }

    public boolean isShowTitleBar() {
        return true;
    }

    /**
     * 显示未开通功能提示
     */
    public static void showTips(Context context) {
        // Both dialog helpers use the same dialog style. This one passes fixed not-yet-open text,
        // while showGrant calls show() with no text.
        GrantDialog dialog = new GrantDialog(context, R.style.dialog);
        dialog.show("暂未开通此功能，敬请期待");
    }

    /**
     * 显示未授权提示语
     */
    public static void showGrant(Context context) {
        GrantDialog dialog = new GrantDialog(context, R.style.dialog);
        dialog.show();
    }

    public void showShortToast(String msg) {
        // Uses getActivity(), so call it only while the fragment is attached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void initRefreshListView(Context context, PullToRefreshListView listView) {
        // Proxy (true, false) targets only the pull-down header, so these three labels cover
        // refreshing.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getString(R.string.xlistview_header_hint_normal));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getString(R.string.release_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));

        // Proxy (false, true) targets only the pull-up footer, so these labels cover loading more.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.release_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.release_down_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));
    }
}
