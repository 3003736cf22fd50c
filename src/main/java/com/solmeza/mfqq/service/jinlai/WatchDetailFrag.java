/*
 * Shows a watch wearer's profile read-only. Each value is taken from the fragment arguments by key
 * and written unchanged into its matching TextView, with no formatting or mapping. A sex code such
 * as "1" therefore appears exactly as given, and the view references found in initView must be set
 * before initEvent fills them.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class WatchDetailFrag extends UltimateFragment {
    TextView WatchBirthday;
    TextView WatchHeight;
    TextView WatchImei;
    TextView WatchMedicine;
    TextView WatchName;
    TextView WatchPhone;
    TextView WatchSensitive;
    TextView WatchSex;
    TextView WatchSick;
    TextView WatchSim;
    TextView WatchWeight;
    @Override
    protected int setContentView() {
        return R.layout.lay_frag_watchdetail;
    }

    @Override
    protected void initView() {
        // These lookups must run before initEvent, which writes into each of these fields.
        WatchImei = ((TextView) this.findViewById(R.id.watch_imei));
        WatchName = ((TextView) this.findViewById(R.id.watch_name));
        WatchPhone = ((TextView) this.findViewById(R.id.watch_phone));
        WatchSex = ((TextView) this.findViewById(R.id.watch_sex));
        WatchBirthday = ((TextView) this.findViewById(R.id.watch_birthday));
        WatchHeight = ((TextView) this.findViewById(R.id.watch_height));
        WatchWeight = ((TextView) this.findViewById(R.id.watch_weight));
        WatchSick = ((TextView) this.findViewById(R.id.watch_sick));
        WatchMedicine = ((TextView) this.findViewById(R.id.watch_medicine));
        WatchSensitive = ((TextView) this.findViewById(R.id.watch_sensitive));
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setFlexTitle("手表佩戴者健康档案");
        setOnFlexibleClickListener();
        // A missing key gives null, which TextView shows as empty text.
        String imei = getArguments().getString("imei");
        String name = getArguments().getString("name");
        String sex = getArguments().getString("sex");
        String phone = getArguments().getString("phone");

        String birthday = getArguments().getString("birthday");
        String height = getArguments().getString("height");
        String weight = getArguments().getString("weight");
        String sick = getArguments().getString("sick");
        String medicine = getArguments().getString("medicine");
        String sensitive = getArguments().getString("sensitive");

        Log.i("WatchDetailFrag",sick+sensitive+"..."+medicine);
        WatchImei.setText(imei);
        WatchName.setText(name);
        WatchPhone.setText(phone);
        WatchSex.setText(sex);
        WatchBirthday.setText(birthday);
        WatchHeight.setText(height);
        WatchWeight.setText(weight);
        WatchSick.setText(sick);
        WatchMedicine.setText(medicine);
        WatchSensitive.setText(sensitive);
    }
}
