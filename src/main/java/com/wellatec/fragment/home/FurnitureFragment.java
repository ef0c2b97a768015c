package com.wellatec.fragment.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatec.fragment.BaseFragment;

/** The home-furnishing tab (家居); the function isn't open yet, and MainActivity keeps the tab shut. */
public class FurnitureFragment extends BaseFragment {

    public static FurnitureFragment newInstance() {
        return new FurnitureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("暂未开通此功能，敬请期待");
        return view;
    }
}
