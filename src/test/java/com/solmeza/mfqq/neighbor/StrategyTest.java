/*
 * Tests the strategy inner tab: its list loads, shows a title and date, and a tapped row opens
 * UserAgreementFrag in main, which fetches the detail by id and loads it into a WebView.
 */
package com.solmeza.mfqq.neighbor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import org.junit.Test;

public class StrategyTest extends NeighborTestBase {
    @Test
    public void strategiesListAndOpenTheirText() throws Exception {
        neighborTab();
        StrategyFrag strategies = innerTab("攻略", StrategyFrag.class);
        awaitRequest("/sns/strategy/index");
        awaitText(strategies.getView(), "靖江一日游攻略");
        assertTrue(texts(strategies.getView()), texts(strategies.getView()).contains("2024-01-01"));

        click(row(strategies.getView(), "靖江一日游攻略"));
        UserAgreementFrag detail = fragment(main, UserAgreementFrag.class);
        assertTrue(awaitRequest("/sns/strategy/detail").contains("\"id\":\"1\""));
        awaitText(detail.getView(), "攻略详情");
        WebView web = find(detail.getView(), WebView.class);
        // The shadow records what was loaded with a base URL; the test waits for it, then checks
        // the detail text is in the data.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("上午登孤山，中午品汤包"));
    }
}
