/*
 * Hub screen of the party-building section. Each tapped row either opens another fragment, shows a
 * "not yet open" toast, or, for the online-members row, fetches the member forum. Only that forum
 * fetch goes to the network. Its reply reaches onConnComplete, which copies the forum JSON onto
 * the s_ keys that PostBarInfoFrag reads and opens it inside SocialActivity. A failed request
 * shows the server message from onConnError.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.SocialActivity;
import com.solmeza.mfqq.neighbor.postbar.PostBarInfoFrag;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.Map;

public class GovernmentCommunityFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_government_community;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        // Only the ids listed here are routed to onClick, so a row missing from this list does
        // nothing when tapped.
        setOnClick(this, new int[] {
                R.id.lin_temp, R.id.lin_temp1, R.id.lin_temp2, R.id.lin_online, R.id.lin_online,
                R.id.lin_jiaona, R.id.lin_notice
        });
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // An empty reply opens nothing and only shows a "data is empty" toast.
        if (!isEmpty(result)) {
            Map<String, Object> data = JsonFormat.formatJson(result, new String[]{
                    "forumid", "introduction", "title", "image", "add_number", "today_number"});
            // The what_ultimate_key and ultimate_jump_class pair tells SocialActivity which
            // fragment to host. The remaining keys line up by position with the values below.
            // s_attention is always the fixed string "3" rather than a value from the reply.
            startActivity(SocialActivity.class, new String[] {
                    "what_ultimate_key", "ultimate_jump_class",
                    // 贴吧UI Frag 数据的key
                    "s_id", "s_name", "s_attention", "s_total_number", "s_today_number", "s_image", "s_content",
            }, new Object[] {
                    "key_ultimate_frag_jump", PostBarInfoFrag.class,
                    // 贴吧UI Frag 数据的value
                    data.get("forumid").toString(), data.get("title").toString(),
                    "3", data.get("add_number").toString(),  data.get("today_number").toString(),
                    data.get("image").toString(), data.get("introduction").toString()
            }, false);
        } else {
            toast("数据为空");
        }
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        // The parent's error handling runs first, and then the raw result text is shown to the
        // user.
        super.onConnError(result, flag, tag);
        toast(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 党支部介绍
            case R.id.lin_temp:

                // The branch introduction is shown as a web page in UserAgreementFrag. The
                // bundle's keys and values arrays carry sess_id, and appendArguments adds them
                // next to the title and the URL.
                Bundle bundle = new Bundle();
                bundle.putStringArray("keys", new String[]{"sess_id"});
                bundle.putStringArray("values", new String[]{getSessId()});
                replaceFragment(new UserAgreementFrag().setArgument(
                        new String[] {"s_title", "s_url"},
                        new Object[] {"党支部介绍", Cons.URL.BASE + "/government/branch/index"})
                        .appendArguments(bundle), true);
                break;
            // 党建报告(作风建设)
            case R.id.lin_temp1:
                replaceFragment(new GovernmentReportFrag(), true);
                break;
            // 党员活动
            case R.id.lin_temp2:
                replaceFragment(new GovernmentActivityFrag(), true);
                break;
            // 通知公告
            case R.id.lin_notice:
                // The notices row and the residents row both only show the same "not yet open"
                // toast.
                toast("暂未开通");
                break;
            // 居民家园
            case R.id.lin_jiaona:
                toast("暂未开通");
                break;
            // 党员线上
            case R.id.lin_online:
                // The reply is handled in onConnComplete, which opens the forum page.
                openUrl(Cons.URL.BASE + "/government/member/get_forum",
                        new RequestParams(new String[] {"sess_id"}, new String[] {getSessId()}), false);
                break;
        }
    }
}
