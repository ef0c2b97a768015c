/*
 * Shows the love settings layout and passes a tap on its commit view to the listener last given to
 * setListener. Without a listener, the tap is ignored.
 */
package com.wellatec.fragment.love;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatec.R;
import com.wellatec.fragment.BaseFragment;

public class LoveSettingFragment extends BaseFragment implements View.OnClickListener {
    public OnSettingFinishListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // against container.
        View view = inflater.inflate(R.layout.fragment_love_setting_layout, null);
        view.findViewById(R.id.love_setting_commit_tv).setOnClickListener(this);
        return view;
    }

    public void setListener(OnSettingFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.love_setting_commit_tv:
                if (null != listener) {
                    listener.onFinish();
                }
                break;
        }
    }

    public interface OnSettingFinishListener {
        void onFinish();
    }
}
