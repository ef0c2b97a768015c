/*
 * Builds a menu entry by inflating a child layout with an icon, a name label and a count badge,
 * and adding it as its only child. Every constructor runs init, which binds the three child views
 * and, only when XML attributes are passed, fills them from the MenuView styleable. The public
 * setters later overwrite those same views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;

public class MenuView extends LinearLayout{
    private ImageView headerView;

    private TextView nameView;

    private TextView tagView;


    public MenuView(Context context) {
        super(context);
        init(null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        View view=LayoutInflater.from(getContext()).inflate(R.layout.menu_item_layout2,null);
        headerView=(ImageView)view.findViewById(R.id.menu_header_iv);
        nameView=(TextView) view.findViewById(R.id.menu_name_tv);
        tagView=(TextView)view.findViewById(R.id.menu_tag_tv);
        if(attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(
                    attrs, R.styleable.MenuView, 0, 0);
            // Attributes are read by position in the MenuView styleable array, so these indices
            // must stay in step with that array's order.
            String name=typedArray.getString(11);

            int tagCount=typedArray.getInt(8,0);
            typedArray.getColor(9, Color.parseColor("#333333"));
            int headerResId=typedArray.getResourceId(12, 0);
            // The TypedArray goes back to the pool here, so every attribute must be read before
            // this call.
            typedArray.recycle();
            if(tagCount==0){
                tagView.setVisibility(INVISIBLE);
            }else{
                tagView.setVisibility(VISIBLE);
                tagView.setText(tagCount+"");
            }
            nameView.setText(name);
            headerView.setImageResource(headerResId);
        }
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        this.addView(view);
    }


    public void setMenuNamge(String name){
        nameView.setText(name);
    }

    public void setMenuImage(int resId){
        headerView.setImageResource(resId);
    }

    public void setTagCount(int tagCount){
        // Counts above 99 collapse to "99+", and zero or negative counts hide the badge; e.g. 150
        // shows "99+" and 0 hides it.
        tagView.setText(tagCount>99?"99+":tagCount+"");
        tagView.setVisibility(tagCount>0?VISIBLE:INVISIBLE);
    }

}
