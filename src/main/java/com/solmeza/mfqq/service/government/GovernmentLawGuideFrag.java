/*
 * Lets the user choose a theme and a department for legal service guides and then search with
 * them. initEvent fetches both option lists from the guide index endpoint. Every reply replaces
 * both lists, and a reply to a row-triggered fetch with flag 1 or 2 also opens the matching
 * picker. Choosing an item in a picker writes its title into the row and its id into mThemeId or
 * mDepartmentId. The search button passes those ids to GovernmentLawGuideSearchFrag.
 */
package com.solmeza.mfqq.service.government;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class GovernmentLawGuideFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Both lists are filled from the same reply and replaced as a whole by each later reply.
     */
    private List<Map<String, Object>> mThemeList;
    private List<Map<String, Object>> mDepartmentList;

    /**
     * Each id stays null until the user picks an item in the matching dialog.
     */
    private String mThemeId;
    private String mDepartmentId;

    @Override
    public int setContentView() {
        return R.layout.lay_government_law_guide;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setOnClick(this, new int[] {
                R.id.tv_search, R.id.lin_theme, R.id.lin_department
        });

        Relevance.relevanceView(new TextView[] {
                ((TextView) findViewById(R.id.tv_theme)),
                ((TextView) findViewById(R.id.tv_department)) }, findViewById(R.id.tv_search));
        openUrl(Cons.URL.BASE + "/government/guide/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_theme:
                // If the department list is empty, the index is fetched again with flag 1 and the
                // reply opens the theme dialog; otherwise the dialog opens at once.
                if (UltimateUtils.isCollectionEmpty(mDepartmentList)) {
                    openUrl(Cons.URL.BASE + "/government/guide/index",
                            new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
                } else {
                    showDialog(1);
                }

                break;
            case R.id.lin_department:
                // Same pattern as the theme row, but with flag 2 and the department dialog.
                if (UltimateUtils.isCollectionEmpty(mDepartmentList)) {
                    openUrl(Cons.URL.BASE + "/government/guide/index",
                            new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 2);
                } else {
                    showDialog(2);
                }

                break;
            case R.id.tv_search:
                // The current screen title is passed along, and the search screen uses it as the
                // title of the guide detail page.
                replaceFragment(new GovernmentLawGuideSearchFrag().setArgument(
                        new String[] {"s_theme_id", "s_department_id", "s_flex_title"},
                        new Object[] {mThemeId, mDepartmentId, getFlexTitle()}), true);
                break;
        }
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        Map<String, Object> datum = JsonFormat.formatJson(result, new String[] {
                "theme", "department"
        });
        mThemeList = JsonFormat.formatArray(datum.get("theme"), new String[] {"theme_id", "title"});
        mDepartmentList = JsonFormat.formatArray(datum.get("department"), new String[] {"department_id", "title"});

        // Flag 1 or 2 comes only from the row-triggered fetches. The dialog opens only if at least
        // one of the two lists has entries.
        if (flag != 0 && (mThemeList.size() > 0 || mDepartmentList.size() > 0)) {
            showDialog(flag);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        IOSListDialog dialog;
        switch (id) {
            case 1:
                dialog = new IOSListDialog(getActivity());
                int size = mThemeList.size();
                for (int i = 0; i < size; i++) {
                    dialog.addListItem(mThemeList.get(i).get("title").toString(), 0);
                }
                // The list is attached as the dialog's tag, so the item listener can map a clicked
                // position back to that row's id.
                dialog.setTag(mThemeList);
                dialog.setOnIOSItemClickListener(new OnThemeItemClickListener());
                break;

            case 2:
                dialog = new IOSListDialog(getActivity());
                size = mDepartmentList.size();
                for (int i = 0; i < size; i++) {
                    dialog.addListItem(mDepartmentList.get(i).get("title").toString(), 0);
                }
                dialog.setTag(mDepartmentList);
                dialog.setOnIOSItemClickListener(new OnDepartmentItemClickListener());
                break;

            default:
                return super.onCreateDialog(id, args, tag);
        }

        return dialog;
    }

    private class OnThemeItemClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            setText(R.id.tv_theme, item.getText());
            // The position indexes the tagged list in the same order the items were added, so it
            // points to the matching theme_id.
            mThemeId = ((List<Map<String, Object>>) tag).get(position).get("theme_id").toString();
        }
    }

    private class OnDepartmentItemClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            setText(R.id.tv_department, item.getText());
            mDepartmentId = ((List<Map<String, Object>>) tag).get(position).get("department_id").toString();
        }
    }
}
