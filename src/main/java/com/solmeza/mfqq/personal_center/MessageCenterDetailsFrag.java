/*
 * Shows one pushed message. initView sets the bar title from the "title" argument so it has text
 * before loading. openUrl requests pushDetails with the session and the "id" argument.
 * onConnComplete replaces the title with the server's title and fills in the content.
 */
package com.solmeza.mfqq.personal_center;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class MessageCenterDetailsFrag extends UltimateNetFrag {

    @Override
    public void onConnComplete(String result, int what, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"content", "title"});
        // Both title and content must be in the response, because toString on a missing value
        // throws.
        setFlexTitle(map.get("title").toString());
        setText(R.id.tv_content, map.get("content").toString());
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_message_center_details;
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();
        setFlexTitle(getArguments().getString("title"));
    }

    @Override
    public void openUrl() {
        super.openUrl();
        openUrl(Cons.URL.BASE + "/message/MsgIndex/pushDetails", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), getArguments().getString("id")}));
    }
}
