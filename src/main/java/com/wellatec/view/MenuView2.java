/*
 * Builds a menu entry whose icon is the top compound drawable of the name label, with a CircleView
 * badge, inside an inflated child layout added as its only child. Every constructor runs init,
 * which binds the two child views and, only when XML attributes are passed, fills them from the
 * same MenuView styleable that MenuView reads, so one attribute set configures both.
 */
package com.wellatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;

public class MenuView2 extends LinearLayout {

    private TextView nameView;

    private CircleView tagView;


    public MenuView2(Context context) {
        super(context);
        init(null);
    }

    public MenuView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MenuView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        View view= LayoutInflater.from(getContext()).inflate(R.layout.menu_item_layout,null);
        nameView=(TextView) view.findViewById(R.id.menu_name_tv);
        tagView=(CircleView)view.findViewById(R.id.menu_tag_tv);
        if(attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(
                    attrs, R.styleable.MenuView, 0, 0);
            String name=typedArray.getString(11);

            int tagCount=typedArray.getInt(8,0);
            typedArray.getColor(9, Color.parseColor("#333333"));
            int headerResId=typedArray.getResourceId(12, 0);
            typedArray.recycle();
            if(tagCount==0){
                // GONE, not INVISIBLE, so the badge gives up its space when the count is zero.
                tagView.setVisibility(View.GONE);
            }else{
                tagView.setVisibility(View.VISIBLE);
                tagView.setNotifiText(tagCount);
            }
            nameView.setText(name);
            // Passing the resource as the top drawable puts the icon above the text; a zero
            // resource id in a slot means no drawable there.
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, headerResId, 0, 0);
        }
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        this.addView(view);
    }


    public void setMenuNamge(String name){
        nameView.setText(name);
    }

    public void setMenuImage(int resId){
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setTagCount(int tagCount){
        tagView.setNotifiText(tagCount);
        // The count is handed to the badge before its visibility is set; only counts above zero
        // show it.
        tagView.setVisibility(tagCount>0?View.VISIBLE: View.GONE);
    }

}
