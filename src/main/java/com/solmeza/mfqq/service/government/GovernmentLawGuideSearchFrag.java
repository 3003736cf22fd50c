/*
 * Paged search results for legal service guides, filtered by the theme and department ids passed
 * from GovernmentLawGuideFrag. It reuses the list handling of GovernmentPropagateFrag. The first
 * request sends no page number. Each reply stores its page plus one in mPage, and loadMore sends
 * that value to fetch the next page. Tapping a result opens its detail page in UserAgreementFrag.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.List;
import java.util.Map;

public class GovernmentLawGuideSearchFrag extends GovernmentPropagateFrag {

    @Override
    public void buildEmptyView() {
        // Only the empty-view label text is changed; the view itself comes from the parent.
        super.buildEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无办事指南");
    }

    @Override
    public void openUrl() {
        // Both ids come from the arguments set by the search button in GovernmentLawGuideFrag.
        Map<String, Object> datum = getArgument(new String[] {"s_theme_id", "s_department_id"});
        openUrl(Cons.URL.BASE + "/government/guide/search",
                new RequestParams(new String[] { "sess_id", "theme_id", "department_id" },
                        new String[] { getSessId(), datum.get("s_theme_id").toString(), datum.get("s_department_id").toString()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> datum = JsonFormat.formatJson(result, new String[]{"page", "list"});
        // mPage always holds the next page to ask for. For example, a reply with page "2" stores
        // "3" for the next loadMore.
        mPage = String.valueOf(Integer.valueOf(datum.get("page").toString()) + 1);
        List<Map<String, Object>> data = JsonFormat.formatArray(datum.get("list"),
                new String[]{"guide_id", "title", "create_time"});
        // The parsed rows and the raw reply are handed to the inherited list handling, which
        // inserts them into the list.
        insertDataCompat(data, result, which, tag);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // The loading footer is shown before the next-page request goes out.
        showOnLoadMore();
        Map<String, Object> datum = getArgument(new String[] {"s_theme_id", "s_department_id"});
        openUrl(Cons.URL.BASE + "/government/guide/search",
                new RequestParams(new String[]{"sess_id", "theme_id", "department_id", "page"},
                        new String[]{getSessId(), datum.get("s_theme_id").toString(),
                                datum.get("s_department_id").toString(), mPage}), false);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        // The detail page is a web page: sess_id and the clicked guide_id are posted through the
        // keys and values bundle, and the title is reused from this screen.
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"sess_id", "guide_id"});
        bundle.putStringArray("values",
                new String[]{getSessId(), ((Map<String, Object>) data).get("guide_id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(
                new String[] {"s_title", "s_url"},
                new Object[] {getFlexTitle(), Cons.URL.BASE + "/government/guide/guide_detail"})
                .appendArguments(bundle), true);
    }
}
