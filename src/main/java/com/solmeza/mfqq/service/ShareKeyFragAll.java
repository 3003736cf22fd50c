/*
 * A menu screen for one key that opens a child screen for the tapped row and passes along only the
 * arguments that child needs. The family-member row is hidden unless the from argument is "1".
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

import java.util.Map;

/**
 * 分享钥匙
 */
public class ShareKeyFragAll extends UltimateFragment implements View.OnClickListener{

    LinearLayout familyMember;   //家庭成员
    LinearLayout shareCurrentKey; //分享当前钥匙
    LinearLayout keyShareScore; //钥匙赠送与分享记录
    Map<String , Object> arguments;

    @Override
    protected int setContentView() {
        return R.layout.lay_sharekey_all;
    }

    @Override
    protected void initView() {
        setFlexTitle("分享钥匙");
        setOnFlexibleClickListener();

        familyMember     = (LinearLayout) findViewById(R.id.lin_family_member);
        shareCurrentKey  = (LinearLayout) findViewById(R.id.lin_share_current_key);
        keyShareScore    = (LinearLayout) findViewById(R.id.lin_key_share_score);

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        arguments = getArgument(new String[]{"id","pid","validtime","ksid","from"});
        // from must be present, since equals is called on it; any value other than the String "1"
        // hides the row.
        if (!(arguments.get("from").equals("1")))
            familyMember.setVisibility(View.GONE);
        // A row set to GONE cannot be tapped, so the family case below is reachable only when the
        // row was left visible.
        setOnClick(this , new View[]{familyMember , shareCurrentKey , keyShareScore});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_family_member: //家庭成员
                // Each row forwards part of this screen's arguments: the family screen gets id,
                // the share screen gets pid, validtime and ksid, and the record screen gets pid.
                replaceFragment(new CurrentFamilyMemberFrag().setArgument(new String[]{"id"} , new Object[]{arguments.get("id")}) , true);
                break;
            case R.id.lin_share_current_key: //分享当前钥匙
                replaceFragment(new ShareKeyFrag().setArgument(new String[]{"pid" ,"validtime", "ksid"} ,
                        new Object[]{arguments.get("pid") ,arguments.get("validtime") ,arguments.get("ksid")}) , true);
                break;
            case R.id.lin_key_share_score: //钥匙赠送与分享记录
                replaceFragment(new MyKeyShare().setArgument(new String[]{"pid"} , new Object[]{arguments.get("pid")}) , true);
                break;

        }
    }
}
