/*
 * Gives two-segment screens a shared header: a radio group holding a left and a right choice, a
 * back button, and a right-hand slot that shows either a text label or an image button. Subclasses
 * react to segment changes through onCheckedChanged, which they must implement, and to right-hand
 * taps through onRightClick. initHeaderView binds the header views from the layout in onStart, so
 * the content view must already be set. The header styling methods only work once that binding has
 * run. Each onCreate variant also registers the activity as the application's current one.
 */
package com.wellatec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.network.DRApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class SegmentActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public TextView right;
    public ImageButton left;
    public ImageButton rightBtn;
    public RadioGroup segmentGroup;
    /**
     * Gates the header binding in onStart; it starts true, and the shown code never clears it, so
     * binding repeats on every onStart unless a subclass sets it to false.
     */
    public boolean isFirstIn = true;

    protected void initHeaderView() {
        segmentGroup = (RadioGroup) findViewById(R.id.segment_radiogroup);
        segmentGroup.setOnCheckedChangeListener(this);
        // The listener is attached before this check, so the subclass's onCheckedChanged already
        // fires for the left segment while the header is first bound.
        segmentGroup.check(R.id.segment_left_rb);
        left = (ImageButton) findViewById(R.id.back);
        left.setOnClickListener(this);
        right = (TextView) findViewById(R.id.right_tv);
        right.setOnClickListener(this);
        rightBtn = (ImageButton) findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DRApplication.getInstance().setCurrentActivity(this);
    }

    /**
     * Android calls this overload only for activities declared to persist across reboots, so the
     * current-activity registration is repeated here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        DRApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A subclass that calls initHeaderStyle or the setters before this point would hit null
        // header fields.
        if (isFirstIn) {
            initHeaderView();
        }
    }

    /**
     * Text variant: reveals the right TextView with the given label and renames both segments; the
     * right image button's visibility is left untouched.
     */
    public void initHeaderStyle(String leftStyle, String rightStyle, String resource) {
        right.setVisibility(View.VISIBLE);
        right.setText(resource);
        ((RadioButton) findViewById(R.id.segment_left_rb)).setText(leftStyle);
        ((RadioButton) findViewById(R.id.segment_right_rb)).setText(rightStyle);
    }

    /**
     * Image variant: reveals the right ImageButton with a drawable resource and renames both
     * segments, leaving the right TextView as the layout set it.
     */
    public void initHeaderStyle(String leftStyle, String rightStyle, int resourceID) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resourceID);
        ((RadioButton) findViewById(R.id.segment_left_rb)).setText(leftStyle);
        ((RadioButton) findViewById(R.id.segment_right_rb)).setText(rightStyle);
    }

    public void setLeftImg(int resourceID) {
        left.setImageResource(resourceID);
    }

    public void setRightImg(int resourceID) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resourceID);
    }

    public void setRightText(String resource) {
        right.setVisibility(View.VISIBLE);
        right.setText(resource);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.right_tv:
                onRightClick(v);
                break;
            case R.id.right_btn:
                onRightClick(v);
                break;
            default:
                performClick(v);
                break;
        }
    }

    public void performClick(View view) {

    }

    protected void onRightClick(View view) {
    }

    /**
     * getLoadingLayoutProxy(true, false) addresses the pull-down header and (false, true) the
     * pull-up footer, so each end gets its own pull, refreshing and release labels.
     */
    public static void initRefreshListView(Context context, PullToRefreshListView listView) {
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getString(R.string.xlistview_header_hint_normal));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getString(R.string.release_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));

        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.release_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.release_down_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));
    }

}
