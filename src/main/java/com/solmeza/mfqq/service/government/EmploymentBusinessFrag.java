/*
 * Shows the employment service notice list by reusing the community-notice list fragment and
 * swapping in its own endpoint, empty text, parsing and detail page. openUrl fetches the list with
 * the session id, onConnComplete lets the parent finish and then inserts the parsed rows, and a
 * tap opens a web-style detail page for that row's id.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.CommunityNotifyFrag;

import java.util.Map;

/** 政务服务 > 社区通知里面 */
public class EmploymentBusinessFrag extends CommunityNotifyFrag {

  @Override public void initFlexibleBar() {
    setOnFlexibleClickListener();
  }

  @Override public void buildEmptyView() {
    // The parent builds the empty view first, so its text1 label exists before it is relabelled
    // here.
    super.buildEmptyView();
    ((TextView) lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无就业服务");
  }

  @Override public void openUrl() {
    // The list request sends only the session id.
    openUrl(Cons.URL.BASE + "/service/poineering/listNotify",
        new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
  }

  @Override public void onConnComplete(String result, int which, Object[] tag) {
    super.onConnComplete(result, which, tag);
    // Only the five named keys are kept from each array element, so later steps can read
    // poineeringid from the row map.
    adapter.insertAll(JsonFormat.formatArray(result,
       "poineeringid", "title", "is_emergency", "notice_time", "effective_time"), true);
  }

  @Override public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
    Map<String , Object> map = (Map<String, Object>) data;
    Bundle bundle = new Bundle();
    bundle.putStringArray("keys",new String[]{"sess_id","poineeringid"});
    // The keys and values arrays are paired by index, so the detail page gets sess_id with the
    // session and poineeringid with the tapped row's id.
    bundle.putStringArray("values",new String[]{getSessId(),map.get("poineeringid").toString()});
    // The detail page receives a title and base URL, and the bundle from above is appended so it
    // can build its own request parameters.
    replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
        new Object[]{getString(R.string.text_community_notify), Cons.URL.BASE + "/service/poineering/notifydetail"}).appendArguments(bundle), true);
  }

  @Override public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
    // The progress label is hidden on every row before the inherited binding fills the rest.
    holder.setVisibility(R.id.tv_progress, View.INVISIBLE);
    super.convertItem(data, holder, position);
  }
}
