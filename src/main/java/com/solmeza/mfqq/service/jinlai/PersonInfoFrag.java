/*
 * Sets up the personal page, titled 我的, whose one item row opens CommonContacts when tapped.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class PersonInfoFrag extends UltimateFragment {
    LinearLayout linearItem;
    @Override
    protected int setContentView() {
        return R.layout.lay_frag_personinfo;
    }

    @Override
    protected void initView() {
     linearItem = (LinearLayout) findViewById(R.id.linear_item);
        // The row listener is attached in initView, while the title and the flexible-bar click
        // handling are set later in initEvent.
        linearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new CommonContacts(),true);
            }
        });
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setFlexTitle("我的");
        setOnFlexibleClickListener();
    }

}
