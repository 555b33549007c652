package com.calneno.huatuoyouyue.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;

/**
 * 首次使用引导：the first guideCheck lays the guide over the screen's content; a tap removes it and
 * DataCenter remembers it under one key (DataCenter keeps a single key), so no screen shows it again.
 */
public class GuideHelper {

    private Activity mActivity;
    private View guideView;

    public GuideHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @return true while the guide is shown
     */
    public boolean guideCheck() {
        if (guideView != null) {
            return true;
        }
        final String key = GuideHelper.class.getName();
        if (DataCenter.getInstance().IsGuided(key, mActivity)) {
            return false;
        }
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        guideView = LayoutInflater.from(mActivity).inflate(R.layout.guide_overlay, content, false);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(guideView);
                guideView = null;
                DataCenter.getInstance().setGuideKey(key, mActivity);
            }
        });
        content.addView(guideView);
        return true;
    }
}
