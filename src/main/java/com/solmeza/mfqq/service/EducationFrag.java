/*
 * Shows the education menu and swaps in a new fragment for each of its two entries: lin_temp opens
 * the education list and lin_temp1 the online education web page.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.service.jinlai.EducationListFrag;

public class EducationFrag extends UltimateFragment implements View.OnClickListener {

    @Override
    protected int setContentView() {
        return R.layout.lay_education;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setOnClick(this, new int[] { R.id.lin_temp, R.id.lin_temp1 });
    }

    @Override
    public void onClick(View v) {
        // Each click passes a newly created fragment instance to replaceFragment.
        switch (v.getId()) {
            case R.id.lin_temp:
                replaceFragment(new EducationListFrag(), false);
                break;
            case R.id.lin_temp1:
                Bundle data = new Bundle();
                data.putStringArray("keys", new String[] { "sess_id" });
                data.putStringArray("values", new String[] { getSessId() });
                replaceFragment(new EducationOnlineFrag(), false);
                break;
            default:
                break;
        }
    }

}
