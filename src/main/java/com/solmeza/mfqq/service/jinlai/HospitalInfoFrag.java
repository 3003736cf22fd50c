/*
 * Shows a menu of three rows. One opens an in-app page about the hospital health station, one only
 * reports that the feature is not yet available, and one opens HealthInfoFrag.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

public class HospitalInfoFrag extends UltimateFragment implements View.OnClickListener {

    @Override
    protected int setContentView() {
        return R.layout.lay_hospital_info;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.lin_temp, R.id.lin_temp1,R.id.lin_temp2});
    }

    @Override
    public void onClick(View v) {
        // The session-id key and value arrays are built on every tap but used only by the first
        // row, which appends them to the page fragment's arguments.
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"sess_id"});
        bundle.putStringArray("values", new String[]{getSessId()});
        switch (v.getId()) {
            case R.id.lin_temp:
                replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new Object[]{"医院卫生站介绍", Cons.URL.BASE + "/jinlai/healthstation/index"}).appendArguments(bundle), true);
                break;
            case R.id.lin_temp1:
                toast("暂未开通");
                break;
            case R.id.lin_temp2:
                replaceFragment(new HealthInfoFrag(),false);
                break;
        }
    }
}
