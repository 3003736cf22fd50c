/*
 * Shows intro pages in a full-screen ViewPager built in code rather than from a layout.
 * setCustomContentView reads the mode from the arguments and creates the pager, and initEvent then
 * fills it with one full-screen image per drawable. In GUIDANCE_HOME mode the last page gets a
 * centred button at 70% of the screen height, and tapping it opens LoginActivity. In GUIDANCE_SHOW
 * mode no page has a button.
 */
package com.solmeza.mfqq.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.loginRegister.LoginActivity;

import java.util.ArrayList;

/**
 * 类描述: 引导
 */
public class GuidanceFrag extends UltimateFragment implements View.OnClickListener {
    /**
     * Mode values read from i_guidance_type: home adds the button to the last page, show does not.
     */
    public static final int GUIDANCE_HOME = 0;
    public static final int GUIDANCE_SHOW = 1;

    private ViewPager vp;
    private int mGuidanceType;

    @Override
    public int setContentView() {
        // Zero means no layout resource; the view comes from setCustomContentView instead.
        return 0;
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public View setCustomContentView() {
        // With no arguments the mode is home. When arguments exist but lack the key, Bundle.getInt
        // returns 0, which is also GUIDANCE_HOME.
        if (getArguments() == null) {
            mGuidanceType = GUIDANCE_HOME;
        } else {
            mGuidanceType = getArguments().getInt("i_guidance_type");
        }
        // vp and mGuidanceType, set here, are both used by initEvent, so this method must run
        // first.
        vp = new ViewPager(getActivity());
        vp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vp.setFadingEdgeLength(0);
        vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return vp;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The page count follows this array: adding a drawable adds a page, and in home mode the
        // button moves to the new last page.
        int[] imgRes = {R.drawable.bg_guidance1, R.drawable.bg_guidance2};
        ArrayList<View> list = new ArrayList<View>(imgRes.length);
        for (int i = 0; i < imgRes.length; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            UltimateImageLoaderHelper.loadImageByNormalOption(imgRes[i], iv, UltimateImageLoaderHelper.LoadType.DRAWABLE);

            // In home mode the last image is wrapped in a RelativeLayout so the button can sit
            // over it.
            if (mGuidanceType == GUIDANCE_HOME && i == imgRes.length - 1) {
                RelativeLayout rl = new RelativeLayout(getActivity());
                rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rl.addView(iv);

                TextView tv = new TextView(getActivity());
                tv.setText(R.string.text_experience_immediately);
                tv.setTextColor(getResources().getColor(R.color.c_343434));
                tv.setBackgroundResource(R.drawable.bg_corner_6_solid_white);
                tv.setPadding(30, 7, 30, 7);
                tv.setTextSize(17);
                // Only this button registers the fragment as click listener, so onClick needs no
                // id check.
                tv.setOnClickListener(this);
                tv.setClickable(true);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // The top margin is a fraction of the screen height; for example, a 1920 px screen
                // gives a margin of 1344 px.
                lp.topMargin = (int) (mScreenHeight * 0.7);
                tv.setLayoutParams(lp);

                rl.addView(tv);
                list.add(rl);
            } else {
                list.add(iv);
            }
        }

        vp.setAdapter(new UltimatePagerAdapter(list));
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        startActivity(LoginActivity.class, null, null, true);
    }


}
