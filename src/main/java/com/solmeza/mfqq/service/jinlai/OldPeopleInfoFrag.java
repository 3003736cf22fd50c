/*
 * Shows an elderly person's name, age and health details taken from the fragment arguments, and
 * lets the user dial that person's phone number.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class OldPeopleInfoFrag extends UltimateFragment implements View.OnClickListener {

    TextView tvName;
    TextView tvAge;
    TextView tvDetailInfo;
    Button btnCallOldman;


    /**
     * Read from the arguments in initEvent and used by the call button.
     */
    String phone;

    @Override
    protected int setContentView() {
        return R.layout.fragment_old_people_info;
    }

    @Override
    protected void initView() {
        setFlexTitle("老人详情");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvDetailInfo = (TextView) findViewById(R.id.tv_detail_info);
        btnCallOldman = (Button) findViewById(R.id.btn_call_oldman);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();

        // name, age, health and phone are all required arguments; toString on a missing one throws
        // a NullPointerException before any view is filled.
        String name = getArguments().get("name").toString();
        String age = getArguments().get("age").toString();
        String health = getArguments().get("health").toString();
        phone =getArguments().get("phone").toString();

        tvName.setText("姓名: "+name);
        tvAge.setText("年龄: "+age);
        tvDetailInfo.setText("详细信息: "+health);

        btnCallOldman.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_oldman:
                Log.d("OldPeopleInfoFrag",phone);
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);  //调用打电话的意图
                break;
            default:

                break;
        }

    }
}
