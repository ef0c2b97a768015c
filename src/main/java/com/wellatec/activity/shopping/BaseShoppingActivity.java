/*
 * Base class for shopping screens. It binds a title and back, right and sub-right header buttons
 * from the layout, sends header clicks to hooks that subclasses can override, and sends every
 * other click to performClick. It also sets the shared pull-to-refresh labels. Subclasses must
 * call one of the initHeaderView variants after setContentView and before using the setters or
 * show methods, because those read the header fields.
 */
package com.wellatec.activity.shopping;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.network.DRActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseShoppingActivity extends DRActivity implements View.OnClickListener{

    public TextView titleView;
    public ImageButton left;
    public ImageButton right;
    public ImageButton subRight;


    /**
     * Looks up the four header views and makes this activity the click listener of the three
     * buttons; the layout must contain every id, or the setOnClickListener calls throw a
     * NullPointerException.
     */
    protected void initHeaderView() {

        titleView = (TextView) findViewById(R.id.title);
        left = (ImageButton) findViewById(R.id.back);
        left.setOnClickListener(this);
        right = (ImageButton) findViewById(R.id.right);
        right.setOnClickListener(this);
        subRight = (ImageButton) findViewById(R.id.sub_right);
        subRight.setOnClickListener(this);

    }



    /**
     * Binds the header the same way, then sets the title text and the right button's image.
     */
    protected void initHeaderView(String titleString, int rightResourceID) {
        titleView = (TextView) findViewById(R.id.title);
        left = (ImageButton) findViewById(R.id.back);
        left.setOnClickListener(this);
        right = (ImageButton) findViewById(R.id.right);
        right.setOnClickListener(this);
        subRight = (ImageButton) findViewById(R.id.sub_right);
        subRight.setOnClickListener(this);

        titleView.setText(titleString);
        right.setImageResource(rightResourceID);
    }

    /**
     * Also sets the sub-right button's image.
     */
    protected void initHeaderView(String titleString, int rightResourceID, int subRightResourceID) {
        titleView = (TextView) findViewById(R.id.title);
        left = (ImageButton) findViewById(R.id.back);
        left.setOnClickListener(this);
        right = (ImageButton) findViewById(R.id.right);
        right.setOnClickListener(this);
        subRight = (ImageButton) findViewById(R.id.sub_right);
        subRight.setOnClickListener(this);

        titleView.setText(titleString);
        right.setImageResource(rightResourceID);
        subRight.setImageResource(subRightResourceID);
    }


    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setLeftImg(int resourceID){
        left.setImageResource(resourceID);
    }

    public void setRightImg(int resourceID){
        right.setImageResource(resourceID);
    }

    public void setSubRightImg(int resourceID){
        subRight.setImageResource(resourceID);
    }

    public void showLeftImg(boolean isShow){
        left.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    public void showRightImg(boolean isShow){
        right.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    public void showSubRightImg(boolean isShow){
        subRight.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each header button is handled by its own hook and returns early. Any other view that
        // uses this activity as listener falls through to performClick, which subclasses override
        // for their own buttons.
        switch (v.getId()){
            case R.id.right:
                onRightClick(v);
                return;
            case R.id.back:
                onLeftClick(v);
                return;
            case R.id.sub_right:
                onSubRightClick(v);
                return;
        }

        performClick(v);
    }

    public void performClick(View v){

    }

    protected void  onRightClick(View view){

    }

    protected void onSubRightClick(View view){

    }
    /**
     * By default the back button closes the screen.
     */
    protected void onLeftClick(View view){
        finish();
    }

    public void showShortToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 上下拉自定义刷新提示
     */
    public static void initRefreshListView(Context context, PullToRefreshListView listView){

        // Proxy (true, false) sets the pull-down header labels and (false, true) sets the pull-up
        // footer labels; each gets its own pull, refreshing and release text.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getString(R.string.xlistview_header_hint_normal));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getString(R.string.release_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));


        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.release_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.release_down_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));
    }
}
