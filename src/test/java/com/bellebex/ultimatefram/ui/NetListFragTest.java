/*
 * Opens a list fragment inside SingleActivity through a fragment-jump intent and checks that the
 * fragment requests its first page from a local server and fills its adapter from the reply.
 * PageFrag supplies the title, row layout, request and row binding. The test then reads the
 * recorded request, polls until the rows arrive, and builds one row view to check its text.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.bellebex.ultimatefram.LocalServer;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NetListFragTest {

    /** A list screen as the app writes them: request in openUrl, rows from onConnComplete. */
    public static class PageFrag extends UltimateListFrag<CommonAdapter<Map<String, Object>>, Map<String, Object>> {
        @Override
        public void initFlexibleBar() {
            setFlexTitle("列表");
        }

        @Override
        public int getItemViewRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void openUrl() {
            // The URL comes from the "s_url" intent extra, read back through getArgument. The
            // single "page" parameter with value "1" is what the test later sees as the query
            // "?page=1" on a GET.
            openUrl(getArgument("s_url").get("s_url").toString(), 0, new RequestParams(new String[]{"page"}, "1"));
        }

        @Override
        protected void convertItem(Map<String, Object> item, Holder holder, int position) {
            holder.setText(android.R.id.text1, item.get("name"));
        }

        @Override
        public void onConnComplete(String data, int flag, Object... tag) {
            // The super call runs first. Rows are then built by JsonFormat.formatArray keeping
            // only the "name" key, so the two names in the reply's data become two rows.
            super.onConnComplete(data, flag, tag);
            insertAllData(JsonFormat.formatArray(data, "name"));
        }
    }

    @Test
    public void jumpedListScreenLoadsPageFromServer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // A success envelope (code 200) whose data array holds two named items; the test
            // expects them in this order.
            server.reply = "{\"code\":200,\"data\":[{\"name\":\"甲\"},{\"name\":\"乙\"}]}";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)
                    .putExtra(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP)
                    .putExtra(UltimateActivity.WHAT_JUMP_CLASS, PageFrag.class)
                    .putExtra("s_url", server.url("/page"));
            SingleActivity activity = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();

            // The fragment is looked up by its simple class name, the tag the framework adds it
            // under.
            final PageFrag frag = (PageFrag) activity.getSupportFragmentManager().findFragmentByTag("PageFrag");
            assertEquals("列表", frag.getFlexTitle());
            LocalServer.Recorded request = server.take();
            assertEquals("GET /page?page=1", request.method + " " + request.uri);
            // The reply is handled off the test thread, so the adapter count is polled until both
            // rows are in.
            LocalServer.await(() -> frag.getAdapter().getCount() == 2);
            // With no view to recycle, getView inflates simple_list_item_1, whose root is a
            // TextView. That makes the cast hold, and convertItem has set the second item's name
            // on it.
            TextView row = (TextView) frag.getAdapter().getView(1, null, frag.getAbsListView());
            assertEquals("乙", row.getText().toString());
            assertFalse(activity.isFinishing());
        }
    }
}
