/*
 * Checks the neighbour tab's inner tab strip: which module entries from /user/module/index it
 * lists, and that the chosen tab's text stands out and fits its cell.
 */
package com.solmeza.mfqq.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SocialTabTest extends NeighborTestBase {
    @Test
    public void tabStripShowsTheModuleEntriesItCanOpenButNotFriends() throws Exception {
        // Entries 好友 and 游记 are added after 攻略, yet the expected strip drops both, leaving four
        // names in four columns.
        serve("/user/module/index", "{\"name\":\"攻略\",\"controller\":\"StrategyFrag\"}",
                "{\"name\":\"攻略\",\"controller\":\"StrategyFrag\"},{\"name\":\"好友\",\"controller\":\"DynamicFrag\"},{\"name\":\"游记\",\"controller\":\"TravelNotesFrag\"}");
        neighborTab();
        ListAdapter strip = find(social.getView(), GridView.class).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < strip.getCount(); i++) names.add(((Map<?, ?>) strip.getItem(i)).get("name"));
        assertEquals("[动态, 贴吧, 活动, 攻略]", names.toString());
        assertEquals(4, find(social.getView(), GridView.class).getNumColumns());
        awaitText(social.getView(), "今天登孤山，江景一览无余。");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenTabStandsOutAndFitsItsCell() throws Exception {
        neighborTab();
        TextView chosen = (TextView) find(social.getView(), GridView.class).getChildAt(0);
        // The colour behind the chosen cell is its own plain background if it has one, otherwise
        // the bar's; the text colour must differ from it.
        int behind = chosen.getBackground() instanceof ColorDrawable ? ((ColorDrawable) chosen.getBackground()).getColor()
                : ((ColorDrawable) social.getFlexibleBar().getBackground()).getColor();
        assertNotEquals(behind, chosen.getCurrentTextColor());
        // One line of text must fit in the cell's height less its padding, so the label is not
        // clipped.
        assertTrue(chosen.getLineHeight() <= chosen.getHeight() - chosen.getPaddingTop() - chosen.getPaddingBottom());
    }
}
